// Base of the backend stand-in's endpoint groups: the answer envelope and the shapes shared across screens.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

abstract class Area {

	final Store s;

	Area(Store s) {
		this.s = s;
	}

	/** The answer to mod/act, or null when this area does not serve it. */
	abstract JsonObject call(String key, Backend.Req r);

	// ---- envelope ----

	static JsonObject ok(Object info, String msg) {
		return o("result", "succ", "msg", msg, "info", info);
	}

	static JsonObject ok(Object info) {
		return ok(info, "操作成功");
	}

	static JsonObject fail(String msg) {
		return o("result", "fail", "msg", msg, "info", "");
	}

	/** A page of a list as {data, total, pages} (also on the envelope); empty data is "" or [] as its callers test. */
	static JsonObject page(List<?> all, Backend.Req r, boolean emptyArray) {
		int size = r.has("item_count") ? r.i("item_count") : r.has("pagesize") ? r.i("pagesize") : 10;
		if (size <= 0) size = 10;
		int pg = Math.max(1, r.i("page")), pages = (all.size() + size - 1) / size;
		List<?> sub = all.subList(Math.min(all.size(), (pg - 1) * size), Math.min(all.size(), pg * size));
		Object data = sub.isEmpty() && !emptyArray ? "" : sub;
		JsonObject res = ok(o("data", data, "total", all.size(), "pages", pages));
		res.addProperty("total", all.size());
		res.addProperty("pages", pages);
		return res;
	}

	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
		return j;
	}

	static JsonElement el(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object x : (Collection<?>) v) a.add(el(x));
			return a;
		}
		return new JsonPrimitive(String.valueOf(v));
	}

	// ---- values ----

	/** An image value as a full URL on this server (uploads are kept as "/path"). */
	static String img(Backend.Req r, String v) {
		if (v == null || v.isEmpty() || v.startsWith("http")) return v == null ? "" : v;
		return r.base + "/files/" + Store.fileKey(v);
	}

	static String icon(Backend.Req r, String kind, String id) {
		return id.isEmpty() || "0".equals(id) ? "" : r.base + "/icon/" + kind + id + ".png";
	}

	/** Metres between two points, rounded; NaN when either is unknown. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		if (Double.isNaN(lat1 + lng1 + lat2 + lng2)) return Double.NaN;
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b)));
	}

	static String dist(double m) {
		return Double.isNaN(m) ? "" : String.valueOf((long) m);
	}

	static String ago(long t) {
		long sec = Math.max(0, (System.currentTimeMillis() - t) / 1000);
		return sec < 60 ? "刚刚" : sec < 3600 ? sec / 60 + "分钟前" : sec < 86400 ? sec / 3600 + "小时前" : sec / 86400 + "天前";
	}

	static String date(long t, String fmt) {
		return new SimpleDateFormat(fmt).format(new Date(t));
	}

	static int age(String birthday) {
		try {
			Calendar b = Calendar.getInstance(), now = Calendar.getInstance();
			b.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
			int a = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
			return now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR) ? a - 1 : a;
		} catch (Exception e) {
			return -1;
		}
	}

	static final String[] STARS = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };

	/** The constellation's index in STARS (ConstellationSelectActivity's order), -1 without a birthday. */
	static int star(String birthday) {
		String[] p = birthday.split("-");
		int m = p.length < 3 ? 0 : Store.num(p[1]), d = p.length < 3 ? 0 : Store.num(p[2]);
		if (m < 1 || m > 12) return -1;
		int[] first = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 }; // first day of the sign that starts in month m
		return (d >= first[m - 1] ? m + 9 : m + 8) % 12;
	}

	// ---- shapes shared by several screens ----

	int following(Store.User viewer, Store.User u) {
		if (viewer == null) return 2;
		boolean a = viewer.follows.contains(u.uid), b = u.follows.contains(viewer.uid);
		return a && b ? 3 : a ? 1 : 2;
	}

	String rank(Store.User u) {
		return "T" + Math.min(10, 1 + u.score / 100);
	}

	boolean ownsGroup(Store.User u) {
		for (Store.Group g : s.groups.values())
			if (g.owner == u.uid) return true;
		return false;
	}

	/** A user as the lists show one (Gson-safe for UserInfo: no list fields). */
	JsonObject brief(Backend.Req r, Store.User u, Store.User viewer) {
		int a = age(u.birthday), st = star(u.birthday);
		String[] car = s.car(u.brand, u.version);
		double lat = r.d("latitude"), lng = r.d("longitude");
		return o("uid", u.uid, "uname", u.uname, "api_icon", img(r, u.icon), "avatar_small", img(r, u.icon), "sex", u.sex,
				"age", a < 0 ? "" : String.valueOf(a), "constellation", st < 0 ? "" : STARS[st], "intro", u.intro,
				"signature", u.intro, "distance", dist(metres(lat, lng, u.lat, u.lng)), "ctime", ago(u.active),
				"latitude", Double.isNaN(u.lat) ? "" : String.valueOf(u.lat), "longitude", Double.isNaN(u.lng) ? "" : String.valueOf(u.lng),
				"rank", rank(u), "is_vip", u.vip, "is_authentic", u.authentic, "idear_theme", u.theme,
				"industry_icon", icon(r, "i", u.industry), "occupation", u.occupation, "brand_logo", icon(r, "b", u.brand),
				"car_brand_name", car[0], "car_model", car[1], "car_status", u.carStatus, "identity", identity(u),
				"is_group", ownsGroup(u) ? "1" : "0", "is_follow", String.valueOf(following(viewer, u)),
				"remark", viewer != null && viewer.black.containsKey(u.uid) ? viewer.black.get(u.uid)[0] : "");
	}

	/** 2 a verified driver, 1 otherwise (B3's filter and the member lists). */
	static String identity(Store.User u) {
		return "2".equals(u.carStatus) ? "2" : "1";
	}

	/** A group as the group lists show one. */
	JsonObject group(Backend.Req r, Store.Group g, Store.User viewer) {
		Store.Member m = viewer == null ? null : g.members.get(viewer.uid);
		return o("group_id", String.valueOf(g.id), "group_name", g.name, "group_logo", img(r, g.logo), "group_intro", g.intro,
				"group_num", String.valueOf(100000 + g.id), "total_num", String.valueOf(capacity(g)), "users_num",
				String.valueOf(g.members.size()), "is_remind", m == null ? "0" : m.remind, "a_view_type", g.viewType,
				"is_audit", g.audit, "distance", dist(groupMetres(g, r.d("latitude"), r.d("longitude"))));
	}

	int capacity(Store.Group g) {
		Store.User o = s.user(g.owner);
		return o != null && "1".equals(o.vip) ? 500 : 200;
	}

	static double groupMetres(Store.Group g, double lat, double lng) {
		double best = Double.NaN;
		for (int i = 0; i < 3; i++) {
			double m = metres(lat, lng, g.lat[i], g.lng[i]);
			if (!Double.isNaN(m) && !(best <= m)) best = m;
		}
		return best;
	}

	/** A feed post with its pictures as "attach" (Index/index, newest_feed; "" when it has none) and "attach_list" (FeedDetail). */
	JsonObject feed(Backend.Req r, Store.Feed f) {
		Store.User u = s.user(f.uid);
		List<JsonObject> at = new java.util.ArrayList<>();
		for (int i = 0; i < f.pics.size(); i++) {
			String[] p = f.pics.get(i);
			String url = img(r, p[0]), id = f.id + "0" + i;
			at.add(o("attach_id", id, "attatch_id", id, "attach_name", url.substring(url.lastIndexOf('/') + 1), "attach_url", url,
					"attach_width", Store.num(p[1]), "attach_height", Store.num(p[2]), "attach_small", url, "attach_middle", url));
		}
		int a = age(u.birthday);
		String t = String.valueOf(f.time / 1000);
		return o("feed_id", String.valueOf(f.id), "uid", String.valueOf(u.uid), "uname", u.uname, "avatar_small", img(r, u.icon),
				"age", a < 0 ? "" : String.valueOf(a), "sex", u.sex, "content", f.content, "ctime", t, "publish_time", t,
				"distance", dist(metres(r.d("latitude"), r.d("longitude"), f.lat, f.lng)), "comment_count",
				String.valueOf(f.comments.size()), "city_name", f.city, "attach", at.isEmpty() ? "" : at, "attach_list", at);
	}

	/** The users in the viewer's lists: not blacklisted by the viewer, not hidden from them. */
	boolean visible(Store.User u, Store.User viewer) {
		if (viewer != null && (viewer.black.containsKey(u.uid) || viewer == u)) return false;
		if ("1".equals(u.hideMod)) return false;
		return !"3".equals(u.hideMod) || viewer != null && "1".equals(viewer.vip);
	}

	/** The caller, from the uid parameter; touches its last-active time. */
	Store.User me(Backend.Req r) {
		Store.User u = s.user(r.i("uid"));
		if (u != null) u.active = System.currentTimeMillis();
		return u;
	}
}
