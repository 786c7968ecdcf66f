/*
 * Stand-in for the store's catalogue servers (wallpapers, themes, live wallpapers, topics, rankings, search, statistics,
 * update/guide/ads, the discover list and web pages, the lock module's wallpaper, class and weather feeds) and for the
 * file hosts behind the URLs it hands out (blank images generated in code, small APK files).
 * Part of StandInServer; answers from stubs/standin-data/{wallpapers,themes,app}.json and the counters kept here.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static standin.StandInServer.FILE_HOST;
import static standin.StandInServer.add;
import static standin.StandInServer.esc;
import static standin.StandInServer.i;
import static standin.StandInServer.obj;
import static standin.StandInServer.s;

class Store {
	static final int THEME = 50054, LIVE = 50096;

	final JsonObject wp, th, app;
	/** id -> wallpaper / theme or live wallpaper / ad app record (counters are changed in place). */
	final Map<Integer, JsonObject> wallpapers = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> resources = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> apps = new LinkedHashMap<Integer, JsonObject>();
	/** search word -> times searched (seeded from the data's keyword list). */
	final Map<String, Integer> keywords = new LinkedHashMap<String, Integer>();
	final List<JsonObject> feedback = new ArrayList<JsonObject>();
	final Map<String, Integer> stats = new HashMap<String, Integer>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	Community community;

	Store(File dir) throws IOException {
		wp = StandInServer.readJson(dir, "wallpapers.json");
		th = StandInServer.readJson(dir, "themes.json");
		app = StandInServer.readJson(dir, "app.json");
		for (JsonElement e : wp.getAsJsonArray("wallpapers")) {
			JsonObject w = e.getAsJsonObject();
			w.addProperty("classId", mainClassOf(i(w, "sub")));
			wallpapers.put(i(w, "id"), w);
		}
		for (JsonElement e : th.getAsJsonArray("resources")) {
			resources.put(i(e.getAsJsonObject(), "resourceId"), e.getAsJsonObject());
		}
		for (JsonElement e : app.getAsJsonArray("apps")) {
			apps.put(i(e.getAsJsonObject(), "resourceId"), e.getAsJsonObject());
		}
		JsonArray kw = wp.getAsJsonArray("keywords");
		for (int k = 0; k < kw.size(); k++) {
			keywords.put(kw.get(k).getAsString(), kw.size() - k);
		}
	}

	StandInServer.Reply handle(StandInServer.Req req) throws IOException {
		String host = req.host;
		if (host.startsWith("m.sharewall.")) {
			return sharePage(req);
		}
		if (host.startsWith("m.diy-wallpaper.")) {
			return community.diySite();
		}
		if (host.startsWith("m.discover.")) {
			return discoverPage(req.name);
		}
		if (req.path.startsWith("/themes/download/")) {
			return apkFor(s(th.getAsJsonObject("launcher"), "packageName"), s(th.getAsJsonObject("launcher"), "name"));
		}
		if (req.path.startsWith("/store/zhuti/down/id/")) {
			JsonObject r = resources.get(Integer.parseInt(req.name));
			return r == null ? null : apkFor(s(r, "packageName"), s(r, "resourceName"));
		}
		if (req.path.startsWith("/store/feedback/")) {
			return feedbackPage(req);
		}
		boolean themes = "themes".equals(req.family);
		String n = req.name;
		if ("getClass".equals(n) || "getLockClass".equals(n)) {
			return json(obj("list", classesJson()));
		} else if ("getlist".equals(n)) {
			return json(StandInServer.page(wallpaperList(wallpapers.values(), "recommend".equals(req.str("type")) ? "love" : "date"), req));
		} else if ("getlistbyclass".equals(n)) {
			return json(StandInServer.page(byClass(req), req));
		} else if ("search".equals(n) && !themes) {
			return json(StandInServer.page(searchWallpapers(req.str("s", "")), req));
		} else if ("search".equals(n)) {
			return json(StandInServer.page(searchResources(req.num("classId", THEME), req.str("key", "")), req));
		} else if ("getword".equals(n)) {
			return json(keywordsJson(req.num("count", 10)));
		} else if ("statin".equals(n)) {
			count(req.num("id", 0), 1);
			return ok();
		} else if ("statlove".equals(n) || "addpraise".equals(n)) {
			JsonObject w = wallpapers.get(req.num("wallpaper", req.num("id", 0)));
			if (w == null) {
				return json(obj("success", 0));
			}
			add(w, "love", 1);
			return json(obj("success", 1, "love", i(w, "love")));
		} else if ("sharestat".equals(n) || "adappdown".equals(n) || "install".equals(n) || "active".equals(n)
				|| "modulestat".equals(n)) {
			String key = n + ":" + req.str("download_id", req.str("un", ""));
			stats.put(key, stats.containsKey(key) ? stats.get(key) + 1 : 1);
			return json(obj("success", 1, "count", stats.get(key)));
		} else if ("hometop".equals(n)) {
			return json(homeTop(req.num("class_id", 1)));
		} else if ("special".equals(n)) {
			return json(StandInServer.page(topics(1), req));
		} else if ("specialinfo".equals(n)) {
			return json(StandInServer.page(topicItems(req.num("id", req.num("resourceId", 0))), req));
		} else if ("specia".equals(n)) {
			return json(StandInServer.page(topics(req.num("class", 5) == 9 ? 2 : 3), req));
		} else if ("speciainfo".equals(n)) {
			JsonArray items = topicItems(req.num("resourceId", req.num("id", 0)));
			JsonObject topic = StandInServer.page(items, req.page(), req.body.has("offsetCount") ? req.size() : Math.max(1, items.size()));
			topic.add("subList", topic.remove("list")); // the topic screens read a topic's resources from subList
			return json(topic);
		} else if ("ranking".equals(n)) {
			return json(StandInServer.page(ranking(req.num("class_id", 1), req.str("type", "total")), req));
		} else if ("themeslist".equals(n)) {
			return json(StandInServer.page(themesList(req), req));
		} else if ("subclass".equals(n)) {
			return json(obj("list", subclasses(req.num("classId", THEME))));
		} else if ("detail".equals(n) && resources.containsKey(req.num("resourceId", 0))) {
			return json(detail(resources.get(req.num("resourceId", 0))));
		} else if ("update".equals(n)) {
			return json(update());
		} else if ("guide".equals(n)) {
			return json(guide());
		} else if ("homead".equals(n) || "xbzguide".equals(n) || "zminstall".equals(n) || "activelist".equals(n)) {
			return json(obj("list", appsJson("xbzguide".equals(n) ? "guide" : "homead".equals(n) ? "homead" : null)));
		} else if ("feedback".equals(n)) {
			return json(addFeedback(req));
		} else if ("wallpaperlist".equals(n) || "dailysummary".equals(n)) {
			return json(StandInServer.page(wallpaperList(wallpapers.values(), "date"), req));
		} else if ("icolist".equals(n) || "yplist".equals(n)) {
			return json(StandInServer.page(parts(n, req.str("type", "new")), req));
		} else if ("decorateclass".equals(n)) {
			JsonArray list = new JsonArray();
			list.add(obj("id", 0, "class_name", "推荐"));
			list.addAll(app.getAsJsonArray("decorateClasses"));
			return json(obj("list", list));
		} else if ("decoratelist".equals(n)) {
			return json(StandInServer.page(decorations(req.num("class_id", 0), req.num("is_recommend", 0)), req));
		} else if ("discover".equals(n)) {
			return json(discover());
		} else if ("tinkle".equals(n)) {
			return discoverPage("");
		} else if ("share".equals(n)) {
			return sharePage(req);
		} else if ("randomlocknew".equals(n)) {
			return json(lockWallpapers(req.str("classid", ""), req.num("randomCount", 0)));
		} else if ("weather".equals(n)) {
			JsonObject weather = weather(req.str("city_id", "0"));
			return weather == null ? StandInServer.Reply.notFound("city_id " + req.str("city_id", "0")) : json(weather);
		}
		return null;
	}

	// ------------------------------------------------------------------ wallpapers

	int mainClassOf(int sub) {
		for (JsonElement c : wp.getAsJsonArray("classes")) {
			for (JsonElement sc : c.getAsJsonObject().getAsJsonArray("sub")) {
				if (i(sc.getAsJsonObject(), "id") == sub) {
					return i(c.getAsJsonObject(), "classId");
				}
			}
		}
		return 0;
	}

	JsonObject classJson(JsonObject c) {
		int id = i(c, "classId");
		return obj("classId", String.valueOf(id), "className", s(c, "className"), "picUrl", img("c" + id, 160, 160, "jpg"),
				"subClass", c.getAsJsonArray("sub").deepCopy());
	}

	JsonArray classesJson() {
		JsonArray a = new JsonArray();
		for (JsonElement c : wp.getAsJsonArray("classes")) {
			a.add(classJson(c.getAsJsonObject()));
		}
		return a;
	}

	JsonObject wallpaperJson(JsonObject w) {
		int id = i(w, "id");
		String thumb = img("w" + id, 120, 213, "jpg");
		String full = img("w" + id, 480, 854, "jpg");
		JsonArray pics = new JsonArray();
		pics.add(full);
		return obj("id", id, "resourceId", id, "name", s(w, "name"), "info", s(w, "tags"), "description", s(w, "tags"),
				"img_url", thumb, "ico_url", img("w" + id, 60, 107, "jpg"), "down_url", full, "iconUrl", thumb,
				"downs", i(w, "downs"), "love", i(w, "love"), "type", 1, "classId", i(w, "classId"), "class_two_id", i(w, "sub"),
				"user_id", 0, "multiplePic", pics, "updateAt", s(w, "date"));
	}

	/** Wallpapers sorted by a counter (or "date", newest first), as reply items. */
	JsonArray wallpaperList(Iterable<JsonObject> ws, final String key) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject w : ws) {
			l.add(w);
		}
		sort(l, key);
		JsonArray a = new JsonArray();
		for (JsonObject w : l) {
			a.add(wallpaperJson(w));
		}
		return a;
	}

	static void sort(List<JsonObject> l, final String key) {
		Collections.sort(l, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				if ("date".equals(key) || "create_time".equals(key)) {
					return s(b, key).compareTo(s(a, key));
				}
				return i(b, key) - i(a, key);
			}
		});
	}

	JsonArray byClass(StandInServer.Req req) {
		int main = req.num("classId", 0), sub = req.num("class_two_id", 0);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject w : wallpapers.values()) {
			if ((main != 0 && i(w, "classId") == main) || (main != 0 && i(w, "sub") == main) || (sub != 0 && i(w, "sub") == sub)) {
				l.add(w);
			}
		}
		return wallpaperList(l, "downs".equals(req.str("fileType")) ? "downs" : "date");
	}

	JsonArray searchWallpapers(String key) {
		noteSearch(key);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject w : wallpapers.values()) {
			if (matches(key, s(w, "name") + " " + s(w, "tags") + " " + className(i(w, "sub")))) {
				l.add(w);
			}
		}
		return wallpaperList(l, "downs");
	}

	static boolean matches(String key, String text) {
		key = key.trim();
		if (key.length() == 0) {
			return false;
		}
		for (String k : key.split("\\s+")) {
			if (!text.contains(k)) {
				return false;
			}
		}
		return true;
	}

	void noteSearch(String key) {
		key = key.trim();
		if (key.length() > 0) {
			keywords.put(key, keywords.containsKey(key) ? keywords.get(key) + 1 : 1);
		}
	}

	JsonObject keywordsJson(int count) {
		List<Map.Entry<String, Integer>> l = new ArrayList<Map.Entry<String, Integer>>(keywords.entrySet());
		Collections.sort(l, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
				return b.getValue() - a.getValue();
			}
		});
		JsonArray a = new JsonArray();
		for (int k = 0; k < l.size() && k < count; k++) {
			a.add(obj("name", l.get(k).getKey(), "count", l.get(k).getValue()));
		}
		return obj("list", a, "total", a.size());
	}

	String className(int id) {
		for (JsonElement c : wp.getAsJsonArray("classes")) {
			if (i(c.getAsJsonObject(), "classId") == id) {
				return s(c.getAsJsonObject(), "className");
			}
			for (JsonElement sc : c.getAsJsonObject().getAsJsonArray("sub")) {
				if (i(sc.getAsJsonObject(), "id") == id) {
					return s(sc.getAsJsonObject(), "class_name");
				}
			}
		}
		for (JsonElement c : th.getAsJsonArray("classes")) {
			if (i(c.getAsJsonObject(), "classId") == id) {
				return s(c.getAsJsonObject(), "className");
			}
			for (JsonElement sc : c.getAsJsonObject().getAsJsonArray("sub")) {
				if (i(sc.getAsJsonObject(), "classId") == id) {
					return s(sc.getAsJsonObject(), "className");
				}
			}
		}
		return "";
	}

	/** A download of any resource (statin paperdown / app download) counts for today, this week and in total. */
	void count(int id, int delta) {
		JsonObject o = wallpapers.containsKey(id) ? wallpapers.get(id) : resources.get(id);
		if (o != null) {
			add(o, "downs", delta);
			add(o, "week", delta);
			add(o, "day", delta);
		} else if (community != null) {
			community.countDownload(id);
		}
	}

	// ------------------------------------------------------------------ themes and live wallpapers

	JsonObject resourceJson(JsonObject r) {
		int id = i(r, "resourceId");
		boolean live = i(r, "classOne") == LIVE;
		JsonArray pics = new JsonArray();
		for (int k = 1; k <= 3; k++) {
			pics.add(img("r" + id + "s" + k, 240, 400, "jpg"));
		}
		JsonObject o = obj("resourceId", id, "resourceName", s(r, "resourceName"), "packageName", s(r, "packageName"),
				"downloadUrl", FILE_HOST + "/files/apk/" + s(r, "packageName") + ".apk", "pic", img("r" + id, 240, 400, "jpg"),
				"iconUrl", img("r" + id + "i", 96, 96, "png"), "price", s(r, "price"), "classOne", i(r, "classOne"),
				"classTwo", i(r, "classTwo"), "className", className(i(r, "classTwo")), "type", 0,
				"description", s(r, "description"), "downs", String.valueOf(i(r, "downs")),
				"fileSize", String.valueOf(apk(s(r, "packageName"), s(r, "resourceName")).length), "updateAt", s(r, "date"),
				"gifUrl", live ? FILE_HOST + "/files/gif/r" + id + ".gif" : "", "videoUrl", "", "multiplePic", pics);
		if (community != null) {
			community.author(o, i(r, "author"));
		}
		return o;
	}

	JsonArray resourceList(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject r : l) {
			a.add(resourceJson(r));
		}
		return a;
	}

	JsonArray themesList(StandInServer.Req req) {
		int classOne = req.num("classOne", THEME);
		String classTwo = req.str("classTwo", "");
		int payType = req.num("payType", 0);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject r : resources.values()) {
			if (i(r, "classOne") == classOne && (classTwo.length() == 0 || classTwo.equals(String.valueOf(i(r, "classTwo"))))
					&& (payType == 0 || (payType == 1) == "0.00".equals(s(r, "price")))) {
				l.add(r);
			}
		}
		String order = req.str("order", "new");
		sort(l, "new".equals(order) ? "date" : "recommend".equals(order) ? "rec" : "downs");
		return resourceList(l);
	}

	JsonArray subclasses(int classId) {
		JsonArray a = new JsonArray();
		for (JsonElement c : th.getAsJsonArray("classes")) {
			if (i(c.getAsJsonObject(), "classId") == classId) {
				for (JsonElement sc : c.getAsJsonObject().getAsJsonArray("sub")) {
					String id = s(sc.getAsJsonObject(), "classId");
					a.add(obj("classId", id, "className", s(sc.getAsJsonObject(), "className"), "picUrl", img("c" + id, 160, 160, "jpg")));
				}
			}
		}
		return a;
	}

	JsonArray searchResources(int classId, String key) {
		noteSearch(key);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject r : resources.values()) {
			if (i(r, "classOne") == classId
					&& matches(key, s(r, "resourceName") + " " + s(r, "description") + " " + className(i(r, "classTwo")))) {
				l.add(r);
			}
		}
		sort(l, "downs");
		JsonArray a = resourceList(l);
		if (classId == THEME && community != null) {
			a.addAll(community.searchDiy(key));
		}
		return a;
	}

	JsonObject detail(JsonObject r) {
		List<JsonObject> like = new ArrayList<JsonObject>();
		for (JsonObject o : resources.values()) {
			if (o != r && i(o, "classTwo") == i(r, "classTwo")) {
				like.add(o);
			}
		}
		for (JsonObject o : resources.values()) {
			if (o != r && !like.contains(o) && i(o, "classOne") == i(r, "classOne")) {
				like.add(o);
			}
		}
		return obj("resourceDetail", resourceJson(r), "list", resourceList(like.subList(0, Math.min(4, like.size()))),
				"postAdList", appsJson("homead"), "total", like.size());
	}

	/** ranking: class_id 1 wallpapers, 2 live wallpapers, 3 themes; type date / week / total. */
	JsonArray ranking(int classId, String type) {
		String key = "date".equals(type) ? "day" : "week".equals(type) ? "week" : "downs";
		if (classId == 1) {
			return wallpaperList(wallpapers.values(), key);
		}
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject r : resources.values()) {
			if (i(r, "classOne") == (classId == 2 ? LIVE : THEME)) {
				l.add(r);
			}
		}
		sort(l, key);
		return resourceList(l);
	}

	// ------------------------------------------------------------------ topics: kind 1 wallpapers, 2 live wallpapers, 3 themes

	List<JsonObject> topicRecords(int kind) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : (kind == 1 ? wp : th).getAsJsonArray("topics")) {
			JsonObject t = e.getAsJsonObject();
			if (kind == 1 || i(t, "class") == (kind == 2 ? 9 : 5)) {
				l.add(t);
			}
		}
		return l;
	}

	JsonObject topicJson(JsonObject t, int kind) {
		int id = i(t, "id");
		String pic = img("t" + id, 320, 160, "jpg");
		return obj("id", id, "resourceId", id, "name", s(t, "name"), "description", s(t, "description"), "info",
				s(t, "description"), "img_url", pic, "ico_url", pic, "iconUrl", pic, "pic", pic, "type", kind,
				"themeCount", t.getAsJsonArray("items").size());
	}

	JsonArray topics(int kind) {
		JsonArray a = new JsonArray();
		for (JsonObject t : topicRecords(kind)) {
			a.add(topicJson(t, kind));
		}
		return a;
	}

	JsonArray topicItems(int id) {
		for (int kind = 1; kind <= 3; kind++) {
			for (JsonObject t : topicRecords(kind)) {
				if (i(t, "id") == id) {
					JsonArray a = new JsonArray();
					for (JsonElement item : t.getAsJsonArray("items")) {
						int rid = item.getAsInt();
						if (kind == 1 && wallpapers.containsKey(rid)) {
							a.add(wallpaperJson(wallpapers.get(rid)));
						} else if (kind != 1 && resources.containsKey(rid)) {
							a.add(resourceJson(resources.get(rid)));
						}
					}
					return a;
				}
			}
		}
		return new JsonArray();
	}

	/** hometop: class_id 1 wallpapers (daily hot + hot category + topic), 2 live wallpapers, 3 themes (topics). */
	JsonObject homeTop(int classId) {
		if (classId == 1) {
			JsonArray hot = wallpaperList(wallpapers.values(), "day");
			JsonArray top = new JsonArray();
			for (int k = 0; k < 4 && k < hot.size(); k++) {
				top.add(hot.get(k));
			}
			JsonObject hotClass = null;
			for (JsonElement c : wp.getAsJsonArray("classes")) {
				if (i(c.getAsJsonObject(), "classId") == i(wp, "hotClass")) {
					hotClass = classJson(c.getAsJsonObject());
				}
			}
			return obj("homeTop", top, "special", topicJson(topicRecords(1).get(0), 1), "hometopsubclass", hotClass);
		}
		int kind = classId == 2 ? 2 : 3;
		JsonArray t = topics(kind);
		return obj("homeTop", t, "special", t.size() > 1 ? t.get(1) : t.get(0));
	}

	// ------------------------------------------------------------------ app-wide: update, guide, ads, feedback, discover

	JsonObject update() {
		JsonObject u = app.getAsJsonObject("update");
		return obj("code", s(u, "code"), "version", s(u, "version"), "description", s(u, "description"),
				"downloadUrl", FILE_HOST + "/files/apk/" + s(u, "packageName") + "_" + s(u, "version") + ".apk");
	}

	/** The guide wallpaper of the day: the wallpapers take turns by day of the year. */
	JsonObject guide() {
		List<JsonObject> l = new ArrayList<JsonObject>(wallpapers.values());
		return wallpaperJson(l.get(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % l.size()));
	}

	JsonArray appsJson(String flag) {
		JsonArray a = new JsonArray();
		for (JsonObject r : apps.values()) {
			if (flag != null && !r.get(flag).getAsBoolean()) {
				continue;
			}
			int id = i(r, "resourceId");
			String pkg = s(r, "packageName");
			a.add(obj("resourceId", id, "resourceName", s(r, "resourceName"), "packageName", pkg, "classOne", i(r, "classOne"),
					"description", s(r, "description"), "pic", img("a" + id, 320, 480, "jpg"), "iconUrl", img("a" + id + "i", 96, 96, "png"),
					"gifUrl", img(s(r, "banner"), 480, 100, "jpg"),
					"downloadUrl", pkg.length() > 0 ? FILE_HOST + "/files/apk/" + pkg + ".apk" : s(r, "url"), "price", "0.00",
					"downs", String.valueOf(stats.containsKey("adappdown:" + id) ? stats.get("adappdown:" + id) : 0)));
		}
		return a;
	}

	JsonObject addFeedback(StandInServer.Req req) {
		String text = req.str("context", "").trim();
		if (text.length() == 0) {
			return obj("msg", "empty", "error", 1);
		}
		JsonObject f = obj("context", text, "qq", req.str("qq", ""), "age", req.num("age", 0), "sex", req.num("sex", 0),
				"machine", req.str("machine", ""), "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		feedback.add(f);
		StandInServer.log("feedback #" + feedback.size() + ": " + text);
		return obj("msg", "ok", "error", 0, "total", feedback.size());
	}

	StandInServer.Reply feedbackPage(StandInServer.Req req) {
		if ("POST".equals(req.method)) {
			addFeedback(req);
		}
		StringBuilder sb = new StringBuilder("<form method=\"post\"><textarea name=\"context\"></textarea>"
				+ "<input name=\"qq\"><button type=\"submit\">提交</button></form><ul>");
		for (JsonObject f : feedback) {
			sb.append("<li>").append(esc(s(f, "time"))).append(" ").append(esc(s(f, "context"))).append("</li>");
		}
		return StandInServer.Reply.html("意见反馈", sb.append("</ul>").toString());
	}

	JsonArray discover() {
		JsonArray a = new JsonArray();
		for (JsonElement e : app.getAsJsonArray("discover")) {
			JsonObject d = e.getAsJsonObject();
			a.add(obj("title", s(d, "title"), "url", "http://m.discover.example/" + s(d, "path"), "icon",
					img("d" + s(d, "path"), 96, 96, "png")));
		}
		return a;
	}

	StandInServer.Reply discoverPage(String path) {
		StringBuilder sb = new StringBuilder("<ul>");
		String title = "发现";
		for (JsonElement e : app.getAsJsonArray("discover")) {
			JsonObject d = e.getAsJsonObject();
			if (s(d, "path").equals(path)) {
				title = s(d, "title");
			}
			sb.append("<li><a href=\"http://m.discover.example/").append(s(d, "path")).append("\">").append(esc(s(d, "title")))
					.append("</a></li>");
		}
		for (JsonObject r : apps.values()) {
			if (s(r, "packageName").length() > 0) {
				sb.append("<li><a href=\"").append(FILE_HOST).append("/files/apk/").append(s(r, "packageName")).append(".apk\">")
						.append(esc(s(r, "resourceName"))).append("</a></li>");
			}
		}
		return StandInServer.Reply.html(title, sb.append("</ul>").toString());
	}

	/** m.sharewall.example/d?id= (wallpaper), /t?id= (theme), or the app's share page. */
	StandInServer.Reply sharePage(StandInServer.Req req) {
		int id = req.num("id", 0);
		if (wallpapers.containsKey(id)) {
			JsonObject w = wallpaperJson(wallpapers.get(id));
			return StandInServer.Reply.html(s(w, "name"), "<img src=\"" + s(w, "down_url") + "\">");
		}
		if (resources.containsKey(id)) {
			JsonObject r = resourceJson(resources.get(id));
			return StandInServer.Reply.html(s(r, "resourceName"), "<img src=\"" + s(r, "pic") + "\"><a href=\""
					+ s(r, "downloadUrl") + "\">下载</a>");
		}
		return StandInServer.Reply.html("秀壁纸", "<a href=\"" + FILE_HOST + "/files/apk/com.jalvaza.picturestore.apk\">下载秀壁纸</a>");
	}

	// ------------------------------------------------------------------ DIY parts (icon sets, sounds, decorations)

	JsonArray parts(String list, String type) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : app.getAsJsonArray(list)) {
			l.add(e.getAsJsonObject());
		}
		sort(l, "hot".equals(type) ? "downs" : "date");
		JsonArray a = new JsonArray();
		for (JsonObject p : l) {
			a.add(partJson(p));
		}
		return a;
	}

	JsonObject partJson(JsonObject p) {
		int id = i(p, "id");
		JsonArray pics = new JsonArray();
		for (int k = 1; k <= 4; k++) {
			pics.add(img("p" + id + "s" + k, 72, 72, "png"));
		}
		String icon = img("p" + id, 96, 96, "png");
		return obj("id", id, "resourceId", id, "name", s(p, "name"), "img_url", icon, "ico_url", icon, "iconUrl", icon,
				"down_url", FILE_HOST + "/files/img/p" + id + "_256x256.png", "downs", i(p, "downs"), "multiplePic", pics,
				"type", i(p, "class_id"));
	}

	JsonArray decorations(int classId, int recommend) {
		JsonArray a = new JsonArray();
		for (JsonElement e : app.getAsJsonArray("decorations")) {
			JsonObject d = e.getAsJsonObject();
			if (recommend == 1 ? i(d, "recommend") == 1 : i(d, "class_id") == classId) {
				a.add(partJson(d));
			}
		}
		return a;
	}

	JsonObject partById(int id) {
		for (String list : new String[] {"icolist", "yplist", "decorations"}) {
			for (JsonElement e : app.getAsJsonArray(list)) {
				if (i(e.getAsJsonObject(), "id") == id) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ lock module: random wallpapers, weather

	/** JSON array of {id,name,class_id,big_pic,wp_offset} of the chosen classes, starting after the ones already shown. */
	JsonArray lockWallpapers(String classIds, int randomCount) {
		List<String> wanted = new ArrayList<String>();
		for (String c : classIds.split(",")) {
			if (c.trim().length() > 0) {
				wanted.add(c.trim());
			}
		}
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject w : wallpapers.values()) {
			if (wanted.isEmpty() || wanted.contains(String.valueOf(i(w, "classId")))) {
				l.add(w);
			}
		}
		JsonArray a = new JsonArray();
		for (int k = 0; k < l.size(); k++) {
			JsonObject w = l.get((k + Math.max(0, randomCount)) % l.size());
			a.add(obj("id", String.valueOf(i(w, "id")), "name", s(w, "name"), "class_id", String.valueOf(i(w, "classId")),
					"big_pic", img("w" + i(w, "id"), 480, 854, "jpg"), "wp_offset", "0"));
		}
		return a;
	}

	/**
	 * weather_info of the city (weather id as in the lock module's city list); "0", the app's "no city known", gets
	 * the server's own choice (the first city), which the app then names from its city list. Unknown ids: null.
	 */
	JsonObject weather(String cityId) {
		JsonArray cities = app.getAsJsonArray("weather");
		JsonObject c = "0".equals(cityId) ? cities.get(0).getAsJsonObject() : null;
		for (JsonElement e : cities) {
			if (s(e.getAsJsonObject(), "cityid").equals(cityId)) {
				c = e.getAsJsonObject();
			}
		}
		if (c == null) {
			return null;
		}
		return obj("weather_info", obj("city", s(c, "city"), "cityid", s(c, "cityid"), "cur_temp", s(c, "temp"),
				"cur_weather", s(c, "weather"), "cur_weather_pic", img("weather_" + s(c, "cityid"), 64, 64, "png")));
	}

	// ------------------------------------------------------------------ files: placeholder images, GIF, APKs, uploads

	static String img(String key, int w, int h, String ext) {
		return FILE_HOST + "/files/img/" + key + "_" + w + "x" + h + "." + ext;
	}

	void putFile(String name, byte[] data) {
		files.put("upload/" + name, data);
	}

	StandInServer.Reply file(String name) throws IOException {
		name = name.split("!")[0]; // a thumbnail suffix (!s4, !V9) names the same picture
		byte[] data = files.get(name);
		String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".gif") ? "image/gif" : "image/jpeg";
		if (data == null && name.matches("img/[\\w.-]+_\\d+x\\d+\\.(jpg|png)")) {
			String base = name.substring(4, name.lastIndexOf('.'));
			String[] wh = base.substring(base.lastIndexOf('_') + 1).split("x");
			data = image(base, Math.min(1080, Integer.parseInt(wh[0])), Math.min(1920, Integer.parseInt(wh[1])),
					name.endsWith(".png") ? "png" : "jpg");
		} else if (data == null && name.matches("gif/[\\w.-]+\\.gif")) {
			data = image(name, 64, 64, "gif");
		} else if (data == null && name.startsWith("apk/") && name.endsWith(".apk")) {
			String pkg = name.substring(4, name.length() - 4);
			data = apk(pkg, labelOf(pkg));
		}
		if (data == null) {
			return StandInServer.Reply.notFound(name);
		}
		synchronized (files) {
			files.put(name, data);
		}
		return new StandInServer.Reply(type, data);
	}

	/** A blank picture of a pale colour picked from the key. */
	static byte[] image(String key, int w, int h, String format) throws IOException {
		int hash = key.hashCode();
		Color c = new Color(190 + (hash & 0x3f), 190 + ((hash >> 6) & 0x3f), 190 + ((hash >> 12) & 0x3f));
		BufferedImage im = new BufferedImage(w, h, "png".equals(format) ? BufferedImage.TYPE_INT_ARGB
				: "gif".equals(format) ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = im.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ImageIO.write(im, format, bout);
		return bout.toByteArray();
	}

	String labelOf(String pkg) {
		for (JsonObject r : resources.values()) {
			if (s(r, "packageName").equals(pkg)) {
				return s(r, "resourceName");
			}
		}
		for (JsonObject r : apps.values()) {
			if (s(r, "packageName").equals(pkg)) {
				return s(r, "resourceName");
			}
		}
		return pkg;
	}

	StandInServer.Reply apkFor(String pkg, String label) throws IOException {
		return new StandInServer.Reply("application/vnd.android.package-archive", apk(pkg, label));
	}

	/** A small APK the package manager reads: a zip holding a binary AndroidManifest.xml (package, label) and a classes.dex. */
	byte[] apk(String pkg, String label) {
		synchronized (files) {
			byte[] cached = files.get("apk/" + pkg + ".apk");
			if (cached != null) {
				return cached;
			}
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			ZipOutputStream zip = new ZipOutputStream(bout);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(manifest(pkg, label));
			zip.closeEntry();
			// Unlike a real store download, this APK's classes.dex is only an eight-byte header
			// with no code, and the zip gets no signature entries. Android will not install an APK
			// that has no signature.
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(new byte[] {'d', 'e', 'x', '\n', '0', '3', '5', 0});
			zip.closeEntry();
			zip.close();
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		byte[] data = bout.toByteArray();
		synchronized (files) {
			files.put("apk/" + pkg + ".apk", data);
		}
		return data;
	}

	/**
	 * {@code <manifest package=pkg android:versionCode="1" android:versionName="1.0"><application android:label=label/></manifest>}
	 * in Android's binary XML, as aapt writes it: a UTF-16 string pool, the android attributes' resource ids, the tree.
	 */
	static byte[] manifest(String pkg, String label) {
		String[] pool = {"versionCode", "versionName", "label", "android", "http://schemas.android.com/apk/res/android", "package",
				"manifest", "application", pkg, "1.0", label};
		java.nio.ByteBuffer strings = java.nio.ByteBuffer.allocate(4096).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		int[] offsets = new int[pool.length];
		for (int k = 0; k < pool.length; k++) {
			offsets[k] = strings.position();
			strings.putShort((short) pool[k].length());
			for (char c : pool[k].toCharArray()) {
				strings.putChar(c);
			}
			strings.putShort((short) 0);
		}
		int stringsSize = (strings.position() + 3) & ~3;
		int poolSize = 28 + 4 * pool.length + stringsSize;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(8 + poolSize + 20 + 24 + 96 + 56 + 24 + 24 + 24)
				.order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 0x0003).putShort((short) 8).putInt(b.capacity());
		b.putShort((short) 0x0001).putShort((short) 28).putInt(poolSize).putInt(pool.length).putInt(0).putInt(0)
				.putInt(28 + 4 * pool.length).putInt(0);
		for (int o : offsets) {
			b.putInt(o);
		}
		b.put(strings.array(), 0, stringsSize);
		b.putShort((short) 0x0180).putShort((short) 8).putInt(20).putInt(0x0101021b).putInt(0x0101021c).putInt(0x01010001);
		b.putShort((short) 0x0100).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(3).putInt(4);
		// <manifest>: versionCode (an int), versionName, package (attributes in resource id order, the plain one last)
		b.putShort((short) 0x0102).putShort((short) 16).putInt(96).putInt(1).putInt(-1).putInt(-1).putInt(6)
				.putShort((short) 20).putShort((short) 20).putShort((short) 3).putShort((short) 0).putShort((short) 0).putShort((short) 0);
		b.putInt(4).putInt(0).putInt(-1).putShort((short) 8).put((byte) 0).put((byte) 0x10).putInt(1);
		b.putInt(4).putInt(1).putInt(9).putShort((short) 8).put((byte) 0).put((byte) 0x03).putInt(9);
		b.putInt(-1).putInt(5).putInt(8).putShort((short) 8).put((byte) 0).put((byte) 0x03).putInt(8);
		b.putShort((short) 0x0102).putShort((short) 16).putInt(56).putInt(2).putInt(-1).putInt(-1).putInt(7)
				.putShort((short) 20).putShort((short) 20).putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 0);
		b.putInt(4).putInt(2).putInt(10).putShort((short) 8).put((byte) 0).put((byte) 0x03).putInt(10);
		b.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(2).putInt(-1).putInt(-1).putInt(7);
		b.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(3).putInt(-1).putInt(-1).putInt(6);
		b.putShort((short) 0x0101).putShort((short) 16).putInt(24).putInt(3).putInt(-1).putInt(3).putInt(4);
		return b.array();
	}

	static StandInServer.Reply json(JsonElement e) {
		return StandInServer.Reply.json(e);
	}

	static StandInServer.Reply ok() {
		return json(obj("success", 1));
	}
}
