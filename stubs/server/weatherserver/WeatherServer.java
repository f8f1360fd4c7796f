/*
 * Stand-in for the weather server that the app's WeatherService asks; the real one cannot be had
 * here. It answers the two requests the app makes, from a data file named at its start:
 *   GET /search?q=NAME   the places whose name is NAME (case-insensitive; an address line counts
 *                        up to its first comma): [{"id","name","region"}, ...]
 *   GET /weather?id=ID   the place's name and four days, today's conditions first, with day names
 *                        worked out from today's date; {"error"} for an unknown id.
 * Start it alone: java stubs/server/weatherserver/WeatherServer.java stubs/server/weather-data.txt 8080
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;

public class WeatherServer {
	/** Starts the server on localhost; port 0 takes a free one (see getAddress). */
	public static HttpServer start(String dataFile, int port) throws IOException {
		List<String[]> places = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				places.add(line.split("\\|"));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/search", exchange -> {
			String name = param(exchange, "q").split(",")[0].trim();
			StringJoiner found = new StringJoiner(",", "[", "]");
			for (String[] place : places) {
				if (place[1].equalsIgnoreCase(name)) {
					found.add(String.format("{\"id\":\"%s\",\"name\":\"%s\",\"region\":\"%s\"}", place[0], place[1], place[2]));
				}
			}
			reply(exchange, found.toString());
		});
		server.createContext("/weather", exchange -> {
			String id = param(exchange, "id");
			for (String[] place : places) {
				if (place[0].equals(id)) {
					reply(exchange, weather(place));
					return;
				}
			}
			reply(exchange, "{\"error\":\"no weather for place " + id + "\"}");
		});
		server.start();
		return server;
	}

	/**
	 * A data line is id|name|region|temper|humidity|visibility|wind_speed and then four days of
	 * code:condition:low:high, today first.
	 */
	private static String weather(String[] place) {
		StringJoiner days = new StringJoiner(",", "[", "]");
		for (int i = 0; i < 4; i++) {
			String[] day = place[7 + i].split(":");
			String dayName = LocalDate.now().plusDays(i).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
			String today = i > 0 ? "" : String.format(",\"temper\":\"%s\",\"humidity\":\"%s\",\"visibility\":\"%s\",\"wind_speed\":\"%s\",\"pub\":\"%s\"",
					place[3], place[4], place[5], place[6], LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
			days.add(String.format("{\"day_of_week\":\"%s\",\"code\":%s,\"condition\":\"%s\",\"low\":\"%s\",\"high\":\"%s\"%s}",
					dayName, day[0], day[1], day[2], day[3], today));
		}
		return String.format("{\"id\":\"%s\",\"name\":\"%s\",\"days\":%s}", place[0], place[1], days);
	}

	private static String param(HttpExchange exchange, String key) {
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].equals(key) && kv.length == 2) {
				return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static void reply(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args[0], Integer.parseInt(args[1]));
		System.out.println("Weather server stand-in at http://localhost:" + server.getAddress().getPort());
	}
}
