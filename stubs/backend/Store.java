// The backend stand-in's in-memory store: what the app sends is kept here, plus the reference lists of data.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

	static class User {
		int uid, score, photoSeq;
		long active = System.currentTimeMillis();
		String phone = "", pwd = "", openid = "", uname = "", icon = "", sex = "", birthday = "", intro = "", marital = "",
				occupation = "", education = "", height = "", weight = "", hobby = "", chest = "", school = "", industry = "",
				brand = "", version = "", plates = "", capacity = "", color = "", license = "", travel = "", carPhoto = "",
				carStatus = "0", authentic = "0", auth1 = "", auth2 = "", theme = "", hideMod = "2", remind = "1", vip = "0",
				cashDay = "";
		double lat = Double.NaN, lng = Double.NaN, account, cashed, soon;
		int cashTimes;
		final List<String[]> photos = new ArrayList<>(); // {id, url, sort}
		final Set<Integer> follows = new LinkedHashSet<>();
		final Map<Integer, String[]> black = new LinkedHashMap<>(); // uid -> {remark, time}
		final List<Conv> convs = new ArrayList<>();
	}

	/** One row of a user's conversation list: type 1 a user (peer = uid), type 2 a group (peer = group id). */
	static class Conv {
		int id, type, peer, msgId, unread; // unread: received since the owner last wrote here
		String content = "";
		long time;
	}

	static class Group {
		int id, owner;
		String name = "", logo = "", intro = "", audit = "0", viewType = "0";
		double[] lat = new double[3], lng = new double[3];
		long ctime = System.currentTimeMillis();
		final Map<Integer, Member> members = new LinkedHashMap<>();
		final Map<Integer, Member> applies = new LinkedHashMap<>();
	}

	static class Member {
		int uid, rank = 3;
		String remind = "1", words = "";
		long time = System.currentTimeMillis();
	}

	static class Feed {
		int id, uid;
		String content = "", city = "";
		double lat = Double.NaN, lng = Double.NaN;
		long time = System.currentTimeMillis();
		final List<String[]> pics = new ArrayList<>(); // {url, width, height}
		final List<String[]> comments = new ArrayList<>(); // {uid, content, seconds}
	}

	static class Order {
		int id, passenger, driver, state = 1, score = -1;
		boolean longOrder;
		String fare = "", fee = "", leave = "", distance = "", taxi = "", poolTime = "", fromAddr = "", toAddr = "", fLat = "",
				fLng = "", tLat = "", tLng = "";
		long time = System.currentTimeMillis(), grabTime;
	}

	static class Act {
		int id, sponsor;
		String title = "", cover = "", type = "5", addr = "", carfee = "0", fee = "0";
		double lat = Double.NaN, lng = Double.NaN;
		long start, end;
		final Map<Integer, String[]> parts = new LinkedHashMap<>(); // uid -> {identity, words, is_full}
		final List<int[]> rels = new ArrayList<>(); // {driver, passenger, asked by, bound}
	}

	static class Msg {
		int id, from, to, group;
		String type = "str", content = "", duration = "", msgId = "";
		long time = System.currentTimeMillis();
	}

	private int seq = 0, uidSeq = 10000;
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, String> sms = new HashMap<>();
	final Map<String, Integer> sessions = new HashMap<>();
	final Map<Integer, Group> groups = new LinkedHashMap<>();
	final Map<Integer, Feed> feeds = new LinkedHashMap<>();
	final Map<Integer, Order> orders = new LinkedHashMap<>();
	final Map<Integer, Act> acts = new LinkedHashMap<>();
	final Map<Integer, Map<String, String>> lines = new HashMap<>();
	final List<Msg> msgs = new ArrayList<>();
	final List<String[]> reports = new ArrayList<>(); // {kind, from, about, reason}
	final Map<String, byte[]> files = new HashMap<>();
	final JsonObject data;

	Store() {
		try (InputStreamReader in = new InputStreamReader(Store.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("backend/data.json not on the class path", e);
		}
	}

	int seq() {
		return ++seq;
	}

	User newUser() {
		User u = new User();
		u.uid = ++uidSeq;
		users.put(u.uid, u);
		return u;
	}

	User user(int uid) {
		return users.get(uid);
	}

	User byPhone(String phone) {
		for (User u : users.values())
			if (!phone.isEmpty() && phone.equals(u.phone)) return u;
		return null;
	}

	boolean online(int uid) {
		return sessions.containsValue(uid);
	}

	static int num(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A stored file's key: no leading "/", no UpYun "!variant" suffix. */
	static String fileKey(String v) {
		if (v.contains("!")) v = v.substring(0, v.indexOf('!'));
		while (v.startsWith("/")) v = v.substring(1);
		return v;
	}

	/** The url an upload answer carries, out of the ResultInfo text the app sends ("...;url=/path;..."). */
	static List<String[]> uploads(String v) {
		List<String[]> l = new ArrayList<>();
		for (String part : v.split("\\|")) {
			if (!part.contains("url=")) {
				if (!part.trim().isEmpty()) l.add(new String[] { part.trim(), "0", "0" });
				continue;
			}
			l.add(new String[] { field(part, "url"), field(part, "image-width"), field(part, "image-height") });
		}
		return l;
	}

	static String upload(String v) {
		List<String[]> l = uploads(v);
		return l.isEmpty() ? "" : l.get(0)[0];
	}

	private static String field(String s, String k) {
		int i = (";" + s).indexOf(";" + k + "=");
		if (i < 0) return "0";
		int e = s.indexOf(';', i);
		return s.substring(i + k.length() + 1, e < 0 ? s.length() : e);
	}

	// ---- reference lists (data.json); ids are their order, from 1 ----

	/** Areas as {area_id, pid, title}: provinces under 0, then their cities and districts. */
	List<Object[]> areas() {
		List<Object[]> l = new ArrayList<>();
		walk(data.getAsJsonObject("areas"), 0, l);
		return l;
	}

	private void walk(JsonElement e, int pid, List<Object[]> l) {
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) l.add(new Object[] { l.size() + 1, pid, x.getAsString() });
			return;
		}
		for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
			int id = l.size() + 1;
			l.add(new Object[] { id, pid, x.getKey() });
			walk(x.getValue(), id, l);
		}
	}

	/** Brands as {id, name, [models]}; model ids run on across brands. */
	List<Object[]> brands() {
		List<Object[]> l = new ArrayList<>();
		int model = 0;
		for (Map.Entry<String, JsonElement> b : data.getAsJsonObject("brands").entrySet()) {
			List<Object[]> models = new ArrayList<>();
			for (JsonElement m : b.getValue().getAsJsonArray()) models.add(new Object[] { ++model, m.getAsString() });
			l.add(new Object[] { l.size() + 1, b.getKey(), models });
		}
		return l;
	}

	@SuppressWarnings("unchecked")
	String[] car(String brandId, String versionId) {
		for (Object[] b : brands()) {
			if (!String.valueOf(b[0]).equals(brandId)) continue;
			for (Object[] m : (List<Object[]>) b[2])
				if (String.valueOf(m[0]).equals(versionId)) return new String[] { (String) b[1], (String) m[1] };
			return new String[] { (String) b[1], "" };
		}
		return new String[] { "", "" };
	}

	/** The text at 1-based index id of a data.json list, "" when out of range. */
	String ref(String list, String id) {
		JsonArray a = data.getAsJsonArray(list);
		int i = num(id);
		return i >= 1 && i <= a.size() ? a.get(i - 1).getAsString() : "";
	}

	// ---- the JPush queue ----

	final Map<String, Integer> bound = new HashMap<>(); // regId -> uid
	private final Map<String, Long> boundAt = new HashMap<>();
	private final Map<String, List<JsonObject>> queue = new HashMap<>();
	private final List<Object[]> tagged = new ArrayList<>(); // {seq, tag, item, sender uid}
	private final Map<String, Long> seen = new HashMap<>();
	private long pushSeq;

	void bind(String regId, int uid) {
		bound.put(regId, uid);
		boundAt.put(regId, pushSeq);
	}

	/** Queues for every registration id bound to uid. */
	void push(int uid, String message, JsonObject extras) {
		for (Map.Entry<String, Integer> e : bound.entrySet())
			if (e.getValue() == uid) queue.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(item(message, extras));
	}

	/** Queues for every device that polls with this tag (from its binding or its first poll on), but the sender's ("f"). */
	void pushTag(String tag, String message, JsonObject extras) {
		tagged.add(new Object[] { ++pushSeq, tag, item(message, extras), extras.has("f") ? extras.get("f").getAsString() : "" });
	}

	private static JsonObject item(String message, JsonObject extras) {
		JsonObject o = new JsonObject();
		o.addProperty("message", message);
		o.addProperty("extras", extras.toString());
		return o;
	}

	JsonArray pull(String regId, String tags) {
		JsonArray a = new JsonArray();
		List<JsonObject> q = queue.remove(regId);
		if (q != null) q.forEach(a::add);
		for (String t : tags.split(",")) {
			t = t.trim();
			if (t.isEmpty()) continue;
			String k = regId + "|" + t;
			long last = seen.containsKey(k) ? seen.get(k) : boundAt.getOrDefault(regId, pushSeq);
			for (Object[] x : tagged)
				if (x[1].equals(t) && (Long) x[0] > last && !x[3].equals(String.valueOf(bound.get(regId)))) a.add((JsonObject) x[2]);
			seen.put(k, pushSeq);
		}
		return a;
	}
}
