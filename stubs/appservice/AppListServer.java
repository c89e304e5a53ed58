package appservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app-list service that AppConfig.serviceUrl names (a game's server, not rebuilt):
 * a small HTTP server on 127.0.0.1. GET {url}{type}/{appId} answers with that app's privacy_link,
 * ac_link and the list held under the type in apps.json beside this file, or 404 when the file
 * doesn't hold them. POST {url}Gstore/app_inc counts the app_id's registration and answers
 * {"status": true} for an app the file holds, {"status": false} otherwise.
 */
public class AppListServer {
	private static final String PATH = "/service/";
	private final HttpServer server;
	private final JSONObject apps;
	private final Map<String, Integer> registrations = new HashMap<String, Integer>();

	private AppListServer(int port, JSONObject apps) throws IOException {
		this.apps = apps;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	/** Serves the bundled apps.json. */
	public static AppListServer start(int port) throws IOException, JSONException {
		return start(port, new JSONObject(read(AppListServer.class.getResourceAsStream("apps.json"))));
	}

	/** Serves the given apps, keyed by app id. */
	public static AppListServer start(int port, JSONObject apps) throws IOException {
		return new AppListServer(port, apps);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public synchronized int registrations(String appId) {
		Integer count = registrations.get(appId);
		return count == null ? 0 : count;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String rest = exchange.getRequestURI().getPath().substring(PATH.length());
		int status = 404;
		JSONObject reply = new JSONObject();
		try {
			if ("POST".equals(exchange.getRequestMethod()) && rest.equals("Gstore/app_inc")) {
				String appId = form(read(exchange.getRequestBody())).get("app_id");
				synchronized (this) {
					registrations.put(appId, registrations(appId) + 1);
				}
				status = 200;
				reply.put("status", appId != null && apps.has(appId));
			} else if ("GET".equals(exchange.getRequestMethod())) {
				String[] parts = rest.split("/");
				JSONObject app = parts.length == 2 ? apps.optJSONObject(parts[1]) : null;
				if (app != null && app.has(parts[0])) {
					status = 200;
					reply.put("privacy_link", app.opt("privacy_link"));
					reply.put("ac_link", app.opt("ac_link"));
					reply.put("data", app.getJSONArray(parts[0]));
				}
			}
			if (status == 404) {
				reply.put("error", "not found");
			}
		} catch (JSONException e) {
			status = 500;
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		in.close();
		return bytes.toString(StandardCharsets.UTF_8);
	}

	/** Runs the stand-in on its own, on port 8080. */
	public static void main(String[] args) throws Exception {
		AppListServer server = start(8080);
		System.out.println("App-list stand-in at " + server.url());
	}
}
