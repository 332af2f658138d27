/*
 * Keeps the chat message texts in messages.yml and turns their bracket color tags into Minecraft
 * section-sign codes. The file is loaded once, when the class is first used. Defaults are written
 * only when the file does not exist yet, so an existing file is never changed or extended with new
 * keys.
 */
package de.ixrivia.yaconomy;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

public class MsgConfig {

	private static File msgfile = new File("plugins/YaConomy", "messages.yml");
	/**
	 * For a file that does not exist yet, this gives an empty configuration, which setMessages
	 * then fills in memory.
	 */
	private static YamlConfiguration cfg = YamlConfiguration.loadConfiguration(msgfile);
	private static String pth = "Messages.";
	
	public static void checkMessages() {
		if(!(msgfile.exists())) {
			try {
				// A failure to create the file is ignored, and setMessages still tries to save
				// through cfg.
				msgfile.createNewFile();
			} catch (IOException e) {}
			setMessages();
		}
	}

	private static void setMessages() {
		// Every key is stored under "Messages.", which getMessage prepends again when reading.
		cfg.set(pth+"NoPermission", "[c]You do not have the required permissions!");
		cfg.set(pth+"AccountDontExist", "[c]This Account does not exist!");
		cfg.set(pth+"MoreArguments", "[c]You have to use more arguments!");
		cfg.set(pth+"NotEnoughMoney", "[c]You do not have enough money!");
		cfg.set(pth+"NotPayYourself", "[c]You can not pay for yourself!");
		
		// Money Messages
		cfg.set(pth+"MoneySelf", "You got [b]%money%[6]$");
		cfg.set(pth+"MoneyOther", "[b]%target%[b] [6]has [b]%money%[6]$");
		cfg.set(pth+"MoneySet", "You have set the money of [b]%target%[6] to [b]%amount%[6]$");
		cfg.set(pth+"MoneyAdd", "You added [b]%amount%[6]$ to [b]%target%");
		cfg.set(pth+"MoneyRemove", "You removed [b]%target% %amount%[6]$");
		cfg.set(pth+"MoneyPay", "You paid [b]%target% %amount%[6]$");
		
		try {
			cfg.save(msgfile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up Messages.<msgname> and replaces each bracket tag with its § code, for example
	 * "[c]You do not..." becomes "§cYou do not...". A key that is not present gives null, so the
	 * first replace throws NullPointerException.
	 */
	public static String getMessage(String msgname) {
		String result = cfg.getString(pth+msgname);
		
		result = result.replace("[0]", "§0");
		result = result.replace("[1]", "§1");
		result = result.replace("[2]", "§2");
		result = result.replace("[3]", "§3");
		result = result.replace("[4]", "§4");
		result = result.replace("[5]", "§5");
		result = result.replace("[6]", "§6");
		result = result.replace("[7]", "§7");
		result = result.replace("[8]", "§8");
		result = result.replace("[9]", "§9");
		
		result = result.replace("[a]", "§a");
		result = result.replace("[b]", "§b");
		result = result.replace("[c]", "§c");
		result = result.replace("[d]", "§d");
		result = result.replace("[e]", "§e");
		result = result.replace("[f]", "§f");
		
		result = result.replace("[k]", "§k");
		result = result.replace("[l]", "§l");
		result = result.replace("[m]", "§m");
		result = result.replace("[n]", "§n");
		result = result.replace("[o]", "§o");
		result = result.replace("[r]", "§r");
		
		// Lets a message carry a literal apostrophe through the "[apostrophe]" tag.
		result = result.replace("[apostrophe]", "'");
		
		return result;
	}
}
