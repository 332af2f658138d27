/*
 * On every join, makes sure plugins/YaConomy/money.yml exists, then gives the joining player
 * Settings.startMoney if they have no balance yet. In database mode this goes through
 * MySQLMoney.createPlayer, which skips existing rows. In file mode the player is funded only when
 * the "<uuid>.money" key is absent.
 */
package de.ixrivia.yaconomy.listener;

import de.ixrivia.yaconomy.Main;
import de.ixrivia.yaconomy.api.YaConomyAPI;
import de.ixrivia.yaconomy.commands.Command_Money;
import de.ixrivia.yaconomy.sql.MySQLMoney;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class FirstJoin implements Listener {

	private Main plugin;

	public FirstJoin(Main plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {

		File mainfolder = new File("plugins/YaConomy");
		File moneyfile = new File("plugins/YaConomy", "money.yml");
		// Loaded before the file may be created, so a first run sees an empty configuration where
		// no key is set.
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(moneyfile);

		if (!(moneyfile.exists())) {

			try {
				mainfolder.mkdirs();
				moneyfile.createNewFile();

			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		if (plugin.getConfig().getBoolean("Settings.UseDatabase")) {

			MySQLMoney.createPlayer(Command_Money.getUUIDByPlayerName(e.getPlayer().getName()), plugin.getConfig().getInt("Settings.startMoney"));

		} else {
			// The key is looked up by UUID, while setMoney is passed the player name.
			if (!(cfg.isSet(Command_Money.getUUIDByPlayerName(e.getPlayer().getName()) + ".money"))) {
				YaConomyAPI.setMoney(e.getPlayer().getName(), plugin.getConfig().getInt("Settings.startMoney"));
			}
		}
	}
}
