// Stand-in of the player-profile web service, on a free loopback port: GET of the base address plus a name
// answers {"id":"<32 hex digits>","name":"<name>"} for a name listed in the accounts file, 404 for any other.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import com.sun.net.httpserver.HttpServer;

public class ProfileService {

	private final HttpServer http;

	/** Starts the service and points the plug-in's look-ups at it (system property yaconomy.profiles). */
	public ProfileService(File accounts) throws IOException {
		List<String> names = Files.readAllLines(accounts.toPath());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring(1);
			byte[] body = ("{\"id\":\"" + idOf(name) + "\",\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
			if (names.contains(name)) {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else
				exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		http.start();
		System.setProperty("yaconomy.profiles", "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/");
	}

	/** The id of a name, derived from it as an offline-mode server does. */
	public static String idOf(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
	}

	public void stop() {
		http.stop(0);
	}
}
