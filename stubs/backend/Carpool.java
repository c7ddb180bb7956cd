// Backend stand-in: commute line, orders (create, wait, grab, pay, confirm, cancel), long orders, driver
// verification and car, the driver's account, carpool activities and the score ranking.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Carpool extends Area {

	private static final long MIN = 60000;

	Carpool(Store s) {
		super(s);
	}

	@Override
	JsonObject call(String key, Backend.Req r) {
		Store.Order ord = s.orders.get(r.i("order_id"));
		switch (key) {
		case "Order/getDriverNum":
			return driverNum(r.s("p_infos"));
		case "Order/cancelMyOrder":
			if (ord == null) return fail("订单不存在");
			int st = state(ord);
			if (st != 1 && st != 2) return fail("订单无法取消");
			ord.state = 0;
			return ok("", "订单已取消");
		case "Order/getOrderDetails":
			return ord == null ? fail("订单不存在") : ok(order(r, ord));
		case "Order/toConfirmOrder":
			if (ord == null) return fail("订单不存在");
			if (state(ord) != 3) return fail("订单未支付,不能确认");
			ord.state = 4;
			ord.score = Math.max(0, Math.min(5, r.i("order_score")));
			Store.User d = s.user(ord.driver);
			d.account += money(ord.fare);
			d.score += 10 + ord.score;
			return ok("", "确认成功");
		}
		if (!key.startsWith("Order/") && !key.startsWith("Apixx/")) return null;
		Store.User me = me(r);
		if (me == null) return fail("用户不存在");
		switch (key) {
		case "Apixx/getMyLine":
			Map<String, String> line = s.lines.get(me.uid);
			if (line == null) return fail("您还没有设置路线");
			JsonObject j = new JsonObject();
			line.forEach(j::addProperty);
			return ok(j);
		case "Apixx/setMyLine":
			if (r.s("f_addr").isEmpty() || r.s("c_addr").isEmpty()) return fail("请设置家和公司的地址");
			Map<String, String> l = new LinkedHashMap<>();
			for (String k : new String[] { "f_latitude", "f_longitude", "f_addr", "f_time", "c_latitude", "c_longitude", "c_addr", "c_time" })
				l.put(k, r.s(k));
			s.lines.put(me.uid, l);
			return ok("", "设置成功");
		case "Order/creatMyOrder":
		case "Order/creatMyLongOrder":
			return create(r, me, key.endsWith("LongOrder"));
		case "Order/getBindOrderList":
		case "Order/LongOrderList":
			List<JsonObject> open = new ArrayList<>();
			for (Store.Order o : s.orders.values())
				if (o.longOrder == key.startsWith("Order/Long") && (state(o) == 1 || o.driver == me.uid || o.passenger == me.uid))
					open.add(0, order(r, o));
			JsonObject res = page(open, r, false);
			res.getAsJsonObject("info").addProperty("car_status", me.carStatus);
			return res;
		case "Order/pickOneOrder":
			return grab(r, me, ord);
		case "Order/getMyOrder":
		case "Order/getMakedOrder":
			List<JsonObject> mine = new ArrayList<>();
			for (Store.Order o : s.orders.values())
				if ((key.endsWith("MyOrder") ? o.driver : o.passenger) == me.uid) mine.add(0, order(r, o));
			return page(mine, r, false);
		case "Order/waitToPayPage":
			return ord == null ? fail("订单不存在") : payPage(r, ord);
		case "Order/myAccount":
			today(me);
			return ok(o("account_sum", amount(me.account), "transfer_num_soon", amount(me.soon), "cash_num", amount(me.cashed),
					"today_cash_times", me.cashTimes));
		case "Order/transferToAlipay":
			today(me);
			double sum = money(r.s("transfer_num"));
			if (sum <= 0) return fail("提现金额不正确");
			if (me.cashTimes >= 1) return fail("每天只能提现一次");
			if (sum > me.account) return fail("余额不足");
			me.account -= sum;
			me.cashed += sum;
			me.soon += sum;
			me.cashTimes++;
			return ok("", "提现申请已提交,将转入支付宝" + r.s("alipay_account"));
		case "Apixx/getIdentifyInfo":
			String[] car = s.car(me.brand, me.version);
			return ok(o("status", me.carStatus, "driver_license", img(r, me.license), "travel_card", img(r, me.travel), "car_photo",
					img(r, me.carPhoto), "car_brand_name", car[0], "car_model", car[1], "car_licence_plates", me.plates));
		case "Apixx/carIdentify":
			String lic = Store.upload(r.s("driver_license")), travel = Store.upload(r.s("travel_card")), photo = Store.upload(r.s("car_photo"));
			if (lic.isEmpty() || travel.isEmpty() || photo.isEmpty()) return fail("请上传完整的认证照片");
			me.license = lic;
			me.travel = travel;
			me.carPhoto = photo;
			me.carStatus = "1";
			return ok("", "提交成功,请等待审核");
		case "Apixx/saveCarInfo":
			if (r.has("car_brand_id")) me.brand = r.s("car_brand_id");
			if (r.has("car_version_id")) me.version = r.s("car_version_id");
			if (r.has("car_licence_plates")) me.plates = r.s("car_licence_plates");
			if (r.has("car_capacity")) me.capacity = r.s("car_capacity");
			if (r.has("car_color")) me.color = r.s("car_color");
			return ok("", "保存成功");
		case "Apixx/getActivityList":
			return acts(r, me);
		case "Apixx/getRankByScore":
			return ranking(r, me);
		}
		if (!ACTS.contains(key)) return null;
		Store.Act a = s.acts.get(r.i("a_id"));
		if (a == null) return fail("活动不存在");
		return activity(key, r, me, a);
	}

	private static final List<String> ACTS = java.util.Arrays.asList("Apixx/getActionDetails", "Apixx/joinActivity", "Apixx/inviteOnePassenger",
			"Apixx/requestOneDriver", "Apixx/activityPoolRelList", "Apixx/pickMyDriver", "Apixx/pickMyPassengers", "Apixx/setFullStatus");

	/** An order's state: 0 cancelled, 1 waiting for a driver, 2 grabbed (15 min to pay), 3 paid, 4 confirmed. */
	private static int state(Store.Order o) {
		if (o.state == 2 && System.currentTimeMillis() - o.grabTime > 15 * MIN) o.state = 0;
		return o.state;
	}

	private static double money(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String coord(String v) {
		return v.isEmpty() ? "0" : v;
	}

	private static Number amount(double v) {
		double c = Math.round(v * 100) / 100.0;
		return c == Math.rint(c) ? (Number) (long) c : c;
	}

	private static void today(Store.User u) {
		String day = date(System.currentTimeMillis(), "yyyyMMdd");
		if (!day.equals(u.cashDay)) {
			u.cashDay = day;
			u.cashTimes = 0;
			u.soon = 0;
		}
	}

	private JsonObject create(Backend.Req r, Store.User me, boolean longOrder) {
		if (r.s("from_addr").isEmpty() || r.s("to_addr").isEmpty()) return fail("请选择出发地和目的地");
		Store.Order o = new Store.Order();
		o.id = s.seq();
		o.passenger = me.uid;
		o.longOrder = longOrder;
		o.fare = r.s("fare");
		o.fee = r.s("fee");
		o.leave = r.s("leave");
		o.distance = r.s("distance");
		o.taxi = r.s("taix_cost");
		o.poolTime = r.s("pool_time");
		o.fromAddr = r.s("from_addr");
		o.toAddr = r.s("to_addr");
		o.fLat = coord(r.s("from_latitude")); // no point (long distance): "0", as D15 reads it
		o.fLng = coord(r.s("from_longitude"));
		o.tLat = coord(r.s("to_latitude"));
		o.tLng = coord(r.s("to_longitude"));
		s.orders.put(o.id, o);
		return ok(String.valueOf(o.id), longOrder ? "发布成功" : "下单成功,正在为您寻找车主");
	}

	/** The Order entity (Gson): p_uid and the person fields are the passenger's, the car fields the driver's. */
	private JsonObject order(Backend.Req r, Store.Order o) {
		Store.User p = s.user(o.passenger), d = s.user(o.driver);
		String[] car = d == null ? new String[] { "", "" } : s.car(d.brand, d.version);
		String type = o.longOrder || !(o.poolTime.isEmpty() || o.poolTime.contains("现在")) ? "1" : "0";
		return o("order_id", String.valueOf(o.id), "p_uid", String.valueOf(p.uid), "d_uid", d == null ? "" : String.valueOf(d.uid),
				"pool_time", o.poolTime, "from_latitude", o.fLat, "from_longitude", o.fLng, "from_addr", o.fromAddr, "to_latitude", o.tLat,
				"to_longitude", o.tLng, "to_addr", o.toAddr, "fare", o.fare, "fee", o.fee, "leave", o.leave, "distance", o.distance,
				"order_status", String.valueOf(state(o)), "uname", p.uname, "sex", p.sex, "api_icon", img(r, p.icon), "mbnumber", p.phone,
				"week", "周" + "日一二三四五六".charAt(cal(o.time).get(Calendar.DAY_OF_WEEK) - 1), "brand_logo", d == null ? "" : icon(r, "b", d.brand),
				"car_brand_name", car[0], "car_model", car[1], "order_type", type);
	}

	private static Calendar cal(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		return c;
	}

	/** D25's waiting count: verified drivers within 5 km of the order's start ("flag_uid_…_order_id_fare"). */
	private JsonObject driverNum(String infos) {
		String[] p = infos.split("_");
		Store.Order o = p.length >= 2 ? s.orders.get(Store.num(p[p.length - 2])) : null;
		double lat = money(o != null ? o.fLat : p.length > 5 ? p[4] : ""), lng = money(o != null ? o.fLng : p.length > 5 ? p[5] : "");
		int n = 0;
		for (Store.User u : s.users.values())
			if ("2".equals(u.carStatus) && (o == null || u.uid != o.passenger) && metres(lat, lng, u.lat, u.lng) <= 5000) n++;
		return ok(String.valueOf(n));
	}

	private JsonObject grab(Backend.Req r, Store.User me, Store.Order o) {
		if (o == null) return fail("订单不存在");
		if (o.passenger == me.uid) return fail("不能抢自己的订单");
		if (!"2".equals(me.carStatus)) return fail("您还未通过车主认证,暂时还不能抢单");
		if (state(o) != 1) return fail("该订单已被抢或已取消");
		o.state = 2;
		o.driver = me.uid;
		o.grabTime = System.currentTimeMillis();
		String[] car = s.car(me.brand, me.version);
		s.push(o.passenger, "您的订单已被" + me.uname + "抢单", o("tp", "3", "t", String.valueOf((o.grabTime - o.time) / 1000), "s", me.carStatus,
				"b", car[0], "m", car[1], "q", String.valueOf(o.id), "sc", String.valueOf(stars(me)), "n", me.uname, "i", String.valueOf(me.uid)));
		return ok("", "抢单成功");
	}

	/** The driver's mean rating, 0-5 (0 before any rated order). */
	private int stars(Store.User d) {
		int sum = 0, n = 0;
		for (Store.Order o : s.orders.values())
			if (o.driver == d.uid && o.score >= 0) {
				sum += o.score;
				n++;
			}
		return n == 0 ? 0 : Math.round((float) sum / n);
	}

	/** D28: the order with its state, the time left, and the driver who grabbed it. */
	private JsonObject payPage(Backend.Req r, Store.Order o) {
		int st = state(o);
		long now = System.currentTimeMillis();
		long left = st == 1 ? o.time + 31 * MIN - now : st == 2 ? o.grabTime + 15 * MIN - now : 0;
		Store.User d = s.user(o.driver);
		JsonObject j = order(r, o);
		int done = 0;
		for (Store.Order x : s.orders.values())
			if (d != null && x.driver == d.uid && x.state == 4) done++;
		String[] car = d == null ? new String[] { "", "" } : s.car(d.brand, d.version);
		j.add("remain_time", el(Math.max(0, left / 1000)));
		j.add("uid", el(d == null ? "" : String.valueOf(d.uid)));
		j.add("uname", el(d == null ? "" : d.uname));
		j.add("api_icon", el(d == null ? "" : img(r, d.icon)));
		j.add("mbnumber", el(d == null ? "" : d.phone));
		j.add("car_brand_name", el(car[0]));
		j.add("car_model", el(car[1]));
		j.add("car_licence_plates", el(d == null ? "" : d.plates));
		j.add("scores", el(d == null ? "" : String.valueOf(stars(d))));
		j.add("car_pool_num", el(String.valueOf(done)));
		return ok(j);
	}

	// ---- activities ----

	/** A start or end time as D5 shows it: "今天 …", "明天 …", "周末 …", else the date. */
	private static String when(long t) {
		Calendar c = cal(t), now = cal(System.currentTimeMillis());
		int days = c.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) + 365 * (c.get(Calendar.YEAR) - now.get(Calendar.YEAR));
		int dow = c.get(Calendar.DAY_OF_WEEK);
		String hm = date(t, "HH:mm");
		return days == 0 ? "今天 " + hm : days == 1 ? "明天 " + hm
				: days > 1 && days < 7 && (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) ? "周末 " + hm : date(t, "MM-dd HH:mm");
	}

	private JsonObject act(Backend.Req r, Store.Act a) {
		int drivers = 0;
		for (String[] p : a.parts.values())
			if ("2".equals(p[0])) drivers++;
		return o("a_id", String.valueOf(a.id), "a_title", a.title, "a_starttime", when(a.start), "a_endtime", when(a.end), "a_cover", img(r, a.cover),
				"a_carfee", a.carfee, "a_fee", a.fee, "user_num", String.valueOf(a.parts.size()), "latitude", String.valueOf(a.lat), "longitude",
				String.valueOf(a.lng), "a_addr", a.addr, "a_type", a.type, "carowner_num", String.valueOf(drivers), "a_type_name",
				s.ref("actTypes", String.valueOf(Store.num(a.type) + 1)), "distance", dist(metres(r.d("latitude"), r.d("longitude"), a.lat, a.lng)),
				"status", a.start > System.currentTimeMillis() ? "12" : a.end > System.currentTimeMillis() ? "13" : "14");
	}

	/** D3's three pages: type 0 all coming ones by start, 1 coming ones nearest first, 2 those the caller joined; D4's a_type and a_time (1 today, 2 tomorrow, 3 weekend). */
	private JsonObject acts(Backend.Req r, Store.User me) {
		int type = r.i("type");
		long now = System.currentTimeMillis();
		List<Store.Act> l = new ArrayList<>();
		for (Store.Act a : s.acts.values()) {
			if (type == 2 ? !a.parts.containsKey(me.uid) : a.end < now) continue;
			if (r.has("a_type") && !r.s("a_type").equals(a.type)) continue;
			String w = when(a.start);
			if (r.has("a_time") && !w.startsWith(new String[] { "", "今天", "明天", "周末" }[Math.max(0, Math.min(3, r.i("a_time")))])) continue;
			l.add(a);
		}
		double lat = r.d("latitude"), lng = r.d("longitude");
		l.sort(type == 1 ? Comparator.comparingDouble(a -> metres(lat, lng, a.lat, a.lng)) : Comparator.comparingLong(a -> type == 2 ? -a.start : a.start));
		List<JsonObject> out = new ArrayList<>();
		for (Store.Act a : l) out.add(act(r, a));
		return page(out, r, true);
	}

	private JsonObject activity(String key, Backend.Req r, Store.User me, Store.Act a) {
		String[] mine = a.parts.get(me.uid);
		switch (key) {
		case "Apixx/getActionDetails":
			Store.User sp = s.user(a.sponsor);
			List<JsonObject> actors = new ArrayList<>();
			for (Map.Entry<Integer, String[]> e : a.parts.entrySet()) {
				Store.User u = s.user(e.getKey());
				boolean driver = "2".equals(e.getValue()[0]);
				actors.add(o("a_id", String.valueOf(a.id), "uid", String.valueOf(u.uid), "joinwords", e.getValue()[1], "identity", e.getValue()[0],
						"uname", u.uname, "api_icon", img(r, u.icon), "brand_logo", driver ? icon(r, "b", u.brand) : "", "distance",
						dist(metres(r.d("latitude"), r.d("longitude"), u.lat, u.lng)), "is_full", driver ? full(a, u.uid) : "0", "status",
						!driver && bound(a, u.uid, false) ? "1" : "0"));
			}
			return ok(o("is_join", mine == null ? 0 : 1, "identity", mine == null ? 0 : Store.num(mine[0]), "data", java.util.Arrays.asList(act(r, a)),
					"sponsor", o("uid", sp == null ? "" : String.valueOf(sp.uid), "uname", sp == null ? "" : sp.uname), "actor_list", actors));
		case "Apixx/joinActivity":
			if (mine != null) return fail("您已报名该活动");
			if (a.end < System.currentTimeMillis()) return fail("活动已结束");
			String id = "2".equals(r.s("identity")) ? "2" : "1";
			if ("2".equals(id) && !"2".equals(me.carStatus)) return fail("您还未通过车主认证");
			a.parts.put(me.uid, new String[] { id, r.s("leave_words"), "0" });
			me.score += 5;
			return ok("", "报名成功");
		}
		if (mine == null) return fail("您还没有报名该活动");
		boolean driver = "2".equals(mine[0]);
		switch (key) {
		case "Apixx/activityPoolRelList":
			boolean asDriver = "2".equals(r.s("identity"));
			List<JsonObject> l = new ArrayList<>();
			for (int[] x : a.rels) {
				if ((asDriver ? x[0] : x[1]) != me.uid) continue;
				Store.User other = s.user(asDriver ? x[1] : x[0]);
				l.add(o("a_id", String.valueOf(a.id), "passenger_id", String.valueOf(x[1]), "driver_id", String.valueOf(x[0]), "is_bind",
						String.valueOf(x[3]), "is_full", full(a, x[0]), "status", a.end < System.currentTimeMillis() ? "14" : "12",
						"empty_seats", String.valueOf(seats(a, x[0])), "api_icon", img(r, other.icon), "uname", other.uname));
			}
			JsonObject info = o("data", Users.list(l));
			if (asDriver) {
				info.addProperty("is_full", full(a, me.uid));
				info.addProperty("empty_seats", String.valueOf(seats(a, me.uid)));
			}
			return ok(info);
		case "Apixx/setFullStatus":
			if (!driver) return fail("只有车主可以设置");
			mine[2] = "1".equals(r.s("is_full")) ? "1" : "0";
			return ok(mine[2], "设置成功");
		case "Apixx/requestOneDriver":
		case "Apixx/pickMyDriver":
			int d = r.i("driver_id");
			String[] dp = a.parts.get(d);
			if (driver || dp == null || !"2".equals(dp[0])) return fail("只有乘客可以向车主申请");
			if ("1".equals(full(a, d))) return fail("该车已满");
			return link(a, d, me.uid, me.uid, key.endsWith("pickMyDriver"));
		default: // inviteOnePassenger, pickMyPassengers
			int p = r.i("passenger_id");
			String[] pp = a.parts.get(p);
			if (!driver || pp == null || !"1".equals(pp[0])) return fail("只有车主可以邀请乘客");
			if ("1".equals(full(a, me.uid))) return fail("座位已满");
			return link(a, me.uid, p, me.uid, key.endsWith("pickMyPassengers"));
		}
	}

	/** Asks (bind false) or settles (bind true) a driver-passenger pair; a passenger rides with one driver. */
	private JsonObject link(Store.Act a, int driver, int passenger, int by, boolean bind) {
		if (bind && bound(a, passenger, false)) return fail("该乘客已有车主");
		int[] rel = null;
		for (int[] x : a.rels)
			if (x[0] == driver && x[1] == passenger) rel = x;
		if (rel == null) a.rels.add(rel = new int[] { driver, passenger, by, 0 });
		if (!bind) return ok("", driver == by ? "已发送邀请" : "已发送请求");
		rel[3] = 1;
		return ok("", driver == by ? "已捡该乘客" : "已选择该车主");
	}

	private static boolean bound(Store.Act a, int uid, boolean asDriver) {
		for (int[] x : a.rels)
			if ((asDriver ? x[0] : x[1]) == uid && x[3] == 1) return true;
		return false;
	}

	private int seats(Store.Act a, int driver) {
		Store.User d = s.user(driver);
		int n = d == null || Store.num(d.capacity) <= 0 ? 4 : Store.num(d.capacity);
		for (int[] x : a.rels)
			if (x[0] == driver && x[3] == 1) n--;
		return Math.max(0, n);
	}

	private String full(Store.Act a, int driver) {
		String[] p = a.parts.get(driver);
		return p != null && "1".equals(p[2]) || seats(a, driver) == 0 ? "1" : "0";
	}

	/** D2: users by score (10 + stars per confirmed order as driver, 5 per activity joined); rank is the caller's place. */
	private JsonObject ranking(Backend.Req r, Store.User me) {
		List<Store.User> l = new ArrayList<>(s.users.values());
		l.sort(Comparator.comparingInt((Store.User u) -> -u.score).thenComparingInt(u -> u.uid));
		List<JsonObject> data = new ArrayList<>();
		for (Store.User u : l)
			if (u.score > 0 && data.size() < 50)
				data.add(o("uid", String.valueOf(u.uid), "uname", u.uname, "api_icon", img(r, u.icon), "score", String.valueOf(u.score)));
		return ok(o("data", data, "rank", me.score > 0 ? String.valueOf(l.indexOf(me) + 1) : "", "score", String.valueOf(me.score)));
	}
}
