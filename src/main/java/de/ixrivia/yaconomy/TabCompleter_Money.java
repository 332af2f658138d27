/*
 * Offers /money completions from the sender's permissions: the subcommands they may use, plus
 * online player names if they may view other balances.
 */
package de.ixrivia.yaconomy;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TabCompleter_Money implements TabCompleter{

	private String perm = "yaconomy.money.";

	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
		// Returning null makes Bukkit fall back to its default completion.
		if(!(sender instanceof Player)) return null;
		Player p = (Player) sender;
		List<String> cmds = new ArrayList<String>();

		if(p.hasPermission(perm+"set")) cmds.add("set");
		if(p.hasPermission(perm+"add")) cmds.add("add");
		if(p.hasPermission(perm+"remove")) cmds.add("remove");
		if(p.hasPermission(perm+"pay")) cmds.add("pay");
		if(p.hasPermission(perm+"other")) for(Player pl : Bukkit.getOnlinePlayers()) cmds.add(pl.getName());
		
		// The list is offered only for the first argument; later positions return null and get
		// Bukkit's default completion.
		if(args.length == 1) {
			return cmds;
		}else return null;
	}
}
