/*
 * Stand-in for the web servers the app talks to, run in-process on 127.0.0.1 port 80, and port 443
 * over TLS, by the tests and the start (the host names reach it through stubs/web/hosts, given as
 * -Djdk.net.hosts.file; the TLS key is the build's keystore, which the JVM trusts as
 * -Djavax.net.ssl.trustStore):
 * - www.town-tourism.example: the resource/update server over https (/resources/<path>, and
 *   /resources/index.txt computed at request time; its photos, /resources/images/, over http too),
 *   the agenda RSS feed (/agenda/rss.xml) and the weather translations (/tourism/weather.json);
 * - www.tourism-data.example: the listings (/listado.php?locale=<lang>&tipo=<type>), the remote
 *   directory (/include/directorio_peniscola.xml) and remote KML routes (/kml/<file>);
 * - www.tourism-site.example: the QR establishment points (/establecimiento/<id>/<lang>);
 * - www.eltiempo.es: the weather site, city search (/buscar?l=<name>), city pages (/<page>), hourly
 *   forecasts (/<page>?v=por_hora) and sky icons (/img/<icon>.png).
 * Every answer is built from a working copy of stubs/web/data (target/web-data) made at start.
 */
package webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebStub {

	/** System property holding the running servers, shared by every class loader of the JVM. */
	private static final String RUNNING = "webstub.server";
	private static final Path SOURCE = Paths.get("stubs", "web", "data");
	private static final Path DATA = Paths.get("target", "web-data");
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	private static final List<String> DIRECTIONS = Arrays.asList("N", "NE", "E", "SE", "S", "SO", "O", "NO");
	private static final String[] WEEK = { "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo" };

	private final HttpServer[] servers;

	private WebStub(HttpServer[] servers) {
		this.servers = servers;
	}

	/**
	 * Starts the servers over a fresh copy of the data, or returns the ones this JVM already runs.
	 * Throws if another process holds port 80 or 443.
	 */
	public static WebStub start() throws IOException, GeneralSecurityException {
		synchronized (System.getProperties()) {
			Object running = System.getProperties().get(RUNNING);
			if (running != null) {
				return new WebStub((HttpServer[]) running);
			}
			HttpsServer secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
			secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
			HttpServer[] servers = { HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0), secure };
			copyData();
			for (HttpServer server : servers) {
				server.createContext("/", WebStub::handle);
				server.start();
			}
			System.getProperties().put(RUNNING, servers);
			return new WebStub(servers);
		}
	}

	public void stop() {
		synchronized (System.getProperties()) {
			System.getProperties().remove(RUNNING, servers);
			for (HttpServer server : servers) {
				server.stop(0);
			}
		}
	}

	/** TLS with the key of the keystore that the JVM trusts (made by the build). */
	private static SSLContext tls() throws IOException, GeneralSecurityException {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		return tls;
	}

	/** The served data: resources/ is the resource server's folder. */
	public static File dataDir() {
		return DATA.toAbsolutePath().toFile();
	}

	private static void copyData() throws IOException {
		if (Files.exists(DATA)) {
			try (Stream<Path> old = Files.walk(DATA)) {
				old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		Files.createDirectories(DATA.getParent());
		try (Stream<Path> files = Files.walk(SOURCE)) {
			for (Path from : (Iterable<Path>) files::iterator) {
				Files.copy(from, DATA.resolve(SOURCE.relativize(from).toString()));
			}
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			Map<String, String> query = new HashMap<>();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
			}
			answer = answer(host, exchange.getRequestURI().getPath(), query, exchange instanceof HttpsExchange);
		} catch (Exception e) {
			e.printStackTrace();
			answer = new Answer(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (answer == null) {
			answer = new Answer(404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", answer.type);
		exchange.sendResponseHeaders(answer.status, answer.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer.body);
		}
		exchange.close();
	}

	private record Answer(int status, String type, byte[] body) {
	}

	/**
	 * The answer to a GET, or null for "not found"; the update server answers over TLS only, but for
	 * its photos, which the listings and routes link over http.
	 */
	private static Answer answer(String host, String path, Map<String, String> query, boolean secure) throws Exception {
		switch (host) {
		case "www.town-tourism.example":
			if (path.startsWith("/resources/") && !path.startsWith("/resources/images/") && !secure) {
				return null;
			} else if (path.equals("/resources/index.txt")) {
				return text("text/plain", index());
			} else if (path.startsWith("/resources/")) {
				return file(DATA.resolve(path.substring(1)));
			} else if (path.equals("/agenda/rss.xml")) {
				return text("application/rss+xml", rss());
			} else if (path.equals("/tourism/weather.json")) {
				return text("application/json", weatherJson());
			}
			return null;
		case "www.tourism-data.example":
			if (path.equals("/listado.php")) {
				String type = query.getOrDefault("tipo", "");
				return text("text/xml", points(point -> Arrays.asList(point.get("tipo").split(" ")).contains(type), query.getOrDefault("locale", "en")));
			} else if (path.equals("/include/directorio_peniscola.xml")) {
				return new Answer(200, "text/xml; charset=ISO-8859-1", directory().getBytes(StandardCharsets.ISO_8859_1));
			} else if (path.startsWith("/kml/")) {
				return file(DATA.resolve(path.substring(1)));
			}
			return null;
		case "www.tourism-site.example":
			String[] parts = path.split("/");
			if (parts.length == 4 && parts[1].equals("establecimiento")) {
				return text("text/xml", points(point -> point.get("id").equals(parts[2]), parts[3]));
			}
			return null;
		case "www.eltiempo.es":
			return weatherSite(path, query);
		default:
			return null;
		}
	}

	private static Answer text(String type, String text) {
		return new Answer(200, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static Answer file(Path file) throws IOException {
		if (!Files.isRegularFile(file)) {
			return null;
		}
		String type = URLConnection.guessContentTypeFromName(file.toString());
		return new Answer(200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
	}

	/** Rows of a data table: '|'-separated fields, blank and '#' lines skipped. */
	private static List<String[]> table(String name) throws IOException {
		return Files.readAllLines(DATA.resolve(name)).stream().filter(line -> !line.isBlank() && !line.startsWith("#"))
				.map(line -> line.split("\\|", -1)).collect(Collectors.toList());
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** One "size md5 path" line per file of the resource folder, index.txt itself left out. */
	private static String index() throws Exception {
		Path root = DATA.resolve("resources");
		StringBuilder index = new StringBuilder();
		try (Stream<Path> files = Files.walk(root)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
				String path = root.relativize(file).toString().replace(File.separatorChar, '/');
				if (!path.equals("index.txt")) {
					byte[] bytes = Files.readAllBytes(file);
					String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
					index.append(bytes.length).append(' ').append(md5).append(' ').append(path).append('\n');
				}
			}
		}
		return index.toString();
	}

	private static String rss() throws IOException {
		StringBuilder rss = new StringBuilder(XML + "<rss version=\"2.0\"><channel><title>Agenda</title>\n");
		for (String[] event : table("agenda.txt")) {
			rss.append(String.format("<item><title>%s</title><link>%s</link><category>%s</category><date>%s:00</date><comments>%s:00</comments></item>\n",
					escape(event[3]), escape(event[4]), escape(event[2]), event[0], event[1]));
		}
		return rss.append("</channel></rss>\n").toString();
	}

	/**
	 * The listing XML of the points that pass the filter, texts in the language (else English,
	 * else the plain key).
	 */
	private static String points(Predicate<Map<String, String>> filter, String lang) throws IOException {
		List<Map<String, String>> points = new ArrayList<>();
		for (String line : Files.readAllLines(DATA.resolve("listado.txt"))) {
			if (line.startsWith("id=")) {
				points.add(new LinkedHashMap<>());
			}
			if (!line.isBlank() && !line.startsWith("#")) {
				points.get(points.size() - 1).put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
			}
		}
		StringBuilder xml = new StringBuilder(XML + "<listado>\n");
		for (Map<String, String> point : points) {
			if (filter.test(point)) {
				xml.append("<item>");
				for (String key : new LinkedHashSet<>(point.keySet().stream().map(k -> k.replaceFirst("\\..*", "")).collect(Collectors.toList()))) {
					if (!key.equals("id") && !key.equals("tipo")) {
						String value = point.getOrDefault(key + "." + lang, point.getOrDefault(key + ".en", point.get(key)));
						xml.append('<').append(key).append('>').append(escape(value)).append("</").append(key).append('>');
					}
				}
				xml.append("</item>\n");
			}
		}
		return xml.append("</listado>\n").toString();
	}

	/** Sections (S) and categories (C) with a name per language, holding businesses (N). */
	private static String directory() throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<directorio>\n");
		boolean section = false;
		boolean category = false;
		for (String[] row : table("directorio.txt")) {
			String kind = row[0].substring(0, 1);
			row[0] = row[0].substring(2);
			if (kind.equals("N")) {
				xml.append("<negocio><name>").append(escape(row[0])).append("</name>");
				if (!row[1].isEmpty()) {
					xml.append("<phone>").append(escape(row[1])).append("</phone>");
				}
				xml.append("<address>").append(escape(row[2])).append("</address></negocio>\n");
				continue;
			}
			xml.append(category ? "</categoria>\n" : "").append(kind.equals("S") && section ? "</seccion>\n" : "");
			xml.append(kind.equals("S") ? "<seccion>" : "<categoria>");
			for (String name : row) {
				xml.append("<name lang=\"").append(name.substring(0, 2)).append("\">").append(escape(name.substring(3))).append("</name>");
			}
			xml.append('\n');
			section = true;
			category = kind.equals("C");
		}
		return xml.append(category ? "</categoria>\n" : "").append(section ? "</seccion>\n" : "").append("</directorio>\n").toString();
	}

	/** Each sky title of the weather site with its translations, keyed by language. */
	private static String weatherJson() throws IOException {
		List<String[]> skies = table("tiempo/cielos.txt");
		String[] languages = skies.get(0);
		List<String> entries = new ArrayList<>();
		for (String[] sky : skies.subList(1, skies.size())) {
			List<String> texts = new ArrayList<>();
			for (int i = 1; i < languages.length; i++) {
				texts.add(String.format("\"%s\": \"%s\"", languages[i], sky[i]));
			}
			entries.add(String.format("\"%s\": {%s}", sky[1], String.join(", ", texts)));
		}
		return "{\n" + String.join(",\n", entries) + "\n}\n";
	}

	private static String plain(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}

	private static Answer weatherSite(String path, Map<String, String> query) throws IOException {
		if (path.startsWith("/img/")) {
			return file(DATA.resolve("tiempo" + path));
		}
		List<String[]> cities = table("tiempo/ciudades.txt");
		if (path.equals("/buscar")) {
			String wanted = plain(query.getOrDefault("l", ""));
			List<String[]> found = cities.stream().filter(city -> plain(city[1]).equals(wanted)).collect(Collectors.toList());
			if (found.isEmpty() && !wanted.isEmpty()) {
				found = cities.stream().filter(city -> plain(city[1]).contains(wanted)).collect(Collectors.toList());
			}
			if (found.size() == 1) {
				return cityPage(found.get(0));
			}
			StringBuilder html = new StringBuilder("<html><body><h1>Buscar: " + escape(query.getOrDefault("l", "")) + "</h1>\n<div id=\"search-results\"><ul>\n");
			for (String[] city : found) {
				html.append(String.format("<li><a href=\"/%s\"><strong>%s</strong> (%s)</a></li>\n", city[0], city[1], city[2]));
			}
			return text("text/html", html.append("</ul></div>\n</body></html>\n").toString());
		}
		for (String[] city : cities) {
			if (path.equals("/" + city[0])) {
				return "por_hora".equals(query.get("v")) ? hourly(city) : cityPage(city);
			}
		}
		return null;
	}

	/**
	 * City pages carry only a heading with the name and province and the link to the hourly view,
	 * far less than the weather site's own pages.
	 */
	private static Answer cityPage(String[] city) {
		return text("text/html", String.format("<html><body><h1>El tiempo en %s (%s)</h1>\n<p><a href=\"/%s?v=por_hora\">Por horas</a></p>\n</body></html>\n",
				city[1], city[2], city[0]));
	}

	/** Three days (today, tomorrow, then the weekday) of the hourly rows. */
	private static Answer hourly(String[] city) throws IOException {
		Map<String, String> titles = new HashMap<>();
		for (String[] sky : table("tiempo/cielos.txt")) {
			titles.put(sky[0], sky[1]);
		}
		StringBuilder html = new StringBuilder("<html><body><h1>" + city[1] + "</h1>\n");
		for (int day = 0; day < 3; day++) {
			// Day 2's heading is the Spanish weekday of today's date plus two, so it depends on
			// the clock of the machine running the tests.
			String name = day == 0 ? "Hoy" : day == 1 ? "Mañana" : WEEK[LocalDate.now().plusDays(day).getDayOfWeek().ordinal()];
			html.append("<h3>").append(name).append(":</h3>\n<table>\n<tr><th class=\"hour\">Hora</th><th>Cielo</th><th>Temp.</th>"
					+ "<th>Viento</th><th>Media</th><th>Máx.</th><th>Lluvia</th><th>Presión</th></tr>\n");
			for (String[] row : table("tiempo/horas.txt")) {
				// The temperature is the city's base value plus the row's offset plus the day
				// index: for example, a base of 20 and an offset of -3 give 17 today and 19 on day
				// 2.
				int temperature = Integer.parseInt(city[3]) + Integer.parseInt(row[2]) + day;
				html.append(String.format("<tr><td class=\"hour\">%s</td><td class=\"weather\"><img src=\"http://www.eltiempo.es/img/%s.png\" title=\"%s\"></td>"
						+ "<td class=\"temp\"><span>%d</span>°</td><td class=\"wind-direction\"><span class=\"wind-%d%s\">%6$s</span></td>"
						+ "<td class=\"wind-speed\">%s km/h</td><td class=\"wind-speed\">%s km/h</td><td class=\"precipitation\">%s mm</td>"
						+ "<td class=\"air-pressure\">%s hPa</td></tr>\n",
						row[0], row[1], titles.get(row[1]), temperature, DIRECTIONS.indexOf(row[3]) * 45, row[3], row[4], row[5], row[6], row[7]));
			}
			html.append("</table>\n");
		}
		return text("text/html", html.append("</body></html>\n").toString());
	}
}
