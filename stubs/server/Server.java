/*
 * Stand-in for the app's own server, which can't be had. It listens on 127.0.0.1:80 (http) and
 * 127.0.0.1:443 (https) for every host the app names (stubs/server/hosts maps them here), keeps
 * its state in memory, seeded from stubs/server/seed.json, and answers each endpoint the app
 * posts to in the envelope the app parses: {"code","type","message","content"} where content is
 * the JSON text of the payload. It also serves the images it hands out and every uploaded file.
 * Started by stubs/server/start.sh, stopped by stubs/server/stop.sh; logs to target/server/server.log.
 *
 * Usage: java Server <seed.json> <keystore.jks>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public class Server {

	/** Host put into every image URL the server hands out. */
	static final String IMG_HOST = "http://client.service.example";

	interface H {
		Object run(Req r) throws Exception;
	}

	/** An error answer: code other than "200", type "1" (toast) or "-1" (dialog). */
	static class Fail extends RuntimeException {
		final String code, type;

		Fail(String code, String type, String msg) {
			super(msg);
			this.code = code;
			this.type = type;
		}
	}

	static Fail toast(String msg) {
		return new Fail("400", "1", msg);
	}

	static Fail dialog(String msg) {
		return new Fail("400", "-1", msg);
	}

	static final Map<String, H> ROUTES = new HashMap<>();
	static final Random RND = new Random();

	// state
	static Map<String, Object> config;
	static List<Map<String, Object>> cities, users, friends, bars, kinds, goods, carts, orders, games,
			comments, albums, notes;
	static final List<Map<String, Object>> suggests = new ArrayList<>();
	static final Map<String, Integer> sessions = new HashMap<>();
	static final Map<String, Map<String, Object>> codes = new HashMap<>();
	static final Map<String, byte[]> files = new HashMap<>();
	static int uploadSeq = 0;

	public static void main(String[] args) throws Exception {
		Map<String, Object> seed = (Map<String, Object>) Json.parse(
				new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
		resolveTimes(seed);
		config = (Map<String, Object>) seed.get("config");
		cities = table(seed, "cities");
		users = table(seed, "users");
		friends = table(seed, "friends");
		bars = table(seed, "bars");
		kinds = table(seed, "kinds");
		goods = table(seed, "goods");
		carts = table(seed, "carts");
		orders = table(seed, "orders");
		games = table(seed, "games");
		comments = table(seed, "comments");
		albums = table(seed, "albums");
		notes = table(seed, "notifications");

		Accounts.routes();
		Bars.routes();
		Shop.routes();
		Social.routes();

		InetAddress lo = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
		http.createContext("/", Server::handle);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();

		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(args[1])) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		https.createContext("/", Server::handle);
		https.setExecutor(Executors.newFixedThreadPool(4));
		https.start();
		log("server up: " + ROUTES.size() + " endpoints, http 80, https 443");
	}

	static synchronized void log(String s) {
		System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + s);
		System.out.flush();
	}

	// ---------------------------------------------------------------- HTTP

	static final Pattern FILE_PATH = Pattern.compile("(?:^|/)(img|upload|page|download)/([A-Za-z0-9_.-]+)$");

	static void handle(HttpExchange ex) {
		try {
			// the raw request target: "//user/init" would parse as a URI with authority "user"
			String path = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceFirst("[?#].*", "")
					.replaceAll("/+", "/").replaceAll("^/|/$", "");
			Matcher fm = FILE_PATH.matcher(path);
			if (fm.find()) {
				serveFile(ex, fm.group(1), fm.group(2));
				return;
			}
			Req r = new Req(ex, path);
			String key = null;
			for (String k : ROUTES.keySet()) {
				if ((path.equals(k) || path.endsWith("/" + k)) && (key == null || k.length() > key.length())) {
					key = k;
				}
			}
			Map<String, Object> env = new LinkedHashMap<>();
			int status = 200;
			if (key == null) {
				status = 404;
				env.put("code", "404");
				env.put("type", "1");
				env.put("message", "接口不存在: " + path);
				env.put("content", "{}");
			} else {
				try {
					Object content;
					synchronized (Server.class) {
						content = ROUTES.get(key).run(r);
					}
					env.put("code", "200");
					env.put("type", "0");
					env.put("message", r.msg);
					env.put("content", Json.write(content == null ? new LinkedHashMap<>() : content));
				} catch (Fail f) {
					env.put("code", f.code);
					env.put("type", f.type);
					env.put("message", f.getMessage());
					env.put("content", "{}");
				}
			}
			String body = Json.write(env);
			log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + "/" + path + " "
					+ r.p + (r.files.isEmpty() ? "" : " files=" + r.fileNames) + " -> " + cut(body));
			send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			log("ERROR " + ex.getRequestURI() + " " + t);
			t.printStackTrace(System.out);
			String body = Json.write(m("code", "500", "type", "1", "message", "服务器错误: " + t, "content", "{}"));
			try {
				send(ex, 500, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	static String cut(String s) {
		return s.length() > 600 ? s.substring(0, 600) + "..." : s;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static void serveFile(HttpExchange ex, String dir, String name) throws Exception {
		ex.getRequestBody().readAllBytes();
		byte[] data;
		String type = "image/png";
		synchronized (Server.class) {
			data = files.get(dir + "/" + name);
		}
		if (data == null && dir.equals("img") && name.endsWith(".png")) {
			data = placeholder(name.substring(0, name.length() - 4));
		} else if (dir.equals("page")) {
			data = recommendPage();
			type = "text/html; charset=utf-8";
		} else if (dir.equals("download")) {
			data = "I_Bar apk stand-in".getBytes(StandardCharsets.UTF_8);
			type = "application/vnd.android.package-archive";
		}
		if (data == null) {
			log("GET " + dir + "/" + name + " -> 404");
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) type = "image/jpeg";
		log("GET " + dir + "/" + name + " -> " + data.length + " bytes");
		send(ex, 200, type, data);
	}

	/** A small solid-colour PNG, the colour taken from the name. */
	static byte[] placeholder(String name) throws Exception {
		BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f));
		g.fillRect(0, 0, 160, 160);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static byte[] recommendPage() {
		return ("<html><head><meta charset=\"utf-8\"><title>推荐应用</title></head><body><h3>推荐应用</h3>"
				+ "<p>暂无推荐</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** Stores the uploaded file of form field "filename"; returns its URL, or null when none was sent. */
	static String saveUpload(Req r, String prefix) throws Exception {
		byte[] data = r.files.get("filename");
		if (data == null || data.length == 0) return null;
		String fn = r.fileNames.get("filename");
		String ext = fn != null && fn.lastIndexOf('.') > 0 ? fn.substring(fn.lastIndexOf('.') + 1).toLowerCase() : "jpg";
		if (!ext.matches("[a-z0-9]{1,5}")) ext = "jpg";
		String base = prefix + "_" + (++uploadSeq);
		files.put("upload/" + base + "." + ext, data);
		byte[] small = data;
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src != null) {
				BufferedImage t = new BufferedImage(208, 208, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = t.createGraphics();
				g.drawImage(src, 0, 0, 208, 208, null);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(t, ext.equals("png") ? "png" : "jpg", out);
				small = out.toByteArray();
			}
		} catch (Exception e) {
			log("thumbnail failed: " + e);
		}
		files.put("upload/" + base + "_208x208." + ext, small);
		return IMG_HOST + "/upload/" + base + "." + ext;
	}

	/** The 208x208 variant of an image URL handed out by this server. */
	static String thumb(String url) {
		if (url.isEmpty()) return "";
		int dot = url.lastIndexOf('.');
		return url.substring(0, dot) + "_208x208" + url.substring(dot);
	}

	// ---------------------------------------------------------------- requests

	static class Req {
		final String path;
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		final HttpExchange ex;
		String msg = "操作成功";

		Req(HttpExchange ex, String path) throws Exception {
			this.ex = ex;
			this.path = path;
			byte[] body = ex.getRequestBody().readAllBytes();
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) form(q);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
				Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
				if (bm.find()) multipart(body, bm.group(1));
			} else {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void form(String s) {
			for (String kv : s.split("&")) {
				if (kv.isEmpty()) continue;
				int eq = kv.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
				String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
				p.put(k, v);
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				start += 2; // CRLF
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headEnd < 0) break;
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int next = indexOf(body, delim, headEnd + 4);
				if (next < 0) break;
				int end = next - 2; // CRLF before the delimiter
				byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4));
				Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				if (nm.find()) {
					String name = nm.group(1);
					if (fm.find()) {
						files.put(name, data);
						fileNames.put(name, fm.group(1));
					} else {
						p.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer:
			for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) {
					if (a[i + j] != b[j]) continue outer;
				}
				return i;
			}
			return -1;
		}

		/** The param, or null when absent, empty or "null". */
		String s(String k) {
			String v = p.get(k);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}

		String s(String k, String def) {
			String v = s(k);
			return v == null ? def : v;
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (Exception e) {
				return def;
			}
		}

		/** The user whose client_id was sent, or null. */
		Map<String, Object> user() {
			String cid = s("client_id");
			Integer id = cid == null ? null : sessions.get(cid);
			return id == null ? null : byId(users, id);
		}

		Map<String, Object> login() {
			Map<String, Object> u = user();
			if (u == null) throw new Fail("401", "-1", "请先登录");
			return u;
		}
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static List<Map<String, Object>> table(Map<String, Object> seed, String k) {
		Object t = seed.get(k);
		return t == null ? new ArrayList<>() : (List<Map<String, Object>>) t;
	}

	static int I(Map<String, Object> row, String k) {
		Object v = row.get(k);
		return v == null ? 0 : ((Number) v).intValue();
	}

	static double D(Map<String, Object> row, String k) {
		Object v = row.get(k);
		return v == null ? 0 : ((Number) v).doubleValue();
	}

	static String S(Map<String, Object> row, String k) {
		Object v = row.get(k);
		return v == null ? "" : v.toString();
	}

	/** A list of ints in a row, created when missing. */
	static List<Object> L(Map<String, Object> row, String k) {
		Object v = row.get(k);
		if (v == null) {
			v = new ArrayList<>();
			row.put(k, v);
		}
		return (List<Object>) v;
	}

	static boolean has(Map<String, Object> row, String k, int id) {
		for (Object o : L(row, k)) if (((Number) o).intValue() == id) return true;
		return false;
	}

	static void remove(Map<String, Object> row, String k, int id) {
		L(row, k).removeIf(o -> ((Number) o).intValue() == id);
	}

	static Map<String, Object> byId(List<Map<String, Object>> t, int id) {
		for (Map<String, Object> row : t) if (I(row, "id") == id) return row;
		return null;
	}

	static int nextId(List<Map<String, Object>> t) {
		int max = 0;
		for (Map<String, Object> row : t) max = Math.max(max, I(row, "id"));
		return max + 1;
	}

	static String img(String name) {
		if (name == null || name.isEmpty()) return "";
		if (name.startsWith("http")) return name;
		return IMG_HOST + "/img/" + name + ".png";
	}

	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	/** Parses "yyyy-MM-dd HH:mm[:ss]"; null when it isn't one. */
	static Date time(String s) {
		for (String f : new String[] { TIME, "yyyy-MM-dd HH:mm" }) {
			try {
				SimpleDateFormat df = new SimpleDateFormat(f);
				df.setLenient(false);
				return df.parse(s.trim());
			} catch (Exception ignored) {
			}
		}
		return null;
	}

	static final Pattern REL = Pattern.compile("([+-])(\\d+)d (\\d\\d):(\\d\\d)");
	static final Pattern REL_HOURS = Pattern.compile("([+-])(\\d+)h");

	/** Seed times written "+2d 21:00" / "-1d 09:30" become dates relative to today, "-1h" relative to now. */
	static void resolveTimes(Object o) {
		if (o instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				Object v = e.getValue();
				if (v instanceof String) {
					Matcher rm = REL.matcher((String) v);
					if (rm.matches()) {
						Calendar c = Calendar.getInstance();
						c.add(Calendar.DAY_OF_MONTH, (rm.group(1).equals("-") ? -1 : 1) * Integer.parseInt(rm.group(2)));
						c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(rm.group(3)));
						c.set(Calendar.MINUTE, Integer.parseInt(rm.group(4)));
						c.set(Calendar.SECOND, 0);
						e.setValue(new SimpleDateFormat(TIME).format(c.getTime()));
					}
					Matcher hm = REL_HOURS.matcher((String) v);
					if (hm.matches()) {
						Calendar c = Calendar.getInstance();
						c.add(Calendar.HOUR_OF_DAY, (hm.group(1).equals("-") ? -1 : 1) * Integer.parseInt(hm.group(2)));
						e.setValue(new SimpleDateFormat(TIME).format(c.getTime()));
					}
				} else {
					resolveTimes(v);
				}
			}
		} else if (o instanceof List) {
			for (Object v : (List<Object>) o) resolveTimes(v);
		}
	}

	static int totalPage(int n, int size) {
		return size <= 0 ? 1 : (n + size - 1) / size;
	}

	static <T> List<T> page(List<T> all, int page, int size) {
		if (size <= 0) size = 10;
		if (page < 1) page = 1;
		int from = (page - 1) * size;
		if (from >= all.size()) return new ArrayList<>();
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** Distance in metres between two points. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	static String distanceText(double m) {
		return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
	}

	/** Adds a notification for a user. kind "general" (message list) or "invite" (game invitations). */
	static void notify(int userId, String kind, int bizType, int bizId, String bizImg, int fromUser, String content) {
		notes.add(m("id", nextId(notes), "user_id", userId, "kind", kind, "biz_type", bizType, "biz_id", bizId,
				"biz_img_url", bizImg, "from_user_id", fromUser, "content", content, "create_time", now(), "status", 0));
	}
}
