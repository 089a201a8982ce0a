package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the outside web services the app calls, on one loopback HTTP server (plain http):
 * the push registration server (/apns.php, PushServerRegistration and ServerUtilities: see PushServerStandIn),
 * the sunrise-sunset service (/json, YQLAgent: computes sunrise and sunset from latitude, longitude and date),
 * Yahoo's YQL city lookup (/v1/public/yql, YQLAgent: answers geo.places queries from the small table of cities below),
 * and the weather services: OpenWeatherMap (/data/2.5/weather, WeatherOpen), YQL weather.forecast and weather-ydn
 * (/forecastrss, WeatherYdn). A weather reading can't be computed, so they answer without one; OpenWeatherMap's answer
 * carries the sunrise and sunset it also gives. pointAt() sets the app's address settings (System properties) to it.
 */
public class WebServicesStandIn {

	/** The app's settings for the base addresses of these services. */
	static final String[] SETTINGS = { "valrario.push.url", "valrario.push.unreg.url", "valrario.push.common.url",
			"valrario.sunrise.url", "valrario.yql.url", "valrario.openweather.url", "valrario.weatherydn.url" };
	/** name, country, woeid, latitude, longitude, time zone */
	static final String[][] CITIES = { { "Berlin", "Germany", "638242", "52.52", "13.405", "Europe/Berlin" },
			{ "Hamburg", "Germany", "656958", "53.551", "9.994", "Europe/Berlin" },
			{ "Munich", "Germany", "676757", "48.137", "11.575", "Europe/Berlin" },
			{ "Vienna", "Austria", "551801", "48.208", "16.373", "Europe/Vienna" },
			{ "Zurich", "Switzerland", "784794", "47.377", "8.54", "Europe/Zurich" },
			{ "Amsterdam", "Netherlands", "727232", "52.37", "4.895", "Europe/Amsterdam" },
			{ "Copenhagen", "Denmark", "554890", "55.676", "12.568", "Europe/Copenhagen" },
			{ "Stockholm", "Sweden", "906057", "59.329", "18.069", "Europe/Stockholm" },
			{ "London", "United Kingdom", "44418", "51.507", "-0.128", "Europe/London" },
			{ "Paris", "France", "615702", "48.857", "2.352", "Europe/Paris" },
			{ "Madrid", "Spain", "766273", "40.417", "-3.704", "Europe/Madrid" },
			{ "Rome", "Italy", "721943", "41.903", "12.496", "Europe/Rome" },
			{ "New York", "United States", "2459115", "40.713", "-74.006", "America/New_York" },
			{ "Taipei", "Taiwan", "2306179", "25.033", "121.565", "Asia/Taipei" } };
	private static final Pattern YQL = Pattern.compile("from\\s+(\\S+)\\s+where\\s+(\\w+)\\s*=\\s*\"?([^\"]*)\"?");

	public final PushServerStandIn push = new PushServerStandIn();
	private final HttpServer server;

	public WebServicesStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/apns.php", push);
		server.createContext("/json", e -> sun(e, params(e.getRequestURI().getRawQuery())));
		server.createContext("/v1/public/yql", e -> yql(e, params(e.getRequestURI().getRawQuery()).getOrDefault("q", "")));
		server.createContext("/data/2.5/weather", e -> openWeather(e, params(e.getRequestURI().getRawQuery())));
		server.createContext("/forecastrss", e -> answer(e, 503, "application/json", "{\"error\":\"no weather reading\"}"));
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Points the app's service address settings at this stand-in. */
	public void pointAt() {
		for (String key : SETTINGS) {
			System.setProperty(key, baseUrl());
		}
	}

	public void close() {
		server.stop(0);
	}

	/** Starts the stand-in on the port given (default 18090) and prints the settings that point the app at it. */
	public static void main(String[] args) throws IOException {
		WebServicesStandIn s = new WebServicesStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
		for (String key : SETTINGS) {
			System.out.println("-D" + key + "=" + s.baseUrl());
		}
	}

	/** sunrise-sunset.org: /json?lat=..&lng=..&date=today|yyyy-MM-dd&formatted=0, times in UTC. */
	private static void sun(HttpExchange e, Map<String, String> p) throws IOException {
		long[] t;
		try {
			String date = p.getOrDefault("date", "today");
			t = sunTimes(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")),
					date.equals("today") ? LocalDate.now(ZoneOffset.UTC) : LocalDate.parse(date));
		} catch (RuntimeException ex) {
			answer(e, 400, "application/json", "{\"results\":\"\",\"status\":\"INVALID_REQUEST\"}");
			return;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		answer(e, 200, "application/json", t == null ? "{\"results\":{},\"status\":\"OK\"}"
				: "{\"results\":{\"sunrise\":\"" + f.format(t[0]) + "\",\"sunset\":\"" + f.format(t[1]) + "\"},\"status\":\"OK\"}");
	}

	/** OpenWeatherMap current weather: no reading (main, weather), only the place and its sunrise and sunset. */
	private static void openWeather(HttpExchange e, Map<String, String> p) throws IOException {
		double lat, lon;
		try {
			lat = Double.parseDouble(p.get("lat"));
			lon = Double.parseDouble(p.get("lon"));
		} catch (RuntimeException ex) {
			answer(e, 400, "application/json", "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
			return;
		}
		long[] t = sunTimes(lat, lon, LocalDate.now(ZoneOffset.UTC));
		answer(e, 200, "application/json", "{\"coord\":{\"lon\":" + lon + ",\"lat\":" + lat + "},\"sys\":{\"sunrise\":"
				+ (t == null ? 0 : t[0] / 1000) + ",\"sunset\":" + (t == null ? 0 : t[1] / 1000) + "},\"name\":\"\",\"cod\":200}");
	}

	/** YQL: geo.places by text (name prefix, "*" at the end) or by woeid, as JSON; weather.forecast has no reading. */
	private static void yql(HttpExchange e, String q) throws IOException {
		Matcher m = YQL.matcher(q);
		if (!m.find()) {
			answer(e, 400, "application/json", "{\"error\":{\"description\":\"Query syntax error(s)\"}}");
			return;
		}
		if (m.group(1).equals("weather.forecast")) {
			answer(e, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><query xmlns:yahoo="
					+ "\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"0\"><results/></query>");
			return;
		}
		String key = m.group(2), value = m.group(3).trim().toLowerCase(Locale.ROOT);
		List<String> places = new ArrayList<>();
		for (String[] c : CITIES) {
			boolean match = key.equals("woeid") ? c[2].equals(value)
					: !value.replace("*", "").isEmpty() && c[0].toLowerCase(Locale.ROOT).startsWith(value.replace("*", ""));
			if (match) {
				places.add("{\"name\":\"" + c[0] + "\",\"placeTypeName\":{\"code\":\"7\"},\"country\":\"" + c[1] + "\",\"woeid\":\""
						+ c[2] + "\",\"centroid\":{\"latitude\":\"" + c[3] + "\",\"longitude\":\"" + c[4]
						+ "\"},\"timezone\":{\"type\":\"Time Zone\",\"content\":\"" + c[5] + "\"}}");
			}
		}
		String results = places.isEmpty() ? "null" : "{\"place\":" + (places.size() == 1 ? places.get(0) : places.toString()) + "}";
		answer(e, 200, "application/json", "{\"query\":{\"count\":" + places.size() + ",\"results\":" + results + "}}");
	}

	/** Sunrise and sunset (Unix ms) on a date at a place, by the sunrise equation; null when the sun doesn't rise or set. */
	public static long[] sunTimes(double lat, double lng, LocalDate date) {
		double jStar = date.toEpochDay() - 10957 - lng / 360; // mean solar noon, days from 2000-01-01T12:00Z
		double m = Math.toRadians(357.5291 + 0.98560028 * jStar);
		double c = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
		double lambda = m + Math.toRadians(c + 180 + 102.9372);
		double transit = jStar + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
		double sinD = Math.sin(lambda) * Math.sin(Math.toRadians(23.4397)), phi = Math.toRadians(lat);
		double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * sinD) / (Math.cos(phi) * Math.cos(Math.asin(sinD)));
		if (cosW < -1 || cosW > 1) {
			return null;
		}
		double w = Math.toDegrees(Math.acos(cosW)) / 360;
		long j2000 = 946728000000L;
		return new long[] { j2000 + Math.round((transit - w) * 86400000), j2000 + Math.round((transit + w) * 86400000) };
	}

	static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<>();
		for (String kv : query == null ? new String[0] : query.split("&")) {
			int i = kv.indexOf('=');
			try {
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			} catch (UnsupportedEncodingException | IllegalArgumentException ex) {
				// a malformed pair is left out
			}
		}
		return p;
	}

	static void answer(HttpExchange e, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		e.sendResponseHeaders(status, b.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(b);
		}
	}
}
