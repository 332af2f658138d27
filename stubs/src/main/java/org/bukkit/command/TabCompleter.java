// Stand-in of the Bukkit API, only what the YaConomy plug-in calls, for building and running it without a real server.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

	List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args);
}
