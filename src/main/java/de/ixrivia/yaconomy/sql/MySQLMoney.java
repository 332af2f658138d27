/*
 * Keeps whole-number balances in the YaConomy table, keyed by UUID, through Main.mysql with SQL
 * built by string concatenation. addMoney, removeMoney and payMoney each read balances with
 * getMoney and write them back with setMoney. setMoney inserts a row first when the UUID has none.
 */
package de.ixrivia.yaconomy.sql;

import de.ixrivia.yaconomy.Main;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MySQLMoney {

	public static boolean playerExists(String uuid) {
		try {

			ResultSet rs = Main.mysql.query("SELECT * FROM YaConomy WHERE UUID='" + uuid + "'");
			// No matching row means false; a row counts only if its uuid column is non-null.
			if (!rs.next())
				return false;
			if (rs.getString("uuid") != null) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	public static void createPlayer(String uuid, int startmoney) {

		if (!playerExists(uuid)) {
			Main.mysql.update("INSERT INTO YaConomy(UUID, MONEY) VALUES ('" + uuid + "', '" + startmoney + "');");
		}
	}

	public static int getMoney(String uuid) {

		ResultSet rs = Main.mysql.query("SELECT * FROM YaConomy WHERE UUID='" + uuid + "';");
		try {
			// A missing row returns 0, the same as an existing balance of zero.
			if (!rs.next())
				return 0;
			return rs.getInt("MONEY");
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static void setMoney(String uuid, int money) {

		if (playerExists(uuid)) {
			Main.mysql.update("UPDATE YaConomy SET MONEY='" + money + "' WHERE UUID='" + uuid + "';");
		} else {
			// For an unknown UUID, setMoney(u, 50) inserts a row with 100 and then recurses, and
			// the row now exists, so it updates to 50.
			createPlayer(uuid, 100);
			setMoney(uuid, money);

		}

	}

	public static void addMoney(String uuid, int money) {

		int cmoney = getMoney(uuid);

		int amount = cmoney + money;
		setMoney(uuid, amount);
	}

	public static void removeMoney(String uuid, int money) {

		int cmoney = getMoney(uuid);

		int amount = cmoney - money;
		setMoney(uuid, amount);
	}

	public static void payMoney(String giveruuid, String recieveruuid, int money) {

		// Both balances are read before either is written: a giver with 30 and a receiver with 10
		// paying 5 end at 25 and 15.
		int cmothat = getMoney(giveruuid);
		int cmotarget = getMoney(recieveruuid);

		int amountthat = cmothat - money;
		int amounttarget = cmotarget + money;

		setMoney(giveruuid, amountthat);
		setMoney(recieveruuid, amounttarget);

	}

}
