/*
 * Bukkit plugin entry point. On enable it wires the money and pay command handlers and the money
 * tab completer, registers the join listener, and fills any missing config defaults before writing
 * the messages file. It opens the database only when Settings.UseDatabase is true. The static
 * mysql field holds that connection for the rest of the plugin.
 */
package de.ixrivia.yaconomy;

import de.ixrivia.yaconomy.commands.Command_Money;
import de.ixrivia.yaconomy.commands.Command_Pay;
import de.ixrivia.yaconomy.listener.FirstJoin;
import de.ixrivia.yaconomy.sql.MySQL;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin{

	public String prefix = "§b[§6YaConomy§b]§6 ";
	/**
	 * Assigned only by ConnectMySQL, so it stays null while the database setting is false.
	 */
	public static MySQL mysql;
	
	public void onEnable() {
		loadCommands();
		registerEvents();
		// Runs before the database check, so config.yml on disk already holds the SQL defaults
		// that ConnectMySQL reads back.
		firstStart();
		if(getConfig().getBoolean("Settings.UseDatabase")) ConnectMySQL();
	}

	private void firstStart() {
		// Each default is written only when its key is absent, so values already set by the server
		// owner survive a restart.
		if(!(getConfig().isSet("Settings.debts"))) getConfig().set("Settings.debts", true);
		if(!(getConfig().isSet("Settings.startMoney"))) getConfig().set("Settings.startMoney", 100);
		if(!(getConfig().isSet("Settings.UseDatabase"))) getConfig().set("Settings.UseDatabase", false);
		
		if(!(getConfig().isSet("Settings.SQL.HOST"))) getConfig().set("Settings.SQL.HOST", "localhost");
		if(!(getConfig().isSet("Settings.SQL.DATABASE"))) getConfig().set("Settings.SQL.DATABASE", "YaConomy");
		if(!(getConfig().isSet("Settings.SQL.USER"))) getConfig().set("Settings.SQL.USER", "root");
		if(!(getConfig().isSet("Settings.SQL.PASSWORD"))) getConfig().set("Settings.SQL.PASSWORD", "");
		
		saveConfig();
		
		//Messages.yml
		MsgConfig.checkMessages();
	}

	private void registerEvents() {
		Bukkit.getPluginManager().registerEvents(new FirstJoin(this), this);
	}

	private void loadCommands() {
		getCommand("money").setExecutor(new Command_Money(this));
		getCommand("money").setTabCompleter(new TabCompleter_Money());
		getCommand("pay").setExecutor(new Command_Pay(this));
	}

	private static void ConnectMySQL() {
		// Reads the saved file directly rather than getConfig(), so it depends on saveConfig
		// having run in firstStart.
		File cfgfile = new File("plugins/YaConomy", "config.yml");
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(cfgfile);
        mysql = new MySQL(cfg.getString("Settings.SQL.HOST"), cfg.getString("Settings.SQL.DATABASE"), cfg.getString("Settings.SQL.USER"), cfg.getString("Settings.SQL.PASSWORD"));
		// Balances are stored as one integer MONEY column per UUID string.
		mysql.update("CREATE TABLE IF NOT EXISTS YaConomy(UUID varchar(64), MONEY int);");
	}
}
