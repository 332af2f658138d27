/*
 * Handles the pay command for players: it parses a target name and whole-number amount, checks
 * that the target exists through a profile lookup, refuses self-payment, and then moves the money.
 * In file mode the money moves through YaConomyAPI by player name; in database mode it goes
 * through MySQLMoney.payMoney, keyed by UUIDs fetched from the same lookup service. When
 * Settings.debts is true, the payer's balance is not checked; otherwise the payer must hold at
 * least the amount. Exceptions are answered with a chat message instead of propagating, and
 * onCommand always returns true.
 */
package de.ixrivia.yaconomy.commands;

import de.ixrivia.yaconomy.Main;
import de.ixrivia.yaconomy.MsgConfig;
import de.ixrivia.yaconomy.api.YaConomyAPI;
import de.ixrivia.yaconomy.sql.MySQLMoney;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Command_Pay implements CommandExecutor {
	/**
	 * Static, so each new Command_Pay replaces the plugin reference used by every instance.
	 */
	private static Main pl;

	public Command_Pay(Main plugin) {
		pl = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		try {

			// Senders that are not players, such as the console, get no reply at all.
			if (sender instanceof Player) {
				Player p = (Player) sender;

				if (p.hasPermission("yaconomy.money.pay")) {

					// Both a target and an amount are required; any further arguments are ignored.
					if (args.length <= 1) {
						p.sendMessage(pl.prefix + MsgConfig.getMessage("MoreArguments"));
					} else {
						String target = args[0];
						// Input like "abc" or "5.5" throws NumberFormatException, which the first
						// catch block turns into a chat message.
						int amount = Integer.parseInt(args[1]);

						// Only negatives are rejected, so an amount of 0 goes through as a payment
						// of nothing.
						if (amount < 0) {
							p.sendMessage(pl.prefix + MsgConfig.getMessage("MoreArguments"));
						} else if (isAccAvailable(target)) {
							// Comparison ignores case, so "Steve" paying "steve" counts as paying
							// yourself.
							if (!(target.equalsIgnoreCase(p.getName()))) {
								if (pl.getConfig().getBoolean("Settings.debts")) {
									if (!(pl.getConfig().getBoolean("Settings.UseDatabase"))) {

										// The target is credited before the payer is debited.
										YaConomyAPI.addMoney(target, amount);
										YaConomyAPI.removeMoney(p.getName(), amount);

									} else {
										// Each getUUIDByPlayerName call makes its own request to
										// the profile service.
										MySQLMoney.payMoney(getUUIDByPlayerName(p.getName()),
												getUUIDByPlayerName(target), amount);
									}

									p.sendMessage(pl.prefix + MsgConfig.getMessage("MoneyPay")
											.replace("%target%", target).replace("%amount%", String.valueOf(amount)));

								} else {
									if (!(pl.getConfig().getBoolean("Settings.UseDatabase"))) {

										if (YaConomyAPI.getMoney(p.getName()) >= amount) {
											YaConomyAPI.addMoney(target, amount);
											YaConomyAPI.removeMoney(p.getName(), amount);

											p.sendMessage(pl.prefix + MsgConfig.getMessage("MoneyPay")
													.replace("%target%", target)
													.replace("%amount%", String.valueOf(amount)));
										} else {
											p.sendMessage(pl.prefix + MsgConfig.getMessage("NotEnoughMoney"));
										}
									} else {

										// The payer's UUID is looked up again for payMoney on the
										// next line, which is a second request.
										if (MySQLMoney.getMoney(getUUIDByPlayerName(p.getName())) >= amount) {
											MySQLMoney.payMoney(getUUIDByPlayerName(p.getName()),
													getUUIDByPlayerName(target), amount);

											p.sendMessage(pl.prefix + MsgConfig.getMessage("MoneyPay")
													.replace("%target%", target)
													.replace("%amount%", String.valueOf(amount)));
										} else {
											p.sendMessage(pl.prefix + MsgConfig.getMessage("NotEnoughMoney"));
										}

									}
								}
							} else {
								p.sendMessage(pl.prefix + MsgConfig.getMessage("NotPayYourself"));
							}
						} else {
							p.sendMessage(pl.prefix + MsgConfig.getMessage("AccountDontExist"));
						}
					}

				} else {
					p.sendMessage(pl.prefix + MsgConfig.getMessage("NoPermission"));
				}

			}

		} catch (NumberFormatException e) {
			sender.sendMessage(pl.prefix + "§cThe amount has to be a number!");
		} catch (Exception e) {
			e.printStackTrace();
			sender.sendMessage(pl.prefix + "§cAn error occurred!");
		}

		return true;
	}

	/**
	 * Reads the whole profile response into one string and reports the account as existing when
	 * that text contains pname. The match is case-sensitive, so "steve" fails against a response
	 * spelled "Steve". Any IOException, such as an HTTP error for an unknown name, leaves the
	 * buffer empty.
	 */
	public static boolean isAccAvailable(String pname) {

		StringBuilder sb = new StringBuilder();
		try {
			// The yaconomy.profiles system property can replace the base URL; the name is appended
			// without encoding.
			URLConnection conn = new URL(System.getProperty("yaconomy.profiles", "https://api.mojang.com/users/profiles/minecraft/") + pname).openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			in.close();
		} catch (IOException e) {
		}
		if (sb.toString().contains(pname)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Reads only the first response line and strips the text before and after the id. The suffix
	 * is removed only if the returned name matches playername exactly; otherwise it stays in the
	 * result. Returns null on IOException.
	 */
	public static String getUUIDByPlayerName(String playername) {
		try {
			URL url = new URL(System.getProperty("yaconomy.profiles", "https://api.mojang.com/users/profiles/minecraft/") + playername);
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
			// strip the JSON around the id field, leaving only the uuid
			String uuid = reader.readLine().replace("{\"id\":\"", "").replace("\",\"name\":\"" + playername + "\"}",
					"");
			reader.close();
			return uuid;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Any parse failure, including null or "abc", yields 0.
	 */
	public static int toInt(String string) {
		try {
			return Integer.parseInt(string);
		} catch (Exception e) {
			return 0;
		}
	}

}
