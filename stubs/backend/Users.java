// Backend stand-in: account, profile, nearby, social, settings and picker endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Users extends Area {

	private static final String[] REASONS = { "", "骚扰", "色情", "广告", "政治" };
	private final Random rnd = new Random();

	Users(Store s) {
		super(s);
	}

	@Override
	JsonObject call(String key, Backend.Req r) {
		Store.User me = key.equals("User/get_user_info") ? null : me(r);
		switch (key) {
		case "User/sendMSG":
		case "Passport/doFindPasswordBySMS":
			return sms(r.s("mbnumber"), key.startsWith("Passport"));
		case "User/reg":
			return reg(r);
		case "Passport/doLogin":
			return login(r);
		case "Passport/otherlogin":
			return otherLogin(r);
		case "Passport/findPassword":
			return findPassword(r);
		case "Passport/logout":
			s.sessions.remove(r.sid);
			if (me != null) s.sessions.values().removeIf(u -> u == me.uid);
			return ok("", "退出成功");
		case "User/setRegId":
			return setRegId(r.s("regId"), r.i("uid"));
		case "Func/getArea":
			return areas(r.i("pid"));
		case "Func/getCarBrandList":
			return brands(r);
		case "Func/getIndustryClass":
			return industries(r);
		case "User/getUserAttrs":
			return ok(o("edu", attrs("edu", "edu_id", "edu_des", false), "marital", attrs("marital", "marital_id", "marital_des", true),
					"chest", attrs("chest", "chest_id", "chest_des", true)));
		case "User/getUserIdearTheme":
			return ok(attrs("themes", "id", "theme", false));
		case "Index/getFiltedUsersNearBy":
		case "Index/getUserListNearBy":
			return nearby(r, me, key.contains("Filted"));
		case "Index/doSearch":
			return search(r);
		case "User/get_user_info":
			Store.User who = s.user(r.i("uid"));
			return who == null ? fail("用户不存在") : ok(brief(r, who, null));
		}
		if (!KNOWN.contains(key)) return null;
		if (key.equals("User/getUserInfos") || key.equals("Func/doSaveAvatar")) {
			if (me == null || !s.online(me.uid)) return loginTimeout();
		} else if (me == null) {
			return fail("用户不存在");
		}
		switch (key) {
		case "Passport/resetpass":
			return resetPass(r, me);
		case "User/addBasicInfo":
			return basicInfo(r, me);
		case "User/getUserInfos":
			locate(me, r);
			Store.User u = r.has("fid") ? s.user(r.i("fid")) : me;
			return u == null ? fail("用户不存在") : ok(detail(r, u, me, true));
		case "Func/doSaveAvatar":
			me.icon = Store.upload(r.s("picinfo"));
			return ok(o("small", img(r, me.icon), "big", img(r, me.icon)), "头像修改成功");
		case "User/appendDetailInfo":
			for (String k : new String[] { "car_brand_id", "car_version_id", "intro", "marital", "occupation", "education", "height", "hobby",
					"chest", "weight", "school", "industry_id", "birthday", "uname", "api_icon" })
				if (r.has(k)) set(me, k, r.s(k));
			return ok("", "修改成功");
		case "User/uploadZonePhotos":
			return photo(me, Store.upload(r.s("photo")), r.s("sort"));
		case "User/removeZonePhoto":
			me.photos.removeIf(p -> p[0].equals(r.s("pid")));
			resort(me);
			return ok("", "删除成功");
		case "User/changePhotoSort":
			for (String pair : r.s("ids_sort").split(";")) {
				String[] v = pair.split(",");
				for (String[] p : me.photos)
					if (v.length == 2 && p[0].equals(v[0].trim())) p[2] = v[1].trim();
			}
			resort(me);
			return ok("", "排序成功");
		case "User/setUserIdearTheme":
			me.theme = s.ref("themes", r.s("aid"));
			return me.theme.isEmpty() ? fail("主题不存在") : ok(me.theme, "设置成功");
		case "User/addIdentityInfo":
			me.auth1 = Store.upload(r.s("authentic_photo"));
			me.auth2 = Store.upload(r.s("authentic_photo2"));
			if (me.auth1.isEmpty() || me.auth2.isEmpty()) return fail("请上传认证照片");
			me.authentic = "1";
			return ok("", "提交成功,请等待审核");
		case "Index/uploadNowlocation":
			locate(me, r);
			return ok("", "位置已更新");
		case "Func/getFriendsList":
			List<JsonObject> friends = new ArrayList<>();
			for (Store.User f : s.users.values())
				if (following(me, f) == 3) friends.add(brief(r, f, me));
			return ok(list(friends));
		case "User/getAutoRecList":
			return recommendations(r, me);
		case "Func/doFollow":
		case "Func/unFollow":
			Store.User f = s.user(r.i("fid"));
			if (f == null) return fail("用户不存在");
			if (f == me) return fail("不能关注自己");
			if (key.endsWith("doFollow")) me.follows.add(f.uid);
			else me.follows.remove(f.uid);
			return ok(String.valueOf(following(me, f)), key.endsWith("doFollow") ? "关注成功" : "已取消关注");
		case "Func/getMyGroupList":
			return ok(o("my_follow_num", me.follows.size(), "my_fans_num", fans(me).size()));
		case "Func/getMyfollows":
		case "Func/getMyfans":
			List<JsonObject> l = new ArrayList<>();
			for (Store.User x : key.endsWith("follows") ? users(me.follows) : fans(me)) l.add(brief(r, x, me));
			return ok(list(l));
		case "User/get_follow_status":
			Store.User to = s.user(r.i("to"));
			return to == null ? fail("用户不存在") : ok(String.valueOf(following(me, to)));
		case "User/accuseOther":
			Store.User bad = s.user(r.i("fid"));
			if (bad == null || bad == me) return fail("举报对象不存在");
			String why = REASONS[Math.max(0, Math.min(4, r.i("cid")))];
			s.reports.add(new String[] { "user", String.valueOf(me.uid), String.valueOf(bad.uid), why });
			me.black.put(bad.uid, new String[] { why, String.valueOf(System.currentTimeMillis() / 1000) });
			return ok("", "举报成功");
		case "User/getBlackList":
			List<JsonObject> black = new ArrayList<>();
			for (Integer b : me.black.keySet()) {
				Store.User x = s.user(b);
				black.add(o("buid", String.valueOf(b), "b_icon", img(r, x.icon), "b_uname", x.uname, "remark", me.black.get(b)[0], "btime",
						me.black.get(b)[1]));
			}
			return ok(list(black));
		case "User/unBlackRelation":
			return me.black.remove(r.i("fid")) == null ? fail("不在黑名单中") : ok("", "已移出黑名单");
		case "Index/recommend":
			Store.User o = s.user(r.i("o_uid"));
			if (!"1".equals(me.vip)) return fail("只有至尊VIP可以推荐");
			if (o == null) return fail("用户不存在");
			s.reports.add(new String[] { "recommend", String.valueOf(me.uid), String.valueOf(o.uid), r.s("rec_name") });
			return ok("", "推荐成功");
		case "User/setHideMod":
			String mode = r.s("hideMod");
			if (!Arrays.asList("1", "2", "3").contains(mode)) return fail("参数错误");
			if ("3".equals(mode) && !"1".equals(me.vip)) return fail("仅至尊VIP可用");
			me.hideMod = mode;
			return ok(mode, "设置成功");
		case "User/setMsgRemind":
			me.remind = "0".equals(r.s("isRemind")) ? "0" : "1";
			return ok(me.remind, "设置成功");
		}
		return null;
	}

	private static final List<String> KNOWN = Arrays.asList("Passport/resetpass", "User/addBasicInfo", "User/getUserInfos", "Func/doSaveAvatar",
			"User/appendDetailInfo", "User/uploadZonePhotos", "User/removeZonePhoto", "User/changePhotoSort", "User/setUserIdearTheme",
			"User/addIdentityInfo", "Index/uploadNowlocation", "Func/getFriendsList", "User/getAutoRecList", "Func/doFollow", "Func/unFollow",
			"Func/getMyGroupList", "Func/getMyfollows", "Func/getMyfans", "User/get_follow_status", "User/accuseOther", "User/getBlackList",
			"User/unBlackRelation", "Index/recommend", "User/setHideMod", "User/setMsgRemind");

	/** What HttpHelper turns into the forced re-login (the session is gone). */
	static JsonObject loginTimeout() {
		return o("result", "fail", "msg", "-1", "info", "");
	}

	private JsonObject sms(String phone, boolean forPassword) {
		if (!phone.matches("\\d{5,15}")) return fail("手机号格式不正确");
		Store.User u = s.byPhone(phone);
		if (!forPassword && u != null) return fail("该手机号已注册");
		if (forPassword && u == null) return fail("该手机号未注册");
		String code = String.format("%06d", rnd.nextInt(1000000));
		s.sms.put(phone, code);
		System.out.println("SMS " + phone + " " + code);
		return ok("", "发送成功");
	}

	private JsonObject reg(Backend.Req r) {
		String phone = r.s("mbnumber");
		if (phone.isEmpty() || r.s("pass").isEmpty()) return fail("手机号和密码不能为空");
		if (s.byPhone(phone) != null) return fail("该手机号已注册");
		if (!r.s("exnum").equals(s.sms.get(phone))) return fail("验证码错误");
		s.sms.remove(phone);
		Store.User u = s.newUser();
		u.phone = phone;
		u.pwd = Backend.md5(r.s("pass"));
		u.uname = r.has("uname") ? r.s("uname") : phone;
		return ok(o("uid", u.uid), "注册成功");
	}

	private JsonObject login(Backend.Req r) {
		Store.User u = s.byPhone(r.s("mbnumber"));
		if (u == null) return fail("该手机号未注册");
		if (!u.pwd.equals(Backend.md5(r.s("password")))) return fail("密码错误");
		if (u.sex.isEmpty()) return o("result", "fail", "msg", "未填写基本信息", "info", o("uid", u.uid));
		session(r, u);
		return ok(detail(r, u, u, false), "登录成功");
	}

	/** WeChat sign-in: the user of this openid, made on first sight from the nickname and head image. */
	private JsonObject otherLogin(Backend.Req r) {
		String openid = r.s("api_key");
		if (openid.isEmpty()) return fail("授权失败");
		Store.User u = null;
		for (Store.User x : s.users.values())
			if (openid.equals(x.openid)) u = x;
		if (u == null) {
			u = s.newUser();
			u.openid = openid;
			u.uname = r.s("uname");
			u.icon = r.s("api_icon");
		}
		session(r, u);
		return ok(detail(r, u, u, false), u.sex.isEmpty() ? "未填写基本信息" : "登录成功");
	}

	private void session(Backend.Req r, Store.User u) {
		String token = Backend.md5(u.uid + ":" + System.nanoTime() + ":" + rnd.nextLong());
		s.sessions.put(token, u.uid);
		r.cookie = "QKSID=" + token + "; Path=/";
		u.active = System.currentTimeMillis();
	}

	private JsonObject findPassword(Backend.Req r) {
		String phone = r.s("mbnumber");
		Store.User u = s.byPhone(phone);
		if (u == null) return fail("该手机号未注册");
		if (!r.s("exnum").equals(s.sms.get(phone))) return fail("验证码错误");
		JsonObject bad = newPassword(r);
		if (bad != null) return bad;
		s.sms.remove(phone);
		u.pwd = Backend.md5(r.s("password"));
		return ok("", "密码修改成功");
	}

	private JsonObject resetPass(Backend.Req r, Store.User me) {
		if (!me.pwd.equals(Backend.md5(r.s("oldpass")))) return fail("原密码错误");
		JsonObject bad = newPassword(r);
		if (bad != null) return bad;
		me.pwd = Backend.md5(r.s("password"));
		return ok("", "密码修改成功");
	}

	private static JsonObject newPassword(Backend.Req r) {
		if (r.s("password").isEmpty()) return fail("密码不能为空");
		return r.s("password").equals(r.s("password2")) ? null : fail("两次密码不一致");
	}

	private JsonObject basicInfo(Backend.Req r, Store.User me) {
		String icon = Store.upload(r.s("api_icon"));
		if (!icon.isEmpty()) me.icon = icon;
		for (String k : new String[] { "uname", "birthday", "sex" })
			if (r.has(k)) set(me, k, r.s(k));
		return ok(o("uid", me.uid, "api_icon", img(r, me.icon)), "添加成功");
	}

	private JsonObject setRegId(String regId, int uid) {
		if (regId.isEmpty() || s.user(uid) == null) return fail("regId or uid is null");
		if (regId.startsWith("_1_")) {
			Integer b = s.bound.get(regId.substring(3));
			if (b != null && b == uid) s.bound.remove(regId.substring(3));
		} else {
			s.bind(regId, uid);
		}
		return ok("", "操作成功");
	}

	private void set(Store.User u, String k, String v) {
		switch (k) {
		case "car_brand_id": u.brand = v; break;
		case "car_version_id": u.version = v; break;
		case "intro": u.intro = v; break;
		case "marital": u.marital = v; break;
		case "occupation": u.occupation = v; break;
		case "education": u.education = v; break;
		case "height": u.height = v; break;
		case "hobby": u.hobby = v; break;
		case "chest": u.chest = v; break;
		case "weight": u.weight = v; break;
		case "school": u.school = v; break;
		case "industry_id": u.industry = v; break;
		case "birthday": u.birthday = v; break;
		case "uname": u.uname = v; break;
		case "sex": u.sex = v; break;
		case "api_icon": u.icon = Store.upload(v); break;
		}
	}

	/** A profile: the list fields, the own phone, and with lists photos, groups and the newest post (B5, F1). */
	private JsonObject detail(Backend.Req r, Store.User u, Store.User viewer, boolean lists) {
		JsonObject j = brief(r, u, viewer);
		j.add("birthday", el(u.birthday));
		j.add("school", el(u.school));
		j.add("height", el(u.height));
		j.add("weight", el(u.weight));
		j.add("hobby", el(u.hobby));
		j.add("education", el(u.education));
		j.add("marital_status", el(u.marital));
		j.add("chest", el(s.ref("chest", u.chest)));
		j.add("hide_mod", el(u.hideMod));
		j.add("msg_remind", el(u.remind));
		j.add("last_login_time", el(ago(u.active)));
		if (viewer == u) j.add("mbnumber", el(u.phone));
		if (!lists) return j;
		List<JsonObject> photos = new ArrayList<>();
		for (String[] p : u.photos)
			photos.add(o("id", p[0], "uid", String.valueOf(u.uid), "photo", img(r, p[1]), "sort", p[2]));
		j.add("photos", el(photos));
		List<JsonObject> groups = new ArrayList<>();
		for (Store.Group g : s.groups.values())
			if (g.members.containsKey(u.uid)) groups.add(group(r, g, viewer));
		j.add("my_joined_groups", el(groups));
		Store.Feed last = null;
		for (Store.Feed f : s.feeds.values())
			if (f.uid == u.uid) last = f;
		j.add("newest_feed", last == null ? el("") : el(Arrays.asList(feed(r, last))));
		return j;
	}

	private JsonObject photo(Store.User me, String url, String sort) {
		if (url.isEmpty()) return fail("请上传照片");
		for (String[] p : me.photos) {
			if (p[2].equals(sort)) {
				p[1] = url;
				return ok("", "上传成功");
			}
		}
		if (me.photos.size() >= 8) return fail("最多上传8张照片");
		me.photos.add(new String[] { String.valueOf(++me.photoSeq), url, String.valueOf(me.photos.size() + 1) });
		return ok("", "上传成功");
	}

	private static void resort(Store.User u) {
		u.photos.sort(Comparator.comparingInt(p -> Store.num(p[2])));
		for (int i = 0; i < u.photos.size(); i++) u.photos.get(i)[2] = String.valueOf(i + 1);
	}

	private static void locate(Store.User u, Backend.Req r) {
		double lat = r.d("latitude"), lng = r.d("longitude");
		if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
			u.lat = lat;
			u.lng = lng;
		}
	}

	/** Users with a known place, nearest first; the filtered variant applies B3's choices. */
	private JsonObject nearby(Backend.Req r, Store.User me, boolean filtered) {
		if (me != null) locate(me, r);
		double lat = r.d("latitude"), lng = r.d("longitude");
		List<Store.User> l = new ArrayList<>();
		for (Store.User u : s.users.values())
			if (!u.sex.isEmpty() && !Double.isNaN(u.lat) && visible(u, me) && (!filtered || matches(u, r))) l.add(u);
		l.sort(Comparator.comparingDouble(u -> metres(lat, lng, u.lat, u.lng)));
		List<JsonObject> out = new ArrayList<>();
		for (Store.User u : l) out.add(brief(r, u, me));
		return page(out, r, false);
	}

	private boolean matches(Store.User u, Backend.Req r) {
		if (r.has("sex") && !r.s("sex").equals(u.sex)) return false;
		if (r.has("identity") && !r.s("identity").equals(identity(u))) return false;
		if (r.has("industry_id") && !r.s("industry_id").equals(u.industry)) return false;
		if (r.has("constellation") && star(u.birthday) != r.i("constellation")) return false;
		if (!within(r.s("age_range"), age(u.birthday)) || !within(r.s("height_range"), Store.num(u.height))) return false;
		return r.i("ctime") <= 0 || System.currentTimeMillis() - u.active <= r.i("ctime") * 1000L;
	}

	private static boolean within(String range, int v) {
		String[] p = range.split(",");
		return p.length != 2 || v >= Store.num(p[0]) && v <= Store.num(p[1]);
	}

	/** Users whose name holds the key, or whose number or phone is the key. */
	private JsonObject search(Backend.Req r) {
		String key = r.s("key");
		List<JsonObject> l = new ArrayList<>();
		for (Store.User u : s.users.values())
			if (!key.isEmpty() && !u.sex.isEmpty() && !"1".equals(u.hideMod)
					&& (u.uname.contains(key) || key.equals(String.valueOf(u.uid)) || key.equals(u.phone)))
				l.add(brief(r, u, null));
		return page(l, r, true);
	}

	private JsonObject recommendations(Backend.Req r, Store.User me) {
		List<JsonObject> l = new ArrayList<>();
		List<String> phones = Arrays.asList(r.s("mobilenums").replace(" ", "").split(","));
		for (Store.User u : s.users.values()) {
			if (u == me || u.phone.isEmpty() || !phones.contains(u.phone) || me.follows.contains(u.uid)) continue;
			int a = age(u.birthday);
			l.add(o("uid", String.valueOf(u.uid), "mbnumber", u.phone, "uname", u.uname, "api_icon", img(r, u.icon),
					"distance", dist(metres(me.lat, me.lng, u.lat, u.lng)), "sex", u.sex, "age", a < 0 ? "" : String.valueOf(a)));
		}
		return ok(o("reg_friends", l));
	}

	private List<Store.User> fans(Store.User me) {
		List<Store.User> l = new ArrayList<>();
		for (Store.User u : s.users.values())
			if (u.follows.contains(me.uid)) l.add(u);
		return l;
	}

	private List<Store.User> users(Iterable<Integer> ids) {
		List<Store.User> l = new ArrayList<>();
		for (Integer i : ids) l.add(s.user(i));
		return l;
	}

	/** Gson lists: "" when empty, which the screens show as "暂无数据". */
	static Object list(List<?> l) {
		return l.isEmpty() ? "" : l;
	}

	private JsonObject areas(int pid) {
		List<JsonObject> l = new ArrayList<>();
		for (Object[] a : s.areas())
			if ((Integer) a[1] == pid) l.add(o("area_id", a[0], "title", a[2]));
		return ok(l);
	}

	@SuppressWarnings("unchecked")
	private JsonObject brands(Backend.Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (Object[] b : s.brands()) {
			List<JsonObject> models = new ArrayList<>();
			for (Object[] m : (List<Object[]>) b[2])
				models.add(o("id", String.valueOf(m[0]), "bid", String.valueOf(b[0]), "model_num", m[1]));
			l.add(o("brand_id", String.valueOf(b[0]), "brand_name", b[1], "brand_logo", icon(r, "b", String.valueOf(b[0])), "brand_versions", models));
		}
		return ok(l);
	}

	private JsonObject industries(Backend.Req r) {
		List<JsonObject> l = new ArrayList<>();
		JsonArray a = s.data.getAsJsonArray("industries");
		for (int i = 1; i <= a.size(); i++)
			l.add(o("id", String.valueOf(i), "icon", icon(r, "i", String.valueOf(i)), "industry_name", a.get(i - 1).getAsString()));
		return ok(l);
	}

	/** A data.json list as rows {idKey, desKey} (with id and ramark where the entity has them). */
	private List<JsonObject> attrs(String list, String idKey, String desKey, boolean withId) {
		List<JsonObject> l = new ArrayList<>();
		Map<String, String> named = new LinkedHashMap<>();
		JsonElement src = s.data.get(list);
		if (src.isJsonObject()) { // the ids the app sends, with their names
			for (Map.Entry<String, JsonElement> e : src.getAsJsonObject().entrySet())
				named.put(e.getKey(), e.getValue().getAsString());
		} else { // numbered from 1
			for (JsonElement e : src.getAsJsonArray())
				named.put(String.valueOf(named.size() + 1), e.getAsString());
		}
		for (Map.Entry<String, String> e : named.entrySet()) {
			JsonObject j = o(idKey, e.getKey(), desKey, e.getValue());
			if (withId) {
				j.addProperty("id", e.getKey());
				j.addProperty("ramark", "");
			}
			l.add(j);
		}
		return l;
	}
}
