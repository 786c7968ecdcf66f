/*
 * Stand-in for the content SDK's server (api.quwen.example, com.nordenex.quwensdk.api.ApiConstants.ApiPaths):
 * the category feed (INTEREST_BOUTIQUE_CHOICE), the user's category order (SUBMIT_CUSTOM_CATEGORIES), a moment's
 * detail and comments, two-option and multi-choice votes (counted, one vote per device), the partner apps
 * (APP_DOWNLOAD, per funnel type) and their show/click log (ALOG); the moments' share pages (m.quwen.example/moment/<id>), which link cards open. Replies use the SDK's envelope {"result":1,"msg":..,"data":..}.
 * Part of StandInServer; seeded from stubs/standin-data/quwen.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.FILE_HOST;
import static standin.StandInServer.add;
import static standin.StandInServer.i;
import static standin.StandInServer.obj;
import static standin.StandInServer.s;

class Quwen {
	static final int PAGE = 10;

	private final Store store;
	private final JsonObject data;
	final Map<Integer, JsonObject> moments = new LinkedHashMap<Integer, JsonObject>();
	final Map<Integer, JsonObject> users = new HashMap<Integer, JsonObject>();
	/** device (imei) -> its category order; "moment:device" -> its vote (1 agree, 2 disagree, or "id,id" options). */
	final Map<String, List<String>> customCategories = new HashMap<String, List<String>>();
	final Map<String, String> votes = new HashMap<String, String>();
	final Map<String, Integer> logs = new HashMap<String, Integer>();

	Quwen(File dir, Store store) throws IOException {
		this.store = store;
		data = StandInServer.readJson(dir, "quwen.json");
		for (JsonElement e : data.getAsJsonArray("moments")) {
			JsonObject m = e.getAsJsonObject();
			if (m.has("options")) {
				JsonArray counts = new JsonArray();
				for (int k = 0; k < m.getAsJsonArray("options").size(); k++) {
					counts.add(0);
				}
				m.add("option_counts", counts);
			}
			moments.put(i(m, "id"), m);
		}
		for (JsonElement e : data.getAsJsonArray("users")) {
			users.put(i(e.getAsJsonObject(), "user_id"), e.getAsJsonObject());
		}
	}

	StandInServer.Reply handle(StandInServer.Req req) {
		if (req.host.startsWith("m.quwen.") && req.path.matches("/moment/\\d+")) {
			JsonObject m = moments.get(Integer.parseInt(req.path.substring("/moment/".length())));
			return m == null ? null : StandInServer.Reply.html(s(m, "title"), "<p>" + s(m, "content") + "</p>");
		}
		if (!req.host.startsWith("api.quwen.")) {
			return null;
		}
		String device = req.str("imei", "");
		String p = req.path;
		JsonElement d;
		if (p.equals("/interest/boutique/choice")) {
			d = feed(req, device);
		} else if (p.equals("/interest/category/custom")) {
			List<String> order = new ArrayList<String>();
			for (String id : req.str("custom_category_ids", "").replaceAll("[\\[\\]\" ]", "").split(",")) {
				if (id.length() > 0) {
					order.add(id);
				}
			}
			customCategories.put(device, order);
			d = obj("custom_category_list", categories(device));
		} else if (p.equals("/dynamic/detail")) {
			JsonObject m = moments.get(req.num("id", req.num("moment_id", 0)));
			if (m == null) {
				return envelope(0, "动态不存在", null);
			}
			add(m, "view", 1);
			d = obj("list", detail(m, device));
		} else if (p.equals("/dynamic/comment/list")) {
			JsonArray all = comments(req.num("moment_id", 0));
			JsonObject page = StandInServer.page(all, req.page(), PAGE);
			d = obj("list", page.get("list"), "hasMore", req.page() * PAGE < all.size() ? 1 : 0);
		} else if (p.equals("/dynamic/vote")) {
			return vote(req.num("moment_id", 0), device, req.num("vote_option", 0));
		} else if (p.equals("/dynamic/vote/list")) {
			return voteList(req.num("moment_id", 0), device, req.str("list_vote_option", ""));
		} else if (p.equals("/app/download")) {
			return appDownload(req);
		} else if (p.equals("/alog")) {
			String key = req.str("type", "") + ":" + req.str("t", "") + ":" + req.str("is_installed", "");
			logs.put(key, logs.containsKey(key) ? logs.get(key) + 1 : 1);
			d = obj("count", logs.get(key));
		} else {
			return null;
		}
		return envelope(1, "ok", d);
	}

	static StandInServer.Reply envelope(int result, String msg, JsonElement d) {
		return StandInServer.Reply.json(obj("result", result, "msg", msg, "data", d));
	}

	// ------------------------------------------------------------------ feed

	JsonArray categories(String device) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("categories")) {
			all.add(e.getAsJsonObject());
		}
		List<String> order = customCategories.get(device);
		List<JsonObject> sorted = new ArrayList<JsonObject>();
		if (order != null) {
			for (String id : order) {
				for (JsonObject c : all) {
					if (s(c, "tag_class").equals(id)) {
						sorted.add(c);
					}
				}
			}
		}
		for (JsonObject c : all) {
			if (!sorted.contains(c)) {
				sorted.add(c);
			}
		}
		JsonArray a = new JsonArray();
		for (JsonObject c : sorted) {
			a.add(obj("tag_class", s(c, "tag_class"), "name", s(c, "name"), "sub_class_list", c.getAsJsonArray("sub").deepCopy()));
		}
		return a;
	}

	/** tag_class "1" = the editors' choice, "" = everything; sub_class narrows; 10 a page, newest first. */
	JsonObject feed(StandInServer.Req req, String device) {
		String tag = req.str("tag_class", ""), sub = req.str("sub_class", "");
		JsonArray all = new JsonArray();
		List<JsonObject> l = new ArrayList<JsonObject>(moments.values());
		Store.sort(l, "create_time");
		for (JsonObject m : l) {
			boolean inTag = tag.length() == 0 || ("1".equals(tag) ? i(m, "choice") == 1 : s(m, "tag_class").equals(tag));
			if (inTag && (sub.length() == 0 || s(m, "sub_class").equals(sub))) {
				all.add(moment(m, device));
			}
		}
		int page = req.page();
		JsonObject r = obj("list", StandInServer.page(all, page, PAGE).get("list"), "hasMore", page * PAGE < all.size() ? 1 : 0);
		if (req.num("from", 0) == 1 || page == 1) {
			r.add("custom_category_list", categories(device));
		}
		return r;
	}

	JsonObject moment(JsonObject m, String device) {
		int id = i(m, "id");
		JsonObject u = users.get(i(m, "user_id"));
		JsonArray paths = new JsonArray(), serial = new JsonArray();
		for (int k = 1; k <= i(m, "images"); k++) {
			String url = Store.img("q" + id + "m" + k, 320, 320, "jpg");
			paths.add(url);
			serial.add(obj("u", url, "cu", url, "s", 0, "pr", 1.0f, "x", "", "dur", ""));
		}
		JsonObject o = obj("id", id, "user_id", i(m, "user_id"), "user_nickname", s(u, "user_nickname"), "user_pic",
				Store.img("qu" + i(m, "user_id"), 96, 96, "png"), "sex", i(u, "sex"), "age", i(u, "age"),
				"create_time", s(m, "create_time"), "type", i(m, "type"), "view_type", i(m, "type"), "title", s(m, "title"),
				"content", s(m, "content"), "media_path", paths, "media_serial", serial,
				"cover_pic", paths.size() > 0 ? paths.get(0).getAsString() : "", "is_choice", i(m, "choice"),
				"share_url", "http://m.quwen.example/moment/" + id, "share_title", s(m, "title"), "share_content", s(m, "content"),
				"momentAddon", obj("praise_count", i(m, "praise"), "comment_count", comments(id).size(), "share_count",
						i(m, "share"), "view_count", i(m, "view")), "praiseList", new JsonArray(), "praiseDone", 0);
		if (m.has("vote")) {
			JsonObject v = m.getAsJsonObject("vote");
			String mine = votes.get(id + ":" + device);
			o.add("voteInfo", obj("vote_id", id, "vote_type", 1, "agree_count", i(v, "agree"), "disagree_count",
					i(v, "disagree"), "my_choice", mine == null ? 0 : Integer.parseInt(mine), "vote_status", mine == null ? 0 : 1));
		}
		if (m.has("options")) {
			JsonArray opts = new JsonArray(), chosen = new JsonArray();
			int total = 0;
			for (int k = 0; k < m.getAsJsonArray("options").size(); k++) {
				int n = m.getAsJsonArray("option_counts").get(k).getAsInt();
				total += n;
				opts.add(obj("id", id * 100 + k + 1, "moment_id", id, "option", m.getAsJsonArray("options").get(k).getAsString(),
						"option_count", n));
			}
			String mine = votes.get(id + ":" + device);
			if (mine != null) {
				for (String c : mine.split(",")) {
					chosen.add(c);
				}
			}
			o.add("listVoteInfo", obj("id", id, "moment_id", id, "maximum", i(m, "maximum"), "vote_count", i(m, "voters"),
					"voteDone", mine == null ? 0 : 1, "count", total, "chooseOptions", chosen, "listVoteOptions", opts));
		}
		if (m.has("links")) {
			o.add("linkInfo", m.getAsJsonArray("links").deepCopy());
		}
		if (m.has("long_text")) {
			o.add("longTextInfo", obj("long_text", s(m, "long_text"), "video_serial", serial));
		}
		return o;
	}

	JsonObject detail(JsonObject m, String device) {
		JsonObject o = moment(m, device);
		JsonArray c = comments(i(m, "id")), top = new JsonArray();
		for (int k = 0; k < c.size() && k < 3; k++) {
			top.add(c.get(k));
		}
		o.add("commentList", top);
		JsonArray rec = new JsonArray();
		for (JsonObject other : moments.values()) {
			if (other != m && s(other, "tag_class").equals(s(m, "tag_class")) && rec.size() < 3) {
				rec.add(obj("news_id", String.valueOf(i(other, "id")), "type", String.valueOf(i(other, "type")), "video_flag", "0",
						"title", s(other, "title"), "image_url", "q" + i(other, "id") + "m1_320x320.jpg"));
			}
		}
		o.add("recommend_list", rec);
		return o;
	}

	JsonArray comments(int momentId) {
		JsonArray a = new JsonArray();
		int n = 0;
		for (JsonElement e : data.getAsJsonArray("comments")) {
			JsonObject c = e.getAsJsonObject();
			n++;
			if (i(c, "moment_id") == momentId) {
				JsonObject u = users.get(i(c, "user_id"));
				JsonObject to = users.get(i(c, "reply_user_id"));
				a.add(obj("comment_id", n, "moment_id", momentId, "user_id", i(c, "user_id"), "user_nickname",
						s(u, "user_nickname"), "user_pic", Store.img("qu" + i(c, "user_id"), 96, 96, "png"), "sex", i(u, "sex"),
						"age", i(u, "age"), "create_time", s(c, "create_time"), "content", s(c, "content"),
						"reply_user_id", i(c, "reply_user_id"), "reply_user_nickname", to == null ? "" : s(to, "user_nickname")));
			}
		}
		return a;
	}

	// ------------------------------------------------------------------ votes

	StandInServer.Reply vote(int momentId, String device, int option) {
		JsonObject m = moments.get(momentId);
		if (m == null || !m.has("vote") || (option != 1 && option != 2)) {
			return envelope(0, "投票不存在", null);
		}
		if (votes.containsKey(momentId + ":" + device)) {
			return envelope(0, "已经投过票了", null);
		}
		votes.put(momentId + ":" + device, String.valueOf(option));
		add(m.getAsJsonObject("vote"), option == 1 ? "agree" : "disagree", 1);
		return envelope(1, "投票成功", moment(m, device).get("voteInfo"));
	}

	StandInServer.Reply voteList(int momentId, String device, String optionIds) {
		JsonObject m = moments.get(momentId);
		if (m == null || !m.has("options")) {
			return envelope(0, "投票不存在", null);
		}
		if (votes.containsKey(momentId + ":" + device)) {
			return envelope(0, "已经投过票了", null);
		}
		List<Integer> picked = new ArrayList<Integer>();
		for (String id : optionIds.replaceAll("[\\[\\]\" ]", "").split(",")) {
			if (id.matches("\\d+")) {
				int k = Integer.parseInt(id) - momentId * 100 - 1;
				if (k >= 0 && k < m.getAsJsonArray("options").size() && !picked.contains(k)) {
					picked.add(k);
				}
			}
		}
		if (picked.isEmpty() || picked.size() > i(m, "maximum")) {
			return envelope(0, "请选择1到" + i(m, "maximum") + "项", null);
		}
		JsonArray counts = m.getAsJsonArray("option_counts");
		StringBuilder mine = new StringBuilder();
		for (int k : picked) {
			counts.set(k, new com.google.gson.JsonPrimitive(counts.get(k).getAsInt() + 1));
			mine.append(mine.length() > 0 ? "," : "").append(momentId * 100 + k + 1);
		}
		add(m, "voters", 1);
		votes.put(momentId + ":" + device, mine.toString());
		return envelope(1, "投票成功", moment(m, device).get("listVoteInfo"));
	}

	// ------------------------------------------------------------------ partner app

	/**
	 * The partner app that the request's funnel type names; with a user_id, that user (unknown: the failure envelope).
	 * Installed: a link into the app; else its APK.
	 */
	StandInServer.Reply appDownload(StandInServer.Req req) {
		JsonObject app = null;
		for (JsonElement e : data.getAsJsonArray("apps")) {
			for (JsonElement type : e.getAsJsonObject().getAsJsonArray("types")) {
				if (type.getAsInt() == req.num("type", 0)) {
					app = e.getAsJsonObject();
				}
			}
		}
		JsonObject u = users.get(req.num("user_id", 0));
		if (app == null || (req.str("user_id", "").length() > 0 && u == null)) {
			return envelope(0, "参数错误", null);
		}
		JsonObject user = u == null ? null : obj("user_id", String.valueOf(i(u, "user_id")), "user_nickname", s(u, "user_nickname"),
				"user_pic", Store.img("qu" + i(u, "user_id"), 96, 96, "png"), "sex", i(u, "sex"), "age", String.valueOf(i(u, "age")));
		if (req.num("is_installed", 0) == 1) {
			return envelope(1, "ok", obj("user", user, "is_apk", 0, "open_method", 2, "uri", s(app, "link") + (u == null ? "" : i(u, "user_id"))));
		}
		store.apk(s(app, "packageName"), s(app, "name"));
		return envelope(1, "ok", obj("user", user, "is_apk", 1, "open_method", 1, "uri", FILE_HOST + "/files/apk/" + s(app, "packageName") + ".apk"));
	}
}
