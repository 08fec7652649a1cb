/*
 * Stand-in for the app's own server, which can't be had. It listens where the app's
 * server.properties points and does the server's work from the files it is started with:
 *   /api/update   the latest version (version_name, app_down_url, version_code) of a properties file;
 *   /api/shuffle  the shuffle ad settings of a JSON file, in the form AdTrafficControl reads;
 *   /so/libffmpegv6.so, /so/libffmpegx86.so  the decoder libraries of a folder;
 *   /api/device, /api/log  each POSTed body is stored as one new file of a folder.
 * Start: AppServer <version file> <shuffle file> <library folder> <store folder>
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AppServer {
	private final File versionFile;
	private final File shuffleFile;
	private final File libraryDir;
	private final File storeDir;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	public AppServer(File versionFile, File shuffleFile, File libraryDir, File storeDir) {
		this.versionFile = versionFile;
		this.shuffleFile = shuffleFile;
		this.libraryDir = libraryDir;
		this.storeDir = storeDir;
	}

	/** Listens at both addresses of the app's server.properties until the process ends. */
	public static void main(String[] args) throws IOException {
		AppServer server = new AppServer(new File(args[0]), new File(args[1]), new File(args[2]), new File(args[3]));
		Properties settings = new Properties();
		try (InputStream in = AppServer.class.getResourceAsStream("/org/xvideo/videoeditor/database/server.properties")) {
			settings.load(in);
		}
		for (String key : new String[] {"release_url", "test_url"}) {
			System.out.println("App server stand-in at " + server.listen(settings.getProperty(key)));
		}
	}

	/** Listens at url's host and port (0: a free port); gives the base URL it answers at. */
	public String listen(String url) throws IOException {
		URI uri = URI.create(url);
		HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
		servers.add(server);
		return "http://" + uri.getHost() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		boolean post = "POST".equals(exchange.getRequestMethod());
		int status = 200;
		byte[] answer;
		try {
			if (path.equals("/api/update")) {
				answer = latestVersion().getBytes("UTF-8");
			} else if (path.equals("/api/shuffle")) {
				answer = Files.readAllBytes(shuffleFile.toPath());
			} else if (path.equals("/so/libffmpegv6.so") || path.equals("/so/libffmpegx86.so")) {
				answer = Files.readAllBytes(new File(libraryDir, path.substring(4)).toPath());
			} else if (post && (path.equals("/api/device") || path.equals("/api/log"))) {
				storeDir.mkdirs();
				File stored = File.createTempFile(path.substring(5) + "-", path.equals("/api/log") ? ".zip" : ".json", storeDir);
				Files.write(stored.toPath(), body);
				answer = ("{\"stored\":\"" + stored.getName() + "\"}").getBytes("UTF-8");
			} else {
				status = 404;
				answer = "no such service".getBytes("UTF-8");
			}
		} catch (NoSuchFileException e) {
			status = 404;
			answer = e.toString().getBytes("UTF-8");
		} catch (Exception e) {
			status = 500;
			answer = e.toString().getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	/** The version file's version as JSON; fails when it lacks a key or a numeric version_code. */
	private String latestVersion() throws IOException {
		Properties version = new Properties();
		try (InputStream in = new FileInputStream(versionFile)) {
			version.load(in);
		}
		int code = Integer.parseInt(version.getProperty("version_code"));
		return "{\"version_name\":" + quote(version.getProperty("version_name")) + ",\"app_down_url\":"
				+ quote(version.getProperty("app_down_url")) + ",\"version_code\":" + code + "}";
	}

	private static String quote(String text) {
		if (text == null) {
			throw new IllegalStateException("version file lacks a key");
		}
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
