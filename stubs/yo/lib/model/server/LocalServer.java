// Stand-in for the app's own weather and location server: a small HTTP server on 127.0.0.1 answering from data/.
package yo.lib.model.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Answers what the app asks YoServer's script URL ("/api"):
 * request=world with id=<id>, id=auto (a caller on this machine gets the first place) or
 * lat=..&lon=.. (the nearest place): XML {@code <response><l id=".." name=".." .../></response>},
 * or {@code <error id="404">} for an unknown id;
 * request=weather&location=<id>&output=current|forecast[&start=..&end=..][&icao=..][&provider=..]:
 * JSON {"weather": {...}, "nextUpdateSec", "httpHeaders", "serverTime"} worked out for the time of
 * the request from each place's day in data/weather.txt, the forecast as 3-hour intervals cut to
 * start..end (GMT).
 * Also "/search?q=<name start>": the matching places, as for request=world.
 * Radar: "/radar/periods" lists the frames in data/radar, one a line; "/radar/<frame>/<zoom>/<x>/<y>.png"
 * sends that tile from data/radar, or 404.
 * Start: main([port [dataDir]]) prints the URL to put into the app's server URL setting.
 */
public class LocalServer {
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	private static final long HOUR = 3600000;

	private List<String[]> myPlaces = new ArrayList<String[]>();
	private HashMap<String, List<String[]>> myDays = new HashMap<String, List<String[]>>();
	private HttpServer myServer;
	private final File myRadarDir;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		File dir = new File(args.length > 1 ? args[1] : "stubs/yo/lib/model/server/data");
		System.out.println(new LocalServer(dir).start(port));
	}

	public LocalServer(File dataDir) throws IOException {
		myRadarDir = new File(dataDir, "radar");
		for (String[] p : read(new File(dataDir, "places.txt"))) myPlaces.add(p);
		for (String[] w : read(new File(dataDir, "weather.txt"))) {
			if (!myDays.containsKey(w[0])) myDays.put(w[0], new ArrayList<String[]>());
			myDays.get(w[0]).add(w);
		}
	}

	private static List<String[]> read(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() != 0 && !line.startsWith("#")) rows.add(line.split("\\|", -1));
		}
		return rows;
	}

	/**
	 * Listens on 127.0.0.1 (port 0 picks a free one); returns the server's URL.
	 */
	public String start(int port) throws IOException {
		myServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		myServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if (exchange.getRequestURI().getPath().startsWith("/radar/")) {
					radar(exchange, exchange.getRequestURI().getPath().substring(7));
					return;
				}
				String[] answer;
				try {
					answer = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()), exchange.getRemoteAddress().getAddress().isLoopbackAddress());
				} catch (RuntimeException e) {
					answer = new String[] {"400", "text/plain", "bad request: " + e};
				}
				byte[] body = answer[2].getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", answer[1] + "; charset=utf-8");
				exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		myServer.start();
		return "http://127.0.0.1:" + myServer.getAddress().getPort();
	}

	private void radar(HttpExchange exchange, String path) throws IOException {
		byte[] body = null;
		if (path.equals("periods")) {
			String[] periods = myRadarDir.isDirectory() ? myRadarDir.list() : new String[0];
			Arrays.sort(periods);
			body = String.join("\n", periods).getBytes(StandardCharsets.UTF_8);
		} else if (!path.contains("..") && new File(myRadarDir, path).isFile()) {
			body = Files.readAllBytes(new File(myRadarDir, path).toPath());
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) exchange.getResponseBody().write(body);
		exchange.close();
	}

	public void stop() {
		myServer.stop(0);
	}

	private static HashMap<String, String> query(String raw) {
		HashMap<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i == -1) continue;
			try {
				q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			} catch (IOException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return q;
	}

	/**
	 * {status, content type, body}
	 */
	String[] answer(String path, HashMap<String, String> q, boolean local) {
		if (path.equals("/search")) {
			String name = q.containsKey("q") ? q.get("q").toLowerCase(Locale.ROOT) : "";
			StringBuilder b = new StringBuilder();
			for (String[] p : myPlaces) if (p[1].toLowerCase(Locale.ROOT).startsWith(name)) b.append(placeXml(p));
			return xml(b.toString());
		}
		if (!path.equals("/api")) return new String[] {"404", "text/plain", "not found"};
		if ("world".equals(q.get("request"))) {
			String id = q.get("id");
			String[] place;
			if ("auto".equals(id)) place = local ? myPlaces.get(0) : null;
			else if (id != null) place = findPlace(id);
			else place = findNearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
			if (place == null) return xml("<error id=\"404\">location not found, id=" + escape(id) + "</error>");
			return xml(placeXml(place));
		}
		if ("weather".equals(q.get("request"))) {
			String[] place = findPlace(q.get("location"));
			if (place == null) return new String[] {"404", "text/plain", "location not found"};
			long now = System.currentTimeMillis();
			String provider = q.containsKey("provider") ? q.get("provider") : null;
			StringBuilder b = new StringBuilder("{\"weather\": {");
			if ("forecast".equals(q.get("output"))) {
				b.append("\"provider\": {\"id\": \"").append(provider != null ? provider : place[9]).append("\"}, \"intervals\": {\"interval\": [");
				long start = parseGmt(q.get("start")) / (3 * HOUR) * (3 * HOUR);
				long end = Math.min(parseGmt(q.get("end")), now + 16 * 24 * HOUR);
				for (long t = start; t < end; t += 3 * HOUR) {
					if (t != start) b.append(", ");
					b.append("{\"start\": \"").append(format(t)).append("\", \"end\": \"").append(format(t + 3 * HOUR)).append("\", ");
					b.append(weatherJson(place, t + 3 * HOUR / 2)).append("}");
				}
				b.append("]}}, \"nextUpdateSec\": \"10800\"");
			}
			else {
				String icao = q.containsKey("icao") ? q.get("icao") : place[7];
				provider = provider != null ? provider : place[8];
				b.append("\"provider\": {\"id\": \"").append(provider).append("\"}, \"station\": {\"id\": \"").append(icao).append("\", \"icao_id\": \"").append(icao).append("\"}, ");
				b.append("\"link\": {\"url\": \"http://127.0.0.1/provider/").append(provider).append("\", \"text\": \"").append(provider).append("\"}, ");
				b.append("\"updateTime\": \"").append(format(now / (HOUR / 2) * (HOUR / 2))).append("\", ").append(weatherJson(place, now)).append("}, \"nextUpdateSec\": \"1800\"");
			}
			b.append(", \"httpHeaders\": {\"date\": \"").append(format(now)).append("\"}, \"serverTime\": \"").append(format(now)).append("\"}");
			return new String[] {"200", "application/json", b.toString()};
		}
		return new String[] {"400", "text/plain", "unknown request"};
	}

	private String[] findPlace(String id) {
		if (id != null && id.matches("\\d+")) id = "gn:" + id;
		for (String[] p : myPlaces) if (p[0].equals(id)) return p;
		return null;
	}

	private String[] findNearest(double lat, double lon) {
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String[] p : myPlaces) {
			double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(p[3]));
			double dLon = Math.toRadians(Double.parseDouble(p[4]) - lon);
			double d = Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLon)));
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}

	private static String placeXml(String[] p) {
		return "<l id=\"" + escape(p[0]) + "\" name=\"" + escape(p[1]) + "\" path=\"" + p[2] + "\" latitude=\"" + p[3] + "\" longitude=\"" + p[4]
			+ "\" e_time_zone=\"" + p[5] + "\" season_map=\"" + p[6] + "\" icao=\"" + p[7] + "\"/>";
	}

	/**
	 * The place's weather at a GMT time: its day's entry for the local hour, the temperature
	 * moving linearly to the next entry's and shifted by the day's own offset.
	 */
	private String weatherJson(String[] place, long gmt) {
		List<String[]> day = myDays.get(place[0]);
		long local = gmt + (long)(parseZone(place[5]) * HOUR);
		float hour = (float)(local % (24 * HOUR)) / HOUR;
		int i = day.size() - 1;
		for (int j = 0; j < day.size(); j++) if (Float.parseFloat(day.get(j)[1]) <= hour) i = j;
		String[] a = day.get(i), b = day.get((i + 1) % day.size());
		float ha = Float.parseFloat(a[1]), hb = Float.parseFloat(b[1]);
		if (hb <= ha) hb += 24;
		if (hour < ha) hour += 24;
		float ta = Float.parseFloat(a[2]), tb = Float.parseFloat(b[2]);
		long dayNumber = Math.floorDiv(local, 24 * HOUR);
		float t = ta + (tb - ta) * (hour - ha) / (hb - ha) + (float)(3 * Math.sin(dayNumber * 1.7 + place[0].hashCode()));
		StringBuilder s = new StringBuilder();
		s.append("\"temperature\": {\"value\": \"").append(String.format(Locale.US, "%.1f", t)).append("\"}, \"sky\": {\"clouds\": {\"value\": \"").append(a[3]).append("\"}");
		if (a[4].length() != 0) s.append(", \"precipitation\": {\"mode\": \"").append(a[4]).append("\", \"intensity\": \"").append(a[5]).append("\"}");
		if (a[6].length() != 0) s.append(", \"thunderstorm\": {\"value\": \"").append(a[6]).append("\"}");
		s.append("}, \"wind\": {\"speed\": {\"value\": \"").append(a[7]).append("\"}, \"direction\": {\"value\": \"").append(a[8]).append("\"}}");
		s.append(", \"pressure\": {\"value\": \"").append(a[9]).append("\"}");
		return s.toString();
	}

	private static float parseZone(String s) {
		String[] parts = s.substring(1).split(":");
		return (s.startsWith("-") ? -1 : 1) * (Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) / 60f);
	}

	private static long parseGmt(String s) {
		return LocalDateTime.parse(s.substring(0, 19)).toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	private static String format(long ms) {
		return ISO.format(LocalDateTime.ofEpochSecond(ms / 1000, 0, ZoneOffset.UTC));
	}

	private static String[] xml(String content) {
		return new String[] {"200", "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + content + "</response>"};
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
