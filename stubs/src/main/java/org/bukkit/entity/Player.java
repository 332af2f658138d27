// Stand-in of the Bukkit API, only what the YaConomy plug-in calls, for building and running it without a real server.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
}
