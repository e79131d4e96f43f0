/*
 * Stand-in for the two web sites that the launcher reads, the game's site and client-site.example,
 * which can't be had here. The launcher reaches it as its HTTP proxy (-Dhttp.proxyHost=localhost
 * -Dhttp.proxyPort=PORT), so its URLs stay as written. It answers from a data file that it reads
 * anew for every request (stubs/site.properties). Sign-in is not rebuilt: the _lgn cookie
 * ("user|session") is taken as given.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class Site {
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Site stand-in on localhost:" + args[0] + ", data " + args[1]);
	}

	public static HttpServer start(int port, File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> answer(exchange, data));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File data) throws IOException {
		Properties site = new Properties();
		try (Reader in = new FileReader(data, StandardCharsets.UTF_8)) {
			site.load(in);
		}
		String lgn = exchange.getRequestHeaders().getFirst("Cookie");
		lgn = lgn == null ? "" : lgn.substring(lgn.indexOf("_lgn=") + 5);
		String user = lgn.contains("|") ? lgn.substring(0, lgn.indexOf('|')) : lgn;
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
			query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));

		StringBuilder page = new StringBuilder();
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/version.txt")) {
			page.append(site.getProperty("version")).append('\n');
		} else if (path.equals("/")) {
			// map.USER.ID=NAME
			for (String key : new TreeSet<String>(site.stringPropertyNames()))
				if (key.startsWith("map." + user + "."))
					page.append("<a href=\"play.jsp?user=").append(user).append("&map=")
						.append(key.substring(key.lastIndexOf('.') + 1)).append("\">")
						.append(site.getProperty(key)).append("</a><br>\n");
		} else if (path.equals("/servers.jsp")) {
			// server.ID=NAME|HOST|PORT
			for (String key : new TreeSet<String>(site.stringPropertyNames()))
				if (key.startsWith("server."))
					page.append("<a href=\"play.jsp?server=").append(key.substring(7)).append("\"><b>")
						.append(site.getProperty(key).split("\\|")[0]).append("</b></a>\n");
		} else if (path.equals("/play.jsp")) {
			param(page, "username", user);
			param(page, "sessionid", lgn.substring(user.length()).replaceFirst("^\\|", ""));
			String server = site.getProperty("server." + query.get("server"));
			String map = site.getProperty("map." + query.get("user") + "." + query.get("map"));
			if (server != null) {
				param(page, "server", server.split("\\|")[1]);
				param(page, "port", server.split("\\|")[2]);
				param(page, "mppass", Integer.toHexString((query.get("server") + user).hashCode()));
			} else if (map != null) {
				param(page, "loadmap_user", query.get("user"));
				param(page, "loadmap_id", query.get("map"));
			} else if (!query.isEmpty()) {
				page = null;
			}
		} else {
			page = null;
		}

		byte[] body = (page == null ? "Not found\n" : page.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void param(StringBuilder page, String name, String value) {
		page.append("<param name=\"").append(name).append("\" value=\"").append(value).append("\">\n");
	}
}
