// Backend stand-in: group endpoints (Apixx/*: find, create, join, members and their ranks, settings).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Groups extends Area {

	private static final java.util.Set<String> ACTS = new java.util.HashSet<>(java.util.Arrays.asList("Apixx/viewGroupDetails",
			"Apixx/getGroupMembersList", "Apixx/verifyJoinApply", "Apixx/manageGroupMembers", "Apixx/applyJoinGroup", "Apixx/accuseGroup",
			"Apixx/setRemindGrpMsg", "Apixx/quitThisGroup", "Apixx/delMyGroup", "Apixx/editGroupInfos"));

	Groups(Store s) {
		super(s);
	}

	@Override
	JsonObject call(String key, Backend.Req r) {
		Store.User me = s.user(r.i("uid"));
		Store.Group g = s.groups.get(r.i("group_id"));
		switch (key) {
		case "Apixx/getGroupsReced":
			List<Store.Group> hot = new ArrayList<>();
			for (Store.Group x : s.groups.values())
				if (!"1".equals(x.viewType)) hot.add(x);
			hot.sort(Comparator.comparingInt(x -> -x.members.size()));
			return ok(groups(r, hot.subList(0, Math.min(20, hot.size())), me));
		case "Apixx/getGroupsNearBy":
			double lat = r.d("latitude"), lng = r.d("longitude");
			List<Store.Group> near = new ArrayList<>();
			for (Store.Group x : s.groups.values())
				if (!Double.isNaN(groupMetres(x, lat, lng)) && (!"1".equals(x.viewType) || me != null && "1".equals(me.vip))) near.add(x);
			near.sort(Comparator.comparingDouble(x -> groupMetres(x, lat, lng)));
			return ok(o("groups", groups(r, near, me)));
		case "Apixx/findGroupsByCon":
			String k = r.s("search_key");
			List<Store.Group> found = new ArrayList<>();
			for (Store.Group x : s.groups.values())
				if (!k.isEmpty() && (x.name.contains(k) || k.equals(String.valueOf(100000 + x.id)) || k.equals(String.valueOf(x.id)))) found.add(x);
			return ok(Users.list(groups(r, found, me)));
		case "Apixx/createGroupByMobile":
			return me == null ? fail("用户不存在") : create(r, me);
		case "Apixx/getMyFriendGroups":
			if (me == null) return fail("用户不存在");
			List<Store.Group> created = new ArrayList<>(), joined = new ArrayList<>();
			for (Store.Group x : s.groups.values())
				if (x.owner == me.uid) created.add(x);
				else if (x.members.containsKey(me.uid)) joined.add(x);
			return ok(o("my_created_groups", Users.list(groups(r, created, me)), "my_joined_groups", Users.list(groups(r, joined, me))));
		}
		if (!ACTS.contains(key)) return null;
		if (g == null) return fail("群组不存在");
		Store.Member m = me == null ? null : g.members.get(me.uid);
		switch (key) {
		case "Apixx/viewGroupDetails":
			return ok(details(r, g, me));
		case "Apixx/getGroupMembersList":
			List<JsonObject> admins = new ArrayList<>(), members = new ArrayList<>(), applies = new ArrayList<>();
			for (Store.Member x : g.members.values())
				if (x.rank == 2) admins.add(member(r, x));
				else if (x.rank == 3) members.add(member(r, x));
			for (Store.Member x : g.applies.values()) applies.add(member(r, x));
			List<JsonObject> master = new ArrayList<>();
			master.add(member(r, g.members.get(g.owner)));
			return ok(o("apply_joiners", Users.list(applies), "group_master", master, "group_admin", Users.list(admins), "group_members",
					Users.list(members)));
		case "Apixx/verifyJoinApply":
			Store.Member a = g.applies.remove(r.i("uid"));
			if (a == null) return fail("申请不存在");
			if (!"1".equals(r.s("apply_res"))) return ok("", "已拒绝该申请");
			if (g.members.size() >= capacity(g)) return fail("群成员已满");
			a.time = System.currentTimeMillis();
			g.members.put(a.uid, a);
			return ok("", "已同意该申请");
		case "Apixx/manageGroupMembers":
			if (m == null) return fail("该用户不是群成员");
			if (m.rank == 1) return fail("不能操作群主");
			if ("1".equals(r.s("is_del"))) {
				g.members.remove(m.uid);
				return ok("", "已移出群组");
			}
			if (!"2".equals(r.s("handle_type")) && !"3".equals(r.s("handle_type"))) return fail("参数错误");
			m.rank = Store.num(r.s("handle_type"));
			return ok("", m.rank == 2 ? "已设为管理员" : "已设为普通成员");
		}
		if (me == null) return fail("用户不存在");
		switch (key) {
		case "Apixx/applyJoinGroup":
			if (m != null) return fail("您已是群成员");
			if (g.members.size() >= capacity(g)) return fail("群成员已满");
			Store.Member n = new Store.Member();
			n.uid = me.uid;
			n.words = r.s("leave_words");
			if ("1".equals(g.audit)) {
				g.applies.put(me.uid, n);
				return ok("", "申请已提交,请等待审核");
			}
			g.members.put(me.uid, n);
			return ok("", "加入成功");
		case "Apixx/accuseGroup":
			s.reports.add(new String[] { "group", String.valueOf(me.uid), String.valueOf(g.id), r.s("cid") });
			return ok("", "举报成功");
		}
		if (m == null) return fail("您不是该群成员");
		switch (key) {
		case "Apixx/setRemindGrpMsg":
			m.remind = "1".equals(r.s("is_remind")) ? "1" : "0";
			return ok(m.remind, "设置成功");
		case "Apixx/quitThisGroup":
			if (m.rank == 1) return fail("群主不能退出群组");
			g.members.remove(me.uid);
			return ok("", "已退出群组");
		case "Apixx/delMyGroup":
			if (m.rank != 1) return fail("只有群主可以解散群组");
			s.groups.remove(g.id);
			return ok("", "群组已解散");
		case "Apixx/editGroupInfos":
			if (m.rank > 2) return fail("没有权限");
			if (r.has("group_name")) g.name = r.s("group_name");
			if (r.has("group_logo")) g.logo = Store.upload(r.s("group_logo"));
			if (r.has("group_info")) g.intro = r.s("group_info");
			if (r.has("is_audit")) g.audit = "1".equals(r.s("is_audit")) ? "1" : "0";
			if (r.has("a_view_type") && "1".equals(me.vip)) g.viewType = "1".equals(r.s("a_view_type")) ? "1" : "0";
			return ok("", "修改成功");
		}
		return null;
	}

	private List<JsonObject> groups(Backend.Req r, List<Store.Group> l, Store.User me) {
		List<JsonObject> out = new ArrayList<>();
		for (Store.Group x : l) out.add(group(r, x, me));
		return out;
	}

	/** G3: name, logo, up to three places, intro, audit and (for VIPs) the visibility. */
	private JsonObject create(Backend.Req r, Store.User me) {
		if (r.s("group_name").isEmpty()) return fail("请输入群名称");
		Store.Group g = new Store.Group();
		g.id = s.seq();
		g.owner = me.uid;
		g.name = r.s("group_name");
		g.logo = Store.upload(r.s("group_logo"));
		g.intro = r.s("group_info");
		g.audit = "1".equals(r.s("is_audit")) ? "1" : "0";
		g.viewType = "1".equals(r.s("a_view_type")) && "1".equals(me.vip) ? "1" : "0";
		for (int i = 0; i < 3; i++) {
			g.lat[i] = r.d("group_latitude" + (i + 1));
			g.lng[i] = r.d("group_longitude" + (i + 1));
		}
		Store.Member owner = new Store.Member();
		owner.uid = me.uid;
		owner.rank = 1;
		g.members.put(me.uid, owner);
		s.groups.put(g.id, g);
		return ok(String.valueOf(g.id), "创建成功");
	}

	/** G5: the group, its owner, members, and member_rank only when the viewer is a member. */
	private JsonObject details(Backend.Req r, Store.Group g, Store.User me) {
		JsonObject j = group(r, g, me);
		Store.User owner = s.user(g.owner);
		List<JsonObject> master = new ArrayList<>(), members = new ArrayList<>();
		master.add(o("uid", String.valueOf(owner.uid), "uname", owner.uname, "api_icon", img(r, owner.icon)));
		for (Store.Member x : g.members.values()) {
			Store.User u = s.user(x.uid);
			members.add(o("uid", String.valueOf(u.uid), "uname", u.uname, "api_icon", img(r, u.icon), "sex", u.sex, "identity", identity(u)));
		}
		j.add("grpmaster", el(master));
		j.add("members", el(members));
		j.addProperty("creat_time", date(g.ctime, "yyyy-MM-dd"));
		if (me != null && g.members.containsKey(me.uid)) j.addProperty("member_rank", g.members.get(me.uid).rank);
		return j;
	}

	private JsonObject member(Backend.Req r, Store.Member m) {
		Store.User u = s.user(m.uid);
		int a = age(u.birthday);
		return o("uid", u.uid, "uname", u.uname, "api_icon", img(r, u.icon), "sex", u.sex, "identity", identity(u), "ctime",
				date(m.time, "yyyy-MM-dd"), "member_rank", String.valueOf(m.rank), "age", a < 0 ? "" : String.valueOf(a), "joinwords", m.words);
	}
}
