import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server, which can't be had here. A small HTTP server on 127.0.0.1
 * at the port given on the command line, keeping scores in memory. The game reaches it through the
 * JVM's proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 * <ul>
 * <li>GET /score/scoresubmission.asp?game=...&amp;name=...&amp;score=... stores that name and score.</li>
 * <li>GET /score/globalhighscore1.asp?game=...&amp;top=10 answers the best stored scores, highest
 * first, as "rank.name,game-score~~" records ended by "{".</li>
 * </ul>
 */
public final class ScoreServer {

	private static final List<String[]> scores = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/score/scoresubmission.asp", ScoreServer::submit);
		server.createContext("/score/globalhighscore1.asp", ScoreServer::top);
		server.start();
		System.out.println("score server on 127.0.0.1:" + server.getAddress().getPort());
	}

	private static void submit(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		int score;
		try {
			score = Integer.parseInt(query.get("score"));
		} catch (NumberFormatException e) {
			answer(exchange, 400, "bad score");
			return;
		}
		String name = query.get("name");
		if (name == null || name.isEmpty()) {
			answer(exchange, 400, "no name");
			return;
		}
		synchronized (scores) {
			int i = 0;
			while (i < scores.size() && Integer.parseInt(scores.get(i)[1]) >= score) i++;
			scores.add(i, new String[] { name, String.valueOf(score) });
		}
		answer(exchange, 200, "OK");
	}

	private static void top(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		int top = query.containsKey("top") ? Integer.parseInt(query.get("top")) : 10;
		String game = query.containsKey("game") ? query.get("game") : "";
		StringBuilder body = new StringBuilder();
		synchronized (scores) {
			for (int i = 0; i < scores.size() && i < top; i++) {
				body.append(i + 1).append('.').append(scores.get(i)[0]).append(',').append(game).append('-')
						.append(scores.get(i)[1]).append("~~");
			}
		}
		answer(exchange, 200, body.append('{').toString());
	}

	private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
