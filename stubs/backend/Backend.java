// Stands in for the app's server (index.php?app=mobile&mod=X&act=Y on every host the code names), UpYun's
// form upload, the chat upload servlet, the file/image host and JPush's delivery queue. State is in memory.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Backend {

	final Store store = new Store();
	private final HttpServer server;
	private final Area[] areas;

	private Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		areas = new Area[] { new Users(store), new Groups(store), new Talk(store), new Carpool(store) };
		server.start();
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free one. */
	public static Backend start(int port) throws IOException {
		return new Backend(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	// ---- what outside parties do to the server (the phone reading its SMS, the admin, Alipay's notice) ----

	/** The last SMS code sent to this phone (the log line "SMS <phone> <code>" says the same). */
	public String lastSmsCode(String phone) {
		synchronized (store) {
			return store.sms.get(phone);
		}
	}

	/** Ends every session of this user: its next login-bound call answers msg "-1". */
	public void expireSession(int uid) {
		synchronized (store) {
			store.sessions.values().removeIf(u -> u == uid);
		}
	}

	/** The admin's review: real-name (F2) and car/driver (D12) verification become "2" (verified). */
	public void approve(int uid) {
		synchronized (store) {
			Store.User u = store.users.get(uid);
			if (!"0".equals(u.authentic)) u.authentic = "2";
			if (!"0".equals(u.carStatus)) u.carStatus = "2";
		}
	}

	/** The admin's VIP grant (or withdrawal). */
	public void setVip(int uid, boolean vip) {
		synchronized (store) {
			store.users.get(uid).vip = vip ? "1" : "0";
		}
	}

	/** Alipay's notice that a grabbed order was paid: state 2 becomes 3. */
	public boolean payNotify(String orderId) {
		synchronized (store) {
			Store.Order o = store.orders.get(Store.num(orderId));
			if (o == null || o.state != 2) return false;
			o.state = 3;
			return true;
		}
	}

	/** The admin publishing a carpool activity; times in epoch ms, type 1-5. Returns its a_id. */
	public int addActivity(int sponsor, String title, String type, String addr, double lat, double lng,
			long start, long end, String carfee, String fee) {
		synchronized (store) {
			Store.Act a = new Store.Act();
			a.id = store.seq();
			a.sponsor = sponsor;
			a.title = title;
			a.type = type;
			a.addr = addr;
			a.lat = lat;
			a.lng = lng;
			a.start = start;
			a.end = end;
			a.carfee = carfee;
			a.fee = fee;
			store.acts.put(a.id, a);
			return a.id;
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			Req r = new Req(ex);
			String path = ex.getRequestURI().getPath();
			synchronized (store) {
				if (path.startsWith("/files/") || path.startsWith("/icon/")) {
					byte[] f = path.startsWith("/icon/") ? icon(path) : store.files.get(Store.fileKey(path.substring(7)));
					if (f == null) {
						code = 404;
						out = new byte[0];
					} else {
						out = f;
						type = path.endsWith(".png") ? "image/png" : path.endsWith(".amr") ? "audio/amr" : "image/jpeg";
					}
				} else if (path.startsWith("/upyun/")) {
					out = upyun(r).toString().getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith("/upload")) {
					out = upload(r).toString().getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/jpush/pull")) {
					out = store.pull(r.s("regId"), r.s("tags")).toString().getBytes(StandardCharsets.UTF_8);
				} else if (r.has("mod")) {
					out = api(r).toString().getBytes(StandardCharsets.UTF_8);
				} else {
					code = 404;
					out = new byte[0];
				}
			}
			if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", r.cookie);
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private JsonObject api(Req r) {
		String key = r.s("mod") + "/" + r.s("act");
		for (Area a : areas) {
			JsonObject res = a.call(key, r);
			if (res != null) return res;
		}
		return Area.fail("未知接口 " + key);
	}

	/** UpYun form upload: fields policy (Base64 JSON holding save-key), signature, file. */
	private JsonObject upyun(Req r) throws Exception {
		// The signature field is never read, and the policy's other entries, such as its
		// expiration, go unchecked here, unlike UpYun, which refuses a form upload whose signature
		// does not match its policy.
		byte[] f = r.files.get("file");
		if (f == null) return Area.o("code", 400, "message", "file missing");
		String key = "";
		try {
			JsonObject policy = JsonParser.parseString(new String(Base64.getDecoder().decode(r.s("policy")), StandardCharsets.UTF_8)).getAsJsonObject();
			key = policy.has("save-key") ? policy.get("save-key").getAsString() : "";
		} catch (Exception e) {
			// no readable policy: a name of our own
		}
		if (key.isEmpty()) key = "/upyun/" + store.seq() + "_" + r.fileNames.get("file");
		key = "/" + Store.fileKey(key);
		store.files.put(Store.fileKey(key), f);
		int w = 0, h = 0;
		String imgType = "";
		BufferedImage im = null;
		try {
			im = ImageIO.read(new ByteArrayInputStream(f));
		} catch (IOException e) {
			// not a readable image: no size
		}
		if (im != null) {
			w = im.getWidth();
			h = im.getHeight();
			// Any readable image that does not open with the PNG byte is reported as JPEG, and
			// image-frames is fixed at 1. UpYun instead reports a GIF as GIF and counts the frames
			// of an animated image.
			imgType = f.length > 1 && (f[0] & 0xff) == 0x89 ? "PNG" : "JPEG";
		}
		long time = System.currentTimeMillis() / 1000;
		String sign = md5("200&ok&" + key + "&" + time);
		return Area.o("code", 200, "message", "ok", "url", key, "time", time, "image-width", w, "image-height", h,
				"image-type", imgType, "image-frames", im == null ? 0 : 1, "sign", sign);
	}

	/** The chat upload servlet: stores the posted file under ?fileName= (else the part's file name). */
	private JsonObject upload(Req r) {
		String name = r.s("fileName");
		byte[] f = null;
		for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
			f = e.getValue();
			if (name.isEmpty()) name = r.fileNames.get(e.getKey());
		}
		if (f == null && r.raw.length > 0 && !r.form) f = r.raw;
		if (f == null) return Area.o("status", Area.o("succeed", "0", "error_desc", "没有文件"), "data", "");
		name = Store.fileKey(name == null || name.isEmpty() ? "chat_" + store.seq() : name);
		store.files.put(name, f);
		return Area.o("status", Area.o("succeed", "1", "error_desc", ""), "data", name);
	}

	/** A small solid PNG for generated icons (car brand logos, industry icons): /icon/<name>.png. */
	private static byte[] icon(String path) throws IOException {
		BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = im.getGraphics();
		g.setColor(new Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, 48, 48);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ImageIO.write(im, "png", os);
		return os.toByteArray();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** One request: query and body parameters (form, raw "k=v&k2={json}", JSON or multipart) and files. */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		final String base, sid;
		byte[] raw = new byte[0];
		boolean form;
		String cookie;

		Req(HttpExchange ex) throws IOException {
			String host = ex.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
			String c = ex.getRequestHeaders().getFirst("Cookie");
			sid = c != null && c.contains("QKSID=") ? c.replaceAll(".*QKSID=([^;]*).*", "$1") : "";
			form(ex.getRequestURI().getRawQuery());
			raw = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("multipart/")) {
				multipart(ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else if (raw.length > 0) {
				String body = new String(raw, StandardCharsets.UTF_8).trim();
				if (body.startsWith("{")) {
					try {
						for (Map.Entry<String, com.google.gson.JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
							p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
						form = true;
					} catch (Exception e) {
						// not JSON after all
					}
				} else if (ct.contains("form-urlencoded") || body.matches("(?s)[A-Za-z_][A-Za-z0-9_]*=.*")) {
					form(body);
					form = true;
				}
			}
		}

		/**
		 * "k=v&k2=v2", encoded or not: the chat DAOs post RequestParams.toString(), whose values are raw,
		 * so a value that opens with '{' or '[' runs to its balanced end and is kept as it is.
		 */
		private void form(String q) {
			if (q == null) return;
			int i = 0, n = q.length();
			while (i < n) {
				int eq = q.indexOf('=', i), amp = q.indexOf('&', i);
				if (eq < 0 || (amp >= 0 && amp < eq)) {
					i = amp < 0 ? n : amp + 1;
					continue;
				}
				String k = dec(q.substring(i, eq));
				int j = eq + 1;
				String v;
				if (j < n && (q.charAt(j) == '{' || q.charAt(j) == '[')) {
					int end = balanced(q, j);
					v = q.substring(j, end);
					j = end;
				} else {
					int e = q.indexOf('&', j);
					if (e < 0) e = n;
					v = dec(q.substring(j, e));
					j = e;
				}
				p.put(k, v);
				i = j + 1;
			}
		}

		private static int balanced(String s, int i) {
			int depth = 0;
			boolean str = false;
			for (; i < s.length(); i++) {
				char c = s.charAt(i);
				if (str) {
					if (c == '\\') i++;
					else if (c == '"') str = false;
				} else if (c == '"') {
					str = true;
				} else if (c == '{' || c == '[') {
					depth++;
				} else if ((c == '}' || c == ']') && --depth == 0) {
					return i + 1;
				}
			}
			return s.length();
		}

		private static String dec(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		private void multipart(String boundary) {
			byte[] b = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			List<Integer> at = new java.util.ArrayList<>();
			for (int i = 0; i + b.length <= raw.length; i++) {
				int k = 0;
				while (k < b.length && raw[i + k] == b[k]) k++;
				if (k == b.length) {
					at.add(i);
					i += b.length - 1;
				}
			}
			for (int n = 0; n + 1 < at.size(); n++) {
				int s = at.get(n) + b.length + 2, e = at.get(n + 1) - 2;
				int h = s;
				while (h + 3 < e && !(raw[h] == '\r' && raw[h + 1] == '\n' && raw[h + 2] == '\r' && raw[h + 3] == '\n')) h++;
				if (h + 3 >= e) continue;
				String head = new String(raw, s, h - s, StandardCharsets.UTF_8);
				byte[] data = java.util.Arrays.copyOfRange(raw, h + 4, Math.max(h + 4, e));
				String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
				if (head.contains("filename=")) {
					files.put(name, data);
					fileNames.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
				} else {
					p.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			form = true;
		}

		boolean has(String k) {
			return p.containsKey(k) && !p.get(k).isEmpty();
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int i(String k) {
			return Store.num(s(k));
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (Exception e) {
				return Double.NaN;
			}
		}
	}
}
