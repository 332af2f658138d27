// Stand-in of the Bukkit API, only what the YaConomy plug-in calls, for building and running it without a real server.
package org.bukkit.command;

public interface CommandExecutor {

	boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
}
