/*
 * Stand-in for the store's account and community servers: registration and login by phone + nickname, the SMS-code
 * phone claim (a plain sign-in stand-in: the code it "sends" is printed to its own log), profiles, comments and the
 * message list built from them, and DIY themes (createapk builds a small APK, iscreate reports it, diylist lists it).
 * Part of StandInServer; seeded from stubs/standin-data/community.json, everything posted is kept in memory.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static standin.StandInServer.FILE_HOST;
import static standin.StandInServer.add;
import static standin.StandInServer.esc;
import static standin.StandInServer.i;
import static standin.StandInServer.obj;
import static standin.StandInServer.s;

/**
 * Routes each named request in handle to a handler over three in-memory tables (users, DIY themes,
 * comments), and returns null for names it does not serve, or for "detail" on an unknown theme id,
 * so another handler can answer. The constructor registers itself as store.community, and the
 * Store is read for app data, resource previews, icon parts and the APK bytes it builds. New user
 * and theme ids continue after the largest seeded id, and every seeded theme is marked examined.
 * An account belongs to the device id ("un") that registered the phone, and a matching SMS code
 * moves it to the caller's device. A user's unread count is their message list size minus the
 * count stored the last time "unread" listed it; popularity is downloads plus 2 for each comment
 * others left on their themes.
 */
class Community {
	private final Store store;
	final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> diy = new LinkedHashMap<Integer, JsonObject>();
	final List<JsonObject> comments = new ArrayList<JsonObject>();
	/** Push messages: the app (of app.json) each offers to the devices (un) and users it names. */
	private final JsonArray pushes;
	/** phone -> SMS code last "sent" to it. */
	final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	private final Random random = new Random();
	private int nextUser = 1, nextDiy = 9001;

	Community(File dir, Store store) throws IOException {
		this.store = store;
		store.community = this;
		JsonObject data = StandInServer.readJson(dir, "community.json");
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			users.put(i(u, "id"), u);
			nextUser = Math.max(nextUser, i(u, "id") + 1);
		}
		for (JsonElement e : data.getAsJsonArray("diythemes")) {
			JsonObject d = e.getAsJsonObject();
			d.addProperty("examine", 1);
			diy.put(i(d, "id"), d);
			nextDiy = Math.max(nextDiy, i(d, "id") + 1);
		}
		for (JsonElement e : data.getAsJsonArray("comments")) {
			e.getAsJsonObject().addProperty("id", comments.size() + 1);
			comments.add(e.getAsJsonObject());
		}
		pushes = data.getAsJsonArray("pushes");
	}

	StandInServer.Reply handle(StandInServer.Req req) throws IOException {
		String n = req.name;
		JsonObject r;
		if ("register".equals(n)) {
			r = register(req.str("phone_number", ""), req.str("user_name", ""), req.str("un", ""));
		} else if ("islogin".equals(n)) {
			r = isLogin(req.str("phone_number"), req.str("un", ""));
		} else if ("check".equals(n)) {
			r = sendCode(req.str("phone_number", ""));
		} else if ("checkcode".equals(n)) {
			r = checkCode(req.str("phone_number", ""), req.str("sms_code", ""), req.str("un", ""));
		} else if ("personal".equals(n)) {
			JsonObject u = users.get(req.num("usid", 0));
			r = u == null ? userReply(1, "用户不存在", null) : userReply(0, "", u);
		} else if ("reviseinfo".equals(n)) {
			r = revise(req);
		} else if ("diylist".equals(n)) {
			r = StandInServer.page(diyThemes(req.num("userid", 0), false), req);
		} else if ("getlistbyusid".equals(n)) {
			r = StandInServer.page(diyThemes(req.num("usid", 0), true), req);
		} else if ("getdiylist".equals(n)) {
			r = StandInServer.page(diyThemes(0, true), req);
		} else if ("changestatus".equals(n) || "dontexamine".equals(n)) {
			r = setStatus(req.num("userid", 0), req.num("resourceId", 0), "dontexamine".equals(n) ? 0 : req.num("status", 0));
		} else if ("deleteTheme".equals(n)) {
			JsonObject d = diy.get(req.num("resourceId", 0));
			if (d == null || i(d, "usid") != req.num("user_id", 0)) {
				r = userReply(1, "主题不存在", null);
			} else {
				diy.remove(i(d, "id"));
				r = userReply(0, "已删除", null);
			}
		} else if ("createapk".equals(n)) {
			r = create(req);
		} else if ("iscreate".equals(n)) {
			JsonObject d = diy.get(req.num("package_id", 0));
			boolean made = d != null && i(d, "usid") == req.num("user_id", 0) && d.has("made");
			r = obj("id", req.num("package_id", 0), "user_id", req.num("user_id", 0), "is_success", made,
					"down_url", made ? packageUrl(d) : "");
		} else if ("diyranking".equals(n)) {
			r = ranking(req.num("diy_user", 0));
		} else if ("comment".equals(n)) {
			r = comment(req);
		} else if ("getcomment".equals(n)) {
			r = StandInServer.page(commentsOf(req.num("resourceId", 0)), req);
		} else if ("unread".equals(n)) {
			r = messages(req);
		} else if ("detail".equals(n) && diy.containsKey(req.num("resourceId", 0))) {
			r = detail(diy.get(req.num("resourceId", 0)));
		} else {
			return null;
		}
		return StandInServer.Reply.json(r);
	}

	// ------------------------------------------------------------------ users

	JsonObject byPhone(String phone) {
		for (JsonObject u : users.values()) {
			if (s(u, "phone_number").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	String iconUrl(JsonObject u) {
		return u.has("icon") ? FILE_HOST + "/files/upload/" + s(u, "icon") : Store.img("u" + i(u, "id"), 96, 96, "png");
	}

	JsonObject userJson(JsonObject u) {
		int unread = messageList(i(u, "id")).size() - i(u, "read");
		return obj("id", i(u, "id"), "name", s(u, "name"), "phone_number", s(u, "phone_number"), "icon_url", iconUrl(u),
				"background_url", u.has("background") ? FILE_HOST + "/files/upload/" + s(u, "background")
						: Store.img("u" + i(u, "id") + "bg", 480, 270, "jpg"),
				"signature", s(u, "signature"), "user_sex", i(u, "user_sex"), "new_comment_count", Math.max(0, unread));
	}

	/** UserInfoResourceList: error code, message, user, plus the app-wide extras the start reads (module, ggmode, share). */
	JsonObject userReply(int error, String msg, JsonObject u) {
		JsonObject m = store.app.getAsJsonObject("module");
		return obj("error", error, "err_sg", msg, "userInfoResource", u == null ? null : userJson(u), "ggmode",
				s(store.app, "ggmode"), "showwallpaperShareUrl", s(store.app, "share"), "module",
				obj("title", s(m, "title"), "url", s(m, "url"), "stat_url", s(m, "stat_url"), "icon",
						Store.img(s(m, "icon"), 48, 48, "png"), "icon_current", Store.img(s(m, "icon_current"), 48, 48, "png")));
	}

	JsonObject register(String phone, String name, String un) {
		if (!phone.matches("\\d{11}")) {
			return userReply(3, "手机号格式不对", null);
		}
		if (name.trim().length() == 0) {
			return userReply(4, "请输入昵称", null);
		}
		JsonObject u = byPhone(phone);
		if (u != null && !s(u, "un").equals(un)) {
			return userReply(1, "此手机号已被注册", null);
		}
		if (u == null) {
			u = obj("id", nextUser++, "phone_number", phone, "un", un, "user_sex", 0, "signature", "");
			users.put(i(u, "id"), u);
		}
		u.addProperty("name", name.trim());
		StandInServer.log("registered user " + i(u, "id") + " " + name + " " + phone);
		return userReply(0, "注册成功", u);
	}

	/**
	 * Known when this device registered (or claimed) the phone; without a phone, the device's last account. With the
	 * push message (msg: the app's title and download) of a push that names this device or its user.
	 */
	JsonObject isLogin(String phone, String un) {
		JsonObject found = null;
		for (JsonObject u : users.values()) {
			if (s(u, "un").equals(un) && (phone == null || phone.length() == 0 || s(u, "phone_number").equals(phone))) {
				found = u;
			}
		}
		JsonObject r = found == null ? userReply(2, "未登录", null) : userReply(0, "", found);
		for (JsonElement e : pushes) {
			JsonObject p = e.getAsJsonObject();
			if (p.getAsJsonArray("devices").contains(new JsonPrimitive(un))
					|| found != null && p.getAsJsonArray("users").contains(new JsonPrimitive(i(found, "id")))) {
				JsonObject app = store.apps.get(i(p, "app"));
				r.add("msg", obj("icon_title", s(app, "resourceName"), "down_url",
						FILE_HOST + "/files/apk/" + s(app, "packageName") + ".apk"));
			}
		}
		return r;
	}

	JsonObject sendCode(String phone) {
		if (byPhone(phone) == null) {
			return userReply(1, "该手机号尚未注册", null);
		}
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(phone, code);
		StandInServer.log("SMS code for " + phone + ": " + code);
		return userReply(0, "验证码已发送", null);
	}

	JsonObject checkCode(String phone, String code, String un) {
		JsonObject u = byPhone(phone);
		if (u == null || !code.equals(smsCodes.get(phone))) {
			return userReply(1, "验证码错误", null);
		}
		smsCodes.remove(phone);
		u.addProperty("un", un);
		return userReply(0, "手机号已追回", u);
	}

	JsonObject revise(StandInServer.Req req) {
		JsonObject u = users.get(req.num("user_id", 0));
		if (u == null) {
			return userReply(1, "用户不存在", null);
		}
		if (req.str("user_name", "").trim().length() > 0) {
			u.addProperty("name", req.str("user_name").trim());
		}
		if (req.str("signature") != null) {
			u.addProperty("signature", req.str("signature"));
		}
		u.addProperty("user_sex", req.num("user_sex", i(u, "user_sex")));
		String icon = upload("u" + i(u, "id") + "_icon", req.str("user_head_portrait"));
		if (icon != null) {
			u.addProperty("icon", icon);
		}
		String bg = upload("u" + i(u, "id") + "_background", req.str("user_background"));
		if (bg != null) {
			u.addProperty("background", bg);
		}
		return userReply(0, "修改成功", u);
	}

	/** Keeps a posted base64 picture as /files/upload/<name>-<n>.jpg; null when nothing usable was posted. */
	String upload(String name, String base64) {
		if (base64 == null || base64.length() < 8 || base64.startsWith("http")) {
			return null;
		}
		try {
			byte[] data = Base64.getMimeDecoder().decode(base64);
			String file = name + "-" + System.nanoTime() % 100000 + ".jpg";
			store.putFile(file, data);
			return file;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	void author(JsonObject o, int userId) {
		JsonObject u = users.get(userId);
		if (u != null) {
			StandInServer.put(o, "user_id", userId);
			StandInServer.put(o, "authorName", s(u, "name"));
			StandInServer.put(o, "author_icon", iconUrl(u));
			StandInServer.put(o, "author_sex", i(u, "user_sex"));
			StandInServer.put(o, "author_signature", s(u, "signature"));
		}
	}

	// ------------------------------------------------------------------ DIY themes

	String preview(JsonObject d) {
		return d.has("image") ? FILE_HOST + "/files/upload/" + s(d, "image") : Store.img("w" + i(d, "wallpaper_id"), 480, 854, "jpg");
	}

	String packageName(JsonObject d) {
		return "com.jalvaza.diytheme.t" + i(d, "id");
	}

	String packageUrl(JsonObject d) {
		return FILE_HOST + "/files/apk/" + packageName(d) + ".apk";
	}

	JsonObject diyThemeJson(JsonObject d) {
		return obj("id", i(d, "id"), "usid", i(d, "usid"), "status", i(d, "status"), "examine", i(d, "examine"),
				"resourceName", s(d, "resourceName"), "preview_0", preview(d), "create_at", s(d, "create_at"),
				"downNum", i(d, "downNum"), "packageUrl", packageUrl(d), "diy_recourse", 1);
	}

	JsonObject diyResourceJson(JsonObject d) {
		JsonArray pics = new JsonArray();
		pics.add(preview(d));
		JsonObject icons = store.partById(i(d, "ico_id"));
		if (icons != null) {
			pics.add(Store.img("p" + i(icons, "id"), 96, 96, "png"));
		}
		JsonObject o = obj("resourceId", i(d, "id"), "resourceName", s(d, "resourceName"), "packageName", packageName(d),
				"downloadUrl", packageUrl(d), "pic", preview(d), "iconUrl", preview(d), "price", "0.00", "classOne", Store.THEME,
				"type", 1, "description", s(d, "description"), "downs", String.valueOf(i(d, "downNum")),
				"fileSize", String.valueOf(store.apk(packageName(d), s(d, "resourceName")).length), "updateAt", s(d, "create_at"),
				"multiplePic", pics, "gifUrl", "", "videoUrl", "");
		author(o, i(d, "usid"));
		return o;
	}

	/** One user's DIY themes (all, or only the published ones), newest first; usid 0 = everybody's published ones. */
	JsonArray diyThemes(int usid, boolean publishedOnly) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject d : diy.values()) {
			if ((usid == 0 || i(d, "usid") == usid) && (!publishedOnly || i(d, "status") == 1)) {
				l.add(d);
			}
		}
		Store.sort(l, "id");
		JsonArray a = new JsonArray();
		for (JsonObject d : l) {
			a.add(diyThemeJson(d));
		}
		return a;
	}

	JsonObject setStatus(int userId, int id, int status) {
		JsonObject d = diy.get(id);
		if (d == null || i(d, "usid") != userId) {
			return userReply(1, "主题不存在", null);
		}
		d.addProperty("status", status);
		return userReply(0, status == 1 ? "已公开" : "已下架", null);
	}

	JsonObject create(StandInServer.Req req) {
		JsonObject u = users.get(req.num("diy_usid", 0));
		String title = req.str("title", "").trim();
		if (u == null || title.length() == 0) {
			return obj("id", 0, "is_success", false, "error", 1, "msg", u == null ? "请先登录" : "请输入主题名称");
		}
		int id = nextDiy++;
		JsonObject d = obj("id", id, "usid", i(u, "id"), "resourceName", title, "wallpaper_id", req.num("wallpaper_id", 0),
				"ico_id", req.num("ico_id", 0), "yp_id", req.num("yp_id", 0), "description", req.str("description", ""),
				"status", req.num("isshare", 0) == 1 ? 1 : 0, "examine", 1, "selfie", req.num("selfie", 0),
				"create_at", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "downNum", 0);
		String image = upload("diy" + id, req.str("wallpaper_url"));
		if (image != null) {
			d.addProperty("image", image);
		}
		diy.put(id, d);
		store.apk(packageName(d), title);
		d.addProperty("made", true);
		StandInServer.log("DIY theme " + id + " \"" + title + "\" made for user " + i(u, "id"));
		return obj("id", id, "user_id", i(u, "id"), "name", title, "is_success", false, "img_url", preview(d),
				"down_url", packageUrl(d));
	}

	JsonObject detail(JsonObject d) {
		JsonArray same = new JsonArray();
		for (JsonObject o : diy.values()) {
			if (o != d && i(o, "usid") == i(d, "usid") && i(o, "status") == 1) {
				same.add(diyResourceJson(o));
			}
		}
		return obj("resourceDetail", diyResourceJson(d), "list", same, "postAdList", new JsonArray(), "total", same.size());
	}

	JsonArray searchDiy(String key) {
		JsonArray a = new JsonArray();
		for (JsonObject d : diy.values()) {
			if (i(d, "status") == 1 && Store.matches(key, s(d, "resourceName") + " " + s(d, "description"))) {
				a.add(diyResourceJson(d));
			}
		}
		return a;
	}

	void countDownload(int id) {
		if (diy.containsKey(id)) {
			add(diy.get(id), "downNum", 1);
		}
	}

	/** Achievements: theme count, downloads, popularity (downloads + 2 per comment received), place among all users. */
	JsonObject ranking(int userId) {
		JsonObject u = users.get(userId);
		if (u == null) {
			return obj("themeCount", 0, "ranking", 0, "rankMsg", "");
		}
		int[] mine = achievements(userId);
		int place = 1;
		for (JsonObject other : users.values()) {
			if (i(other, "id") != userId && achievements(i(other, "id"))[2] > mine[2]) {
				place++;
			}
		}
		JsonArray pics = new JsonArray();
		for (JsonObject d : diy.values()) {
			if (i(d, "usid") == userId && pics.size() < 2) {
				pics.add(preview(d));
			}
		}
		String level = mine[2] >= 100 ? "金牌设计师" : mine[2] >= 30 ? "银牌设计师" : mine[2] >= 1 ? "铜牌设计师" : "新手设计师";
		return obj("resourceId", userId, "resourceName", s(u, "name"), "authorName", s(u, "name"), "author_icon", iconUrl(u),
				"themeCount", mine[0], "themedowns", String.valueOf(mine[1]), "popularity", String.valueOf(mine[2]),
				"ranking", place, "rankMsg", level, "multiplePic", pics);
	}

	int[] achievements(int userId) {
		int count = 0, downs = 0, received = 0;
		for (JsonObject d : diy.values()) {
			if (i(d, "usid") == userId) {
				count++;
				downs += i(d, "downNum");
			}
		}
		for (JsonObject c : comments) {
			if (i(c, "diy_usid") == userId && i(c, "uid") != userId) {
				received++;
			}
		}
		return new int[] {count, downs, downs + 2 * received};
	}

	StandInServer.Reply diySite() {
		StringBuilder sb = new StringBuilder("<ul>");
		for (JsonObject d : diy.values()) {
			if (i(d, "status") == 1) {
				sb.append("<li><img src=\"").append(preview(d)).append("\" width=\"60\"><a href=\"").append(packageUrl(d))
						.append("\">").append(esc(s(d, "resourceName"))).append("</a></li>");
			}
		}
		return StandInServer.Reply.html("DIY主题", sb.append("</ul>").toString());
	}

	// ------------------------------------------------------------------ comments and messages

	JsonObject comment(StandInServer.Req req) {
		JsonObject u = users.get(req.num("uid", 0));
		String text = req.str("context", "").trim();
		if (u == null) {
			return obj("error", 1, "msg", "请先登录");
		}
		if (text.length() == 0) {
			return obj("error", 2, "msg", "评论内容不能为空");
		}
		JsonObject c = obj("id", comments.size() + 1, "resourceId", req.num("resourceId", 0), "uid", i(u, "id"),
				"star", req.num("star", 0), "context", text, "reply_user_id", req.num("reply_user_id", 0),
				"comment_type", req.num("comment_type", 0), "diy_usid", req.num("diy_usid", 0), "diy_type", req.num("diy_type", 0),
				"createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		comments.add(c);
		return obj("error", 0, "msg", "ok", "total", commentsOf(i(c, "resourceId")).size());
	}

	/** A comment as getcomment lists it: diy_usid is its writer (the app's Comment.diy_usid); the stored one is its receiver. */
	JsonObject commentJson(JsonObject c) {
		JsonObject u = users.get(i(c, "uid"));
		JsonObject to = users.get(i(c, "reply_user_id"));
		return obj("id", i(c, "id"), "uid", i(c, "uid"), "userName", u == null ? "" : s(u, "name"), "icon_url",
				u == null ? "" : iconUrl(u), "usersex", u == null ? 0 : i(u, "user_sex"), "message", s(c, "context"),
				"createTime", s(c, "createTime"), "star", i(c, "star"), "diy_usid", i(c, "uid"),
				"reply_user_id", String.valueOf(i(c, "reply_user_id")), "reply_user_name", to == null ? "" : s(to, "name"),
				"reply_user_sex", to == null ? 0 : i(to, "user_sex"), "comment_type", i(c, "comment_type"));
	}

	JsonArray commentsOf(int resourceId) {
		JsonArray a = new JsonArray();
		for (int k = comments.size() - 1; k >= 0; k--) {
			if (i(comments.get(k), "resourceId") == resourceId) {
				a.add(commentJson(comments.get(k)));
			}
		}
		return a;
	}

	/** Comments on the user's DIY themes and replies to the user, by others, newest first. */
	List<JsonObject> messageList(int usid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (int k = comments.size() - 1; k >= 0; k--) {
			JsonObject c = comments.get(k);
			if ((i(c, "diy_usid") == usid || i(c, "reply_user_id") == usid) && i(c, "uid") != usid) {
				l.add(c);
			}
		}
		return l;
	}

	JsonObject messages(StandInServer.Req req) {
		int usid = req.num("usid", 0);
		JsonArray all = new JsonArray();
		for (JsonObject c : messageList(usid)) {
			JsonObject from = users.get(i(c, "uid"));
			JsonObject d = diy.get(i(c, "resourceId"));
			JsonObject r = store.resources.get(i(c, "resourceId"));
			String preview = d != null ? preview(d) : r != null ? Store.img("r" + i(r, "resourceId"), 240, 400, "jpg") : "";
			all.add(obj("user_id", i(c, "uid"), "user_name", from == null ? "" : s(from, "name"), "user_icon",
					from == null ? "" : iconUrl(from), "message", s(c, "context"), "time", s(c, "createTime"),
					"resourceId", i(c, "resourceId"), "type", i(c, "comment_type"), "resource_preview", preview,
					"diy_recourse", i(c, "diy_type")));
		}
		JsonObject u = users.get(usid);
		if (u != null) {
			u.addProperty("read", all.size());
		}
		return StandInServer.page(all, req);
	}
}
