/*
 * Static balance operations keyed by player name, which is first resolved to a UUID through the
 * web profile lookup in Command_Money. With Settings.UseDatabase false, balances live in money.yml
 * under "<uuid>.money" and the file is reloaded on every call. Otherwise the calls go to
 * MySQLMoney.
 */
package de.ixrivia.yaconomy.api;

import de.ixrivia.yaconomy.Main;
import de.ixrivia.yaconomy.commands.Command_Money;
import de.ixrivia.yaconomy.sql.MySQL;
import de.ixrivia.yaconomy.sql.MySQLMoney;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

public class YaConomyAPI {
	
	private static MySQL mysql;
	private static File cfgfile = new File("plugins/YaConomy", "config.yml");
	/**
	 * Loaded once when the class is first used, so later edits to config.yml do not switch the
	 * backend until restart.
	 */
	private static YamlConfiguration config = YamlConfiguration.loadConfiguration(cfgfile);
	
	/**
	 * The constructor only copies Main.mysql into the static field; the static methods do not need
	 * an instance.
	 */
	public YaConomyAPI(Main main) {
		mysql = Main.mysql;
	}

	public static int getMoney(String playername) {
		String uuid = Command_Money.getUUIDByPlayerName(playername);
		System.out.println(uuid);
		
		File moneyfile = new File("plugins/YaConomy","money.yml");
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(moneyfile);
		
		if(!(config.getBoolean("Settings.UseDatabase"))) {
			try {
				// A missing entry reads as 0, and so does a stored value that is not an Integer,
				// because the failed cast is caught.
				if(cfg.isSet(uuid+".money")) {
					return (Integer) cfg.get(uuid+".money");
				}else {
					return 0;
				}
			}catch(Exception ex) {
				return 0;
			}
		}else if(config.getBoolean("Settings.UseDatabase")) 
			return MySQLMoney.getMoney(uuid);
		
		return 0;
	}
	public static boolean setMoney(String playername, int amount) {
		String uuid = Command_Money.getUUIDByPlayerName(playername);
		
		File moneyfile = new File("plugins/YaConomy","money.yml");
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(moneyfile);
		
		try {
			if(config.getBoolean("Settings.UseDatabase")) {
				MySQLMoney.setMoney(uuid, amount);
				return true;
			}
			cfg.set(uuid+".money", amount);
			
			cfg.save(moneyfile);
			return true;
		} catch (Exception e) {
			return false;
		}	
	}
	
	public static boolean addMoney(String playername, int amount) {
		String uuid = Command_Money.getUUIDByPlayerName(playername);
		
		File moneyfile = new File("plugins/YaConomy","money.yml");
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(moneyfile);

		// The new total is the old balance plus amount, for example 100 + 50 stores 150. The
		// database path hands that total to setMoney.
		amount = amount + getMoney(playername);
		if(config.getBoolean("Settings.UseDatabase")) return setMoney(playername, amount);
		
		try {
			cfg.set(uuid+".money", amount);
			
			cfg.save(moneyfile);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Pure read-subtract-write with no lower bound, for example 30 - 50 stores -20. The boolean
	 * result of setMoney is dropped.
	 */
	public static void removeMoney(String playername, int amount) {
		int money = getMoney(playername);
		
		money = money - amount;
		
		setMoney(playername, money);
	}
}
