// Stand-in of a Minecraft server, doing the host's part and no more: it loads one plug-in jar as a real server
// does (plugin.yml, main class, declared commands, onEnable) and takes typed lines in place of players.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {

	private static final String USAGE = "join NAME | perm NAME NODE | NAME /COMMAND ARGS | tab NAME /COMMAND ARGS";

	public final PluginManager pluginManager = new PluginManager();
	public final Map<String, Player> online = new LinkedHashMap<>();
	public final Map<String, PluginCommand> commands = new HashMap<>();
	public final String name;
	public final JavaPlugin plugin;
	private final Map<String, StandInPlayer> players = new HashMap<>();
	private final ProfileService profiles;
	private final URLClassLoader loader;

	/** Starts the profile stand-in, then loads and enables the plug-in; the working directory is the server folder. */
	public StandInServer(File jar, File accounts) throws Exception {
		profiles = new ProfileService(accounts);
		loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> yml;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			yml = new Yaml().load(in);
		}
		name = (String) yml.get("name");
		for (Object command : ((Map<?, ?>) yml.get("commands")).keySet())
			commands.put((String) command, new PluginCommand());
		Bukkit.setServer(this);
		plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.onEnable();
	}

	private StandInPlayer player(String name) {
		return players.computeIfAbsent(name, StandInPlayer::new);
	}

	public void join(String name) throws ReflectiveOperationException {
		online.put(name, player(name));
		pluginManager.callEvent(new PlayerJoinEvent(player(name)));
	}

	public void perm(String name, String node) {
		player(name).perms.add(node);
	}

	/** NAME types LINE (/COMMAND ARGS...); gives the messages NAME received meanwhile. */
	public List<String> command(String name, String line) {
		StandInPlayer p = player(name);
		int before = p.received.size();
		String[] words = line.substring(1).split(" ");
		// The executor's boolean result is ignored here; a real Bukkit server sends the command's
		// usage text when it is false.
		PluginCommand command = commands.get(words[0]);
		if (command == null)
			p.sendMessage("Unknown command.");
		else
			command.getExecutor().onCommand(p, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		return new ArrayList<>(p.received.subList(before, p.received.size()));
	}

	/** What the tab completer of the command in LINE returns for NAME; a trailing space starts an empty argument. */
	public List<String> tab(String name, String line) {
		String[] words = line.substring(1).split(" ", -1);
		PluginCommand command = commands.get(words[0]);
		if (command == null || command.getTabCompleter() == null)
			return null;
		// A null from the completer is passed back as is; Bukkit instead falls back to the names
		// of online players.
		return command.getTabCompleter().onTabComplete(player(name), command, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public void handle(String line) throws ReflectiveOperationException {
		String[] words = line.split(" ", 3);
		if (words.length == 2 && words[0].equals("join"))
			join(words[1]);
		else if (words.length == 3 && words[0].equals("perm"))
			perm(words[1], words[2]);
		else if (words.length == 3 && words[0].equals("tab") && words[2].startsWith("/"))
			System.out.println(tab(words[1], words[2]));
		else if (words.length >= 2 && words[1].startsWith("/"))
			command(words[0], line.substring(words[0].length() + 1));
		else
			System.out.println("Unknown line. Type: " + USAGE);
	}

	public void close() throws IOException {
		profiles.stop();
		loader.close();
	}

	/** Arguments: the plug-in jar and the accounts file of the profile stand-in. */
	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		StandInServer server = new StandInServer(new File(args[0]), new File(args[1]));
		System.out.println("Enabled " + server.name + ". Type: " + USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				server.handle(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		server.close();
	}

	private static class StandInPlayer implements Player {

		private final String name;
		private final Set<String> perms = new HashSet<>();
		private final List<String> received = new ArrayList<>();

		StandInPlayer(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean hasPermission(String node) {
			// Only nodes granted through perm count; a real server also grants permissions by
			// their defaults, such as to operators.
			return perms.contains(node);
		}

		public void sendMessage(String message) {
			received.add(message);
			System.out.println("[" + name + "] " + message);
		}
	}
}
