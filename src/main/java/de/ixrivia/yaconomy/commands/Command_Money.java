/*
 * Executes /money for players. With no arguments it shows the sender's balance, with one it shows
 * a named player's, and with three it runs set, add, remove or pay; two arguments only asks for
 * more. Each branch checks the yaconomy.money.<sub> permission, then confirms the named account
 * through the web profile lookup. For every command it re-reads Settings.UseDatabase to choose
 * between YaConomyAPI's file storage and MySQLMoney. isAccAvailable and getUUIDByPlayerName do
 * blocking HTTP requests on each call. Senders that are not players get no reply.
 */
package de.ixrivia.yaconomy.commands;

import de.ixrivia.yaconomy.Main;
import de.ixrivia.yaconomy.MsgConfig;
import de.ixrivia.yaconomy.api.YaConomyAPI;
import de.ixrivia.yaconomy.sql.MySQL;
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

public class Command_Money implements CommandExecutor{

	private Main pl;
	private String perm = "yaconomy.money.";
	
	private static MySQL mysql = Main.mysql;
	
	public Command_Money(Main main) {
		this.pl = main;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// A non-numeric amount throws NumberFormatException from parseInt, and this block turns it
		// into a message. Any other exception is printed and reported generically.
		try {
			if(sender instanceof Player) {
				Player p = (Player) sender;
				
				if(args.length == 0) {
					if(p.hasPermission(perm+"self")) {
						int money = 0;
						if(!(pl.getConfig().getBoolean("Settings.UseDatabase"))){
							money = YaConomyAPI.getMoney(p.getName());
						}else money = MySQLMoney.getMoney(getUUIDByPlayerName(p.getName()));
						
						// Only this message also turns "&" into "§", so & color codes work here
						// but in no other message.
						p.sendMessage(pl.prefix + MsgConfig.getMessage("MoneySelf").replace("%money%", String.valueOf(money)).replace("&", "§"));
					}else p.sendMessage(pl.prefix + MsgConfig.getMessage("NoPermission"));
					
				}else if(args.length == 1) {
					if(p.hasPermission(perm+"other")) {
						if(isAccAvailable(args[0])) {
							String target = args[0];
							int money = 0;
							if(!(pl.getConfig().getBoolean("Settings.UseDatabase")))
								money = YaConomyAPI.getMoney(target);
							else money = MySQLMoney.getMoney(getUUIDByPlayerName(target));
							
							p.sendMessage(pl.prefix +  MsgConfig.getMessage("MoneyOther").replace("%money%", String.valueOf(money)).replace("%target%", target));
						}else p.sendMessage(pl.prefix + MsgConfig.getMessage("AccountDontExist"));
					}else
						p.sendMessage(pl.prefix + MsgConfig.getMessage("NoPermission"));
					
				}else if(args.length == 2) {
					// No subcommand takes exactly two arguments, so this reply covers every
					// two-argument call.
					p.sendMessage(pl.prefix + MsgConfig.getMessage("MoreArguments"));
					
				}else if(args.length == 3) {

					// Subcommand names match case-insensitively, so "SET" works like "set".
					if(args[0].equalsIgnoreCase("set")) {
						if(p.hasPermission(perm+"set")) {

							String target = args[1];
							// The amount is parsed before the account lookup, so a bad number is
							// reported even for an account that does not exist.
							int amount = Integer.parseInt(args[2]);
								
							if(isAccAvailable(target)) {
								if(!(pl.getConfig().getBoolean("Settings.UseDatabase"))) {
									YaConomyAPI.setMoney(target, amount);
								}else MySQLMoney.setMoney(getUUIDByPlayerName(target), amount);
									
								p.sendMessage(pl.prefix + MsgConfig.getMessage("MoneySet").replace("%target%", target).replace("%amount%", String.valueOf(amount)));
							}else
								p.sendMessage(pl.prefix + MsgConfig.getMessage("AccountDontExist"));
						}else 
							p.sendMessage(pl.prefix + MsgConfig.getMessage("NoPermission"));
							
					}else if(args[0].equalsIgnoreCase("add")) {
						if(p.hasPermission(perm+"add")) {
							
							String target = args[1];
							int amount = Integer.parseInt(args[2]);
							
							if(isAccAvailable(target)) {
								if(!(pl.getConfig().getBoolean("Settings.UseDatabase"))) {
									YaConomyAPI.addMoney(target, amount);
								}else MySQLMoney.addMoney(getUUIDByPlayerName(target), amount);
								
								p.sendMessage(pl.prefix +  MsgConfig.getMessage("MoneyAdd").replace("%target%", target).replace("%amount%", String.valueOf(amount)));
							}else p.sendMessage(pl.prefix + MsgConfig.getMessage("AccountDontExist"));
						}else p.sendMessage(pl.prefix + MsgConfig.getMessage("NoPermission"));
					}else if(args[0].equalsIgnoreCase("remove")) {
						if(p.hasPermission(perm+"remove")) {
							
							String target = args[1];
							// Unlike pay, set, add and remove accept negative amounts; removing
							// -10 adds 10.
							int amount = Integer.parseInt(args[2]);
							
							if(isAccAvailable(target)) {
								if(!(pl.getConfig().getBoolean("Settings.UseDatabase"))) {
									YaConomyAPI.removeMoney(target, amount);
								}else MySQLMoney.removeMoney(getUUIDByPlayerName(target), amount);
								
								p.sendMessage(pl.prefix +  MsgConfig.getMessage("MoneyRemove").replace("%target%", target).replace("%amount%", String.valueOf(amount)));
							}else p.sendMessage(pl.prefix + MsgConfig.getMessage("AccountDontExist"));
						}else p.sendMessage(pl.prefix + MsgConfig.getMessage("NoPermission"));
					}else if(args[0].equalsIgnoreCase("pay")) {
						if(!p.hasPermission(perm+"pay")) {
							p.sendMessage(pl.prefix + MsgConfig.getMessage("NoPermission"));
							return true;
						}
						
						String target = args[1];
						int amount = Integer.parseInt(args[2]);
						
						if(isAccAvailable(target)) {
							
							// Zero passes this check and goes through as a payment of 0.
							if(amount < 0) p.sendMessage(pl.prefix + "§cThe amount can not be negative!");
							else if(!target.equalsIgnoreCase(p.getName())) {
								// With debts allowed there is no balance check, so a payer holding
								// 20 who pays 50 ends at -30.
								if(pl.getConfig().getBoolean("Settings.debts")) {
									if(!(pl.getConfig().getBoolean("Settings.UseDatabase"))) {
										// On the file backend the target is credited and the payer
										// debited as two separate read-and-save steps on
										// money.yml.
										YaConomyAPI.addMoney(target, amount);
										YaConomyAPI.removeMoney(p.getName(), amount);
									}else MySQLMoney.payMoney(getUUIDByPlayerName(p.getName()), getUUIDByPlayerName(target), amount);

									p.sendMessage(pl.prefix + MsgConfig.getMessage("MoneyPay").replace("%target%", target).replace("%amount%", String.valueOf(amount)));
								}else {
									if(!(pl.getConfig().getBoolean("Settings.UseDatabase"))) {
										// Without debts the balance must cover the amount, so
										// paying exactly 50 from 50 is allowed and leaves 0.
										if(YaConomyAPI.getMoney(p.getName()) >= amount) {
											YaConomyAPI.addMoney(target, amount);
											YaConomyAPI.removeMoney(p.getName(), amount);
											p.sendMessage(pl.prefix + MsgConfig.getMessage("MoneyPay").replace("%target%", target).replace("%amount%", String.valueOf(amount)));
										}else p.sendMessage(pl.prefix + MsgConfig.getMessage("NotEnoughMoney"));
									}else {
										if((MySQLMoney.getMoney(getUUIDByPlayerName(p.getName()))) >= amount) {
											MySQLMoney.payMoney(getUUIDByPlayerName(p.getName()), getUUIDByPlayerName(target), amount);
											
											p.sendMessage(pl.prefix + MsgConfig.getMessage("MoneyPay").replace("%target%", target).replace("%amount%", String.valueOf(amount)));
										}else p.sendMessage(pl.prefix + MsgConfig.getMessage("NotEnoughMoney"));
									}
								}
							}else p.sendMessage(pl.prefix + MsgConfig.getMessage("NotPayYourself"));
						}else p.sendMessage(pl.prefix + MsgConfig.getMessage("AccountDontExist"));
					}else p.sendMessage(pl.prefix + "§cThis command isn't defined!");
				}else p.sendMessage(pl.prefix + "§cThis command isn't defined!");
			}
		}catch(NumberFormatException e) {
			sender.sendMessage(pl.prefix + "§cThe amount has to be a number!");
		}catch(Exception e) {
			e.printStackTrace();
			sender.sendMessage(pl.prefix + "§cAn error occurred!");
		}
		// Returning true in every case means Bukkit never prints the command's usage text.
		return true;
	}

	/**
	 * Any parse failure, including null input, yields 0.
	 */
	public static int toInt(String string) {
		try {
			return Integer.parseInt(string);
		}catch(Exception e) {
			return 0;
		}
	}

	public static boolean isAccAvailable(String pname) {

		StringBuilder sb = new StringBuilder();
		
		try {
			// The lookup base comes from the system property yaconomy.profiles, falling back to
			// the public Minecraft profile endpoint, and the name is appended unencoded.
			URLConnection connection = new URL(System.getProperty("yaconomy.profiles", "https://api.mojang.com/users/profiles/minecraft/") + pname).openConnection();
		    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
			     sb.append(line);
			}
			in.close();
		} catch (IOException e) {}
		
		// Any read failure leaves the buffer empty and gives false. Otherwise the check is a
		// case-sensitive substring test, so a reply spelling the name with different case counts
		// as no account.
		if(sb.toString().contains(pname)) return true;
		else return false;
	}

	public static String getUUIDByPlayerName(String playername) {

		try
	    {
	      URL url = new URL(System.getProperty("yaconomy.profiles", "https://api.mojang.com/users/profiles/minecraft/") + playername);
	      BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
	      // Only the first line is read. The code expects compact JSON and strips the known prefix
	      // and suffix around the id, so {"id":"X","name":"Bob"} queried as "Bob" returns "X". If
	      // the reply spells the name with different case, the suffix is not removed. An empty
	      // reply makes line null, and the replace then throws NullPointerException, which is not
	      // caught here.
	      String line = reader.readLine();
	      reader.close();
	      line = line.replace("{\"id\":\"", "");
	      line = line.replace("\",\"name\":\"" + playername + "\"}", "");
	 
	      return line;
	    }
	    catch (IOException e)
	    {
	      e.printStackTrace();
	    }
		// Reached only after an IOException, so callers get null instead of a UUID.
		return null;
	}
}
