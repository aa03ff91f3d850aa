// Stand-in for the publisher's registration server (Constants.REG_SERVER_URL), not reachable here: a small HTTP server on 127.0.0.1.
package standin.regserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the accounts in memory and answers the app's form POSTs (action register, signin, signout) with JSON:
 * {"status":"OK","id":..,"email":..,"first_name":..,"last_name":..}, or {"status":"REFUSED"} for a known email on register
 * or a wrong password hash on signin. Run alone: RegServer PORT.
 */
public final class RegServer {

	private final Map<String, String[]> accounts = new HashMap<>(); // email -> id, password hash, first name, last name
	private final HttpServer server;

	public RegServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String email = form.get("email");
		String[] account = email == null ? null : accounts.get(email);
		String answer = "{\"status\":\"REFUSED\"}";
		String action = String.valueOf(form.get("action"));
		if (action.equals("register") && email != null && account == null) {
			account = new String[] { Integer.toString(accounts.size() + 1), form.get("password"), form.get("first_name"), form.get("last_name") };
			accounts.put(email, account);
			answer = ok(email, account);
		} else if (action.equals("signin") && account != null && account[1].equals(form.get("password"))) {
			answer = ok(email, account);
		} else if (action.equals("signout")) {
			answer = "{\"status\":\"OK\"}";
		}
		byte[] data = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}

	private static String ok(String email, String[] account) {
		return "{\"status\":\"OK\",\"id\":" + quote(account[0]) + ",\"email\":" + quote(email) + ",\"first_name\":" + quote(account[2])
				+ ",\"last_name\":" + quote(account[3]) + "}";
	}

	private static String quote(String s) {
		return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		System.out.println("REG_SERVER_URL " + new RegServer(Integer.parseInt(args[0])).url());
	}
}
