/*
 * Integration tests that run the plug-in jar (system property plugin.jar) inside StandInServer,
 * type commands as players and check both the replies and the stored balances. Each test first
 * calls start, which wipes all saved state, optionally writes config.yml and creates the server;
 * stop closes it after each test. Balances are read straight from the selected store, either
 * money.yml or the table YaConomy.YaConomy, through a static connection that the plug-in does not
 * share. Parameterized tests run once with the file store and once with the database.
 */
package de.ixrivia.yaconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.ProfileService;
import standin.StandInServer;

/** Runs the built plug-in in the stand-in server, a fresh server folder a test; with db, against MariaDB. */
class YaConomyIT {

	/**
	 * says compares whole reply lines, so every expected reply includes this colour-coded prefix.
	 */
	private static final String PREFIX = "§b[§6YaConomy§b]§6 ";
	private static final File DIR = new File("plugins/YaConomy");
	private static Connection sql;
	private StandInServer server;
	/**
	 * Remembers which store the running test selected, so balance reads from that same store.
	 */
	private boolean db;

	@BeforeAll
	static void connect() throws Exception {
		// Connects without naming a database so that CREATE DATABASE can run before the schema
		// exists; it needs a server on localhost:3306 that accepts root with an empty password.
		sql = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "root", "");
		sql.createStatement().execute("CREATE DATABASE IF NOT EXISTS YaConomy");
	}

	/** Starts on an empty folder; with db or settings, config.yml holds them first. */
	private void start(boolean db, String settings) throws Exception {
		this.db = db;
		// Deleting the plugins folder and dropping the table make every start a first run, with no
		// config, messages, money.yml or rows left over.
		delete(new File("plugins"));
		sql.createStatement().execute("DROP TABLE IF EXISTS YaConomy.YaConomy");
		// With neither db nor settings, the folder stays empty so the plug-in writes its own
		// defaults. settings is appended under Settings:, so it must be indented two spaces, as in
		// "  startMoney: 250\n".
		if (db || !settings.isEmpty()) {
			DIR.mkdirs();
			Files.writeString(new File(DIR, "config.yml").toPath(), "Settings:\n  UseDatabase: " + db + "\n" + settings);
		}
		restart();
	}

	private void restart() throws Exception {
		// Closing the old server stops its profile service and class loader; the plugins folder is
		// kept, so a restart reloads whatever the previous run saved.
		if (server != null)
			server.close();
		server = new StandInServer(new File(System.getProperty("plugin.jar")), new File(System.getProperty("accounts")));
	}

	@AfterEach
	void stop() throws Exception {
		server.close();
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion;
		// children go first because a directory must be empty to be deleted.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	private void join(String name, String... perms) throws Exception {
		// Permissions are granted before the join, so any join handler already sees them; each
		// name is a suffix of yaconomy.money.
		for (String perm : perms)
			server.perm(name, "yaconomy.money." + perm);
		server.join(name);
	}

	private void says(String name, String line, String reply) {
		// Expects exactly one message per command; the typed line serves as the failure message.
		assertEquals(List.of(PREFIX + reply), server.command(name, line), line);
	}

	private int balance(String name) throws Exception {
		String id = ProfileService.idOf(name);
		if (!db)
			return YamlConfiguration.loadConfiguration(new File(DIR, "money.yml")).getInt(id + ".money");
		PreparedStatement st = sql.prepareStatement("SELECT MONEY FROM YaConomy.YaConomy WHERE UUID=?");
		st.setString(1, id);
		ResultSet rs = st.executeQuery();
		return rs.next() ? rs.getInt(1) : -1;
	}

	/** Calls YaConomyAPI as another plug-in would, through the plug-in's class loader. */
	private Object api(String method, Object... args) throws Exception {
		// Runs whichever public method of that name getMethods lists first, as a static call, so
		// args must fit that method.
		for (Method m : server.plugin.getClass().getClassLoader().loadClass("de.ixrivia.yaconomy.api.YaConomyAPI").getMethods())
			if (m.getName().equals(method))
				return m.invoke(null, args);
		throw new NoSuchMethodException(method);
	}

	@Test
	void freshStartRegistersAndWritesDefaultsAndMessages() throws Exception {
		start(false, "");
		assertNotNull(server.commands.get("money").getExecutor());
		assertNotNull(server.commands.get("money").getTabCompleter());
		assertNotNull(server.commands.get("pay").getExecutor());
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(new File(DIR, "config.yml"));
		// Joins the defaults into one string so one assertion shows them all; the trailing space
		// means the password must read as an empty string, not null.
		assertEquals("true 100 false localhost YaConomy root ", cfg.getBoolean("Settings.debts") + " " + cfg.getInt("Settings.startMoney") + " "
				+ cfg.getBoolean("Settings.UseDatabase") + " " + cfg.getString("Settings.SQL.HOST") + " " + cfg.getString("Settings.SQL.DATABASE") + " "
				+ cfg.getString("Settings.SQL.USER") + " " + cfg.getString("Settings.SQL.PASSWORD"));
		YamlConfiguration messages = YamlConfiguration.loadConfiguration(new File(DIR, "messages.yml"));
		for (String key : "NoPermission AccountDontExist MoreArguments NotEnoughMoney NotPayYourself MoneySelf MoneyOther MoneySet MoneyAdd MoneyRemove MoneyPay".split(" "))
			assertTrue(messages.isSet("Messages." + key), key);
		join("Alice", "self");
		says("Alice", "/money", "You got §b100§6$");
	}

	@Test
	void databaseStartCreatesTableAndStartWithoutDatabaseStillServes() throws Exception {
		start(true, "");
		// getTables with catalog YaConomy and table pattern YaConomy; next() is true only if the
		// table exists.
		assertTrue(sql.getMetaData().getTables("YaConomy", null, "YaConomy", null).next());
		// A database that does not exist is harmless while UseDatabase is false, so /money still
		// answers from the file store.
		start(false, "  SQL:\n    DATABASE: NoSuchDatabase\n");
		join("Alice", "self");
		says("Alice", "/money", "You got §b100§6$");
		// With UseDatabase true and the same missing database, both commands must answer with the
		// error line; permissions are set through perm, so no join event fires.
		start(true, "  SQL:\n    DATABASE: NoSuchDatabase\n");
		server.perm("Alice", "yaconomy.money.self");
		server.perm("Alice", "yaconomy.money.pay");
		says("Alice", "/money", "§cAn error occurred!");
		says("Alice", "/pay Bob 5", "§cAn error occurred!");
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void firstJoinGivesStartMoneyOnce(boolean db) throws Exception {
		start(db, "  startMoney: 250\n");
		join("Alice", "set");
		assertEquals(250, balance("Alice"));
		says("Alice", "/money set Alice 7", "You have set the money of §bAlice§6 to §b7§6$");
		// A second join must not pay the start money again, so the balance stays at the 7 that was
		// set.
		server.join("Alice");
		assertEquals(7, balance("Alice"));
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void ownAndOtherBalance(boolean db) throws Exception {
		start(db, "");
		join("Alice", "self", "other");
		// Bob joins without permissions but still gets an account; Nobody never joins, so that
		// look-up must fail.
		join("Bob");
		says("Alice", "/money", "You got §b100§6$");
		says("Alice", "/money Bob", "§bBob§b §6has §b100§6$");
		says("Alice", "/money Nobody", "§cThis Account does not exist!");
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void setAddRemove(boolean db) throws Exception {
		start(db, "");
		join("Alice", "set", "add", "remove");
		join("Bob");
		// Trace: Bob starts at 100, set gives 50, add 20 gives 70, remove 30 gives 40, and the bad
		// amount "abc" leaves 40.
		says("Alice", "/money set Bob 50", "You have set the money of §bBob§6 to §b50§6$");
		assertEquals(50, balance("Bob"));
		says("Alice", "/money add Bob 20", "You added §b20§6$ to §bBob");
		assertEquals(70, balance("Bob"));
		says("Alice", "/money remove Bob 30", "You removed §bBob 30§6$");
		assertEquals(40, balance("Bob"));
		says("Alice", "/money set Bob abc", "§cThe amount has to be a number!");
		assertEquals(40, balance("Bob"));
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void payViaMoneyWithoutDebts(boolean db) throws Exception {
		// Trace: Alice pays 30 of her 100, leaving 70; then 71 is more than she has, and paying
		// herself or a negative amount is refused, so the balances end at 70 and 130.
		start(db, "  debts: false\n");
		join("Alice", "pay");
		join("Bob");
		// Bob has no pay permission.
		says("Bob", "/money pay Alice 5", "§cYou do not have the required permissions!");
		says("Alice", "/money pay Bob 30", "You paid §bBob 30§6$");
		says("Alice", "/money pay Bob 71", "§cYou do not have enough money!");
		says("Alice", "/money pay Alice 5", "§cYou can not pay for yourself!");
		says("Alice", "/money pay Bob -5", "§cThe amount can not be negative!");
		assertEquals(70, balance("Alice"));
		assertEquals(130, balance("Bob"));
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void payWithDebts(boolean db) throws Exception {
		start(db, "");
		join("Alice", "pay");
		join("Bob");
		// Debts are on by default, so Alice may pay 130 out of 100: she ends at -30 and Bob at
		// 230; "/pay Bob" lacks the amount.
		says("Alice", "/pay Bob 130", "You paid §bBob 130§6$");
		says("Alice", "/pay Bob", "§cYou have to use more arguments!");
		says("Bob", "/pay Alice 5", "§cYou do not have the required permissions!");
		assertEquals(-30, balance("Alice"));
		assertEquals(230, balance("Bob"));
	}

	@Test
	void tabCompletionFollowsPermissions() throws Exception {
		start(false, "");
		join("Alice", "set", "pay");
		join("Bob");
		// Subcommands are offered only for granted permissions; with "other" granted, online
		// player names follow in join order, and Bob, who has no permissions, gets an empty list.
		assertEquals(List.of("set", "pay"), server.tab("Alice", "/money "));
		server.perm("Alice", "yaconomy.money.other");
		assertEquals(List.of("set", "pay", "Alice", "Bob"), server.tab("Alice", "/money "));
		assertEquals(List.of(), server.tab("Bob", "/money "));
		// The money command has a completer, so this null is what the completer itself returns for
		// the second argument.
		assertNull(server.tab("Alice", "/money set "));
	}

	@Test
	void editedMessageShowsAfterRestart() throws Exception {
		start(false, "");
		File file = new File(DIR, "messages.yml");
		YamlConfiguration messages = YamlConfiguration.loadConfiguration(file);
		// Expects [a], [l] and [apostrophe] to become §a, §l and ' and %money% to become the
		// balance, as the final line asserts.
		messages.set("Messages.MoneySelf", "[a]Cash: [l]%money%[apostrophe]");
		messages.save(file);
		restart();
		join("Alice", "self");
		says("Alice", "/money", "§aCash: §l100'");
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void apiReadsAndChangesTheSelectedStore(boolean db) throws Exception {
		start(db, "");
		join("Alice");
		// Trace: set 10, add 5, remove 3 gives 12; setMoney and addMoney must return true, while
		// the result of removeMoney is not checked.
		assertEquals(true, api("setMoney", "Alice", 10));
		assertEquals(true, api("addMoney", "Alice", 5));
		api("removeMoney", "Alice", 3);
		assertEquals(12, balance("Alice"));
		assertEquals(12, api("getMoney", "Alice"));
	}

	@Test
	void commandMistakes() throws Exception {
		start(false, "");
		join("Alice");
		// Alice has no permissions; "Bob 5" is two arguments without a subcommand, and "give" is
		// no subcommand.
		says("Alice", "/money", "§cYou do not have the required permissions!");
		says("Alice", "/money Bob 5", "§cYou have to use more arguments!");
		says("Alice", "/money give Bob 5", "§cThis command isn't defined!");
	}
}
