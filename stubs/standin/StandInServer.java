/*
 * Stand-in for the app's servers (every host under .example that the store, the lock module and the content SDK name).
 * One HTTP server on the loopback interface; the JVM's http.proxyHost/http.proxyPort point at it, so the app's requests
 * arrive unchanged in proxy form ("POST http://api.themehub.example/wallpaper/default/index?name=hometop ...") and are
 * answered from the data files in stubs/standin-data and from what was posted before (kept in memory).
 *
 * Start alone, from the project's root: java -cp target/classes:<gson jar> standin.StandInServer [port]
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StandInServer implements HttpHandler {

	/** Host under which the server hands out its own files (images, APKs); any app host would do. */
	public static final String FILE_HOST = "http://api.themehub.example";

	private static StandInServer running;

	private final HttpServer http;
	final Store store;
	final Community community;
	final Quwen quwen;

	private StandInServer(int port, File dataDir) throws IOException {
		store = new Store(dataDir);
		community = new Community(dataDir, store);
		quwen = new Quwen(dataDir, store);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
		http.createContext("/", this);
		http.start();
	}

	/** Starts the server on an ephemeral port (once per class loader) and points the JVM's HTTP proxy at it. */
	public static synchronized int start() throws IOException {
		return start(0);
	}

	public static synchronized int start(int port) throws IOException {
		if (running == null) {
			running = new StandInServer(port, new File("stubs/standin-data"));
		}
		int p = running.http.getAddress().getPort();
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(p));
		System.setProperty("standin.port", String.valueOf(p));
		return p;
	}

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stand-in server: http proxy on " + InetAddress.getLoopbackAddress().getHostAddress() + " port " + port);
		System.out.println("run the app with -Dhttp.proxyHost=" + InetAddress.getLoopbackAddress().getHostAddress() + " -Dhttp.proxyPort=" + port);
		Thread.currentThread().join();
	}

	static void log(String s) {
		System.out.println("[standin] " + s);
	}

	// ------------------------------------------------------------------ requests

	/** One request: host, path, query parameters and the posted JSON (or form) body. */
	static class Req {
		String method, host, path, name, family, rawBody;
		Map<String, String> query = new HashMap<String, String>();
		JsonObject body = new JsonObject();

		String str(String key) {
			JsonElement e = body.get(key);
			if (e != null && !e.isJsonNull()) {
				return e.getAsString();
			}
			return query.get(key);
		}

		String str(String key, String def) {
			String s = str(key);
			return s == null ? def : s;
		}

		int num(String key, int def) {
			String s = str(key);
			if (s == null || s.trim().length() == 0) {
				return def;
			}
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** 1-based page from curPage or page. */
		int page() {
			return Math.max(1, num("curPage", num("page", 1)));
		}

		/** page size from offsetCount or count. */
		int size() {
			int n = num("offsetCount", num("count", 16));
			return n <= 0 ? 16 : n;
		}
	}

	static class Reply {
		int status = 200;
		String type;
		byte[] data;

		Reply(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}

		static Reply json(JsonElement e) {
			return new Reply("application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply html(String title, String body) {
			String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
					+ title + "</h1>" + body + "</body></html>";
			return new Reply("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Reply notFound(String what) {
			Reply r = new Reply("text/plain; charset=utf-8", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
			r.status = 404;
			return r;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Reply reply;
		Req req = null;
		try {
			req = parse(ex);
			reply = dispatch(req);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply("text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
			reply.status = 500;
		}
		if (reply == null) {
			reply = Reply.notFound(req == null ? "?" : req.host + req.path + " name=" + req.name);
		}
		log(ex.getRequestMethod() + " " + (req == null ? ex.getRequestURI() : req.host + req.path
				+ (req.name != null ? " name=" + req.name : "")) + " -> " + reply.status);
		ex.getResponseHeaders().set("Content-Type", reply.type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.data.length));
			ex.sendResponseHeaders(reply.status, -1);
		} else {
			ex.sendResponseHeaders(reply.status, reply.data.length == 0 ? -1 : reply.data.length);
			OutputStream os = ex.getResponseBody();
			os.write(reply.data);
			os.close();
		}
		ex.close();
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		req.method = ex.getRequestMethod();
		URI uri = ex.getRequestURI();
		req.host = uri.getHost();
		if (req.host == null) {
			String h = ex.getRequestHeaders().getFirst("Host");
			req.host = h == null ? "" : h.replaceAll(":\\d+$", "");
		}
		req.path = uri.getRawPath() == null ? "/" : decode(uri.getRawPath());
		parseForm(uri.getRawQuery(), req.query, false);
		req.rawBody = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		String b = req.rawBody.trim();
		if (b.startsWith("{")) {
			try {
				req.body = JsonParser.parseString(b).getAsJsonObject();
			} catch (Exception e) {
				log("unreadable JSON body: " + b);
			}
		} else if (b.length() > 0) {
			Map<String, String> form = new HashMap<String, String>();
			parseForm(b, form, true);
			for (Map.Entry<String, String> f : form.entrySet()) {
				req.body.addProperty(f.getKey(), f.getValue());
			}
		}
		// /wallpaper/default/index?name=x, /themes/default/index?name=x, /dh3g/..., /launcher/...; else the last segment
		String[] seg = req.path.split("/");
		req.family = seg.length > 1 ? seg[1] : "";
		if (req.path.endsWith("/index") && req.query.containsKey("name")) {
			req.name = req.query.get("name");
		} else {
			req.name = seg.length > 0 ? seg[seg.length - 1] : "";
		}
		return req;
	}

	private Reply dispatch(Req req) throws Exception {
		if (req.path.startsWith("/files/")) {
			return store.file(req.path.substring("/files/".length()));
		}
		if (req.host.startsWith("static.media.")) {
			// the content SDK prefixes its relative picture paths with http://static.media.example/
			return store.file("img" + req.path);
		}
		Reply r;
		synchronized (this) {
			r = quwen.handle(req);
			if (r == null) {
				r = community.handle(req);
			}
			if (r == null) {
				r = store.handle(req);
			}
		}
		return r;
	}

	// ------------------------------------------------------------------ helpers shared by the families

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static void put(JsonObject o, String k, Object v) {
		if (v == null) {
			o.add(k, com.google.gson.JsonNull.INSTANCE);
		} else if (v instanceof JsonElement) {
			o.add(k, (JsonElement) v);
		} else if (v instanceof Number) {
			o.addProperty(k, (Number) v);
		} else if (v instanceof Boolean) {
			o.addProperty(k, (Boolean) v);
		} else {
			o.addProperty(k, v.toString());
		}
	}

	/** {"list":[page items],"total":n} from a whole list. */
	static JsonObject page(JsonArray all, Req req) {
		return page(all, req.page(), req.size());
	}

	static JsonObject page(JsonArray all, int page, int size) {
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
			out.add(all.get(i));
		}
		return obj("list", out, "total", all.size());
	}

	static JsonObject readJson(File dir, String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int i(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() || e.getAsString().length() == 0 ? 0 : (int) e.getAsDouble();
	}

	static void add(JsonObject o, String k, int delta) {
		o.addProperty(k, i(o, k) + delta);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Query strings keep a literal '+' (the app writes "imei=..+&version"); form bodies mean a space by it. */
	private static void parseForm(String raw, Map<String, String> into, boolean plusIsSpace) {
		if (raw == null) {
			return;
		}
		for (String p : raw.split("&")) {
			if (p.length() == 0) {
				continue;
			}
			int eq = p.indexOf('=');
			String k = eq < 0 ? p : p.substring(0, eq);
			String v = eq < 0 ? "" : p.substring(eq + 1);
			into.put(decode(k), plusIsSpace ? decode(v.replace('+', ' ')) : decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bout.write(buf, 0, n);
		}
		return bout.toByteArray();
	}
}
