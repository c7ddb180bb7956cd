// Backend stand-in: feed posts and comments, chat messages (one-to-one, group, cards), conversation lists and their pushes.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Talk extends Area {

	Talk(Store s) {
		super(s);
	}

	@Override
	JsonObject call(String key, Backend.Req r) {
		Store.Feed f = s.feeds.get(r.i("feed_id"));
		switch (key) {
		case "User/FeedDetail":
			return f == null ? fail("该留言不存在") : ok(o("feeddata", feed(r, f)));
		case "User/getCommentList":
			if (f == null) return fail("该留言不存在");
			List<JsonObject> l = new ArrayList<>();
			for (int i = f.comments.size() - 1; i >= 0; i--) {
				String[] c = f.comments.get(i);
				Store.User u = s.user(Store.num(c[0]));
				l.add(o("uid", c[0], "uname", u.uname, "avatar_small", img(r, u.icon), "content", c[1], "ctime", c[2]));
			}
			return page(l, r, false);
		}
		Store.User me = me(r);
		switch (key) {
		case "Index/doPost":
		case "Index/index":
		case "User/del_feed":
		case "Func/report":
		case "Func/addcomment":
		case "User/doPost":
		case "User/sendGroupMsg":
		case "User/messageDel":
		case "User/delAllMsgList":
		case "User/getMsgList":
		case "User/getMsgCnt":
			if (me == null) return fail("用户不存在");
			break;
		default:
			return null;
		}
		switch (key) {
		case "Index/doPost":
			return post(r, me);
		case "Index/index":
			return feeds(r, me);
		case "User/del_feed":
			if (f == null) return fail("该留言不存在");
			if (f.uid != me.uid) return fail("只能删除自己的留言");
			s.feeds.remove(f.id);
			return ok("", "删除成功");
		case "Func/report":
			s.reports.add(new String[] { "feed", String.valueOf(me.uid), r.s("aid"), r.s("reason") });
			return ok("", "举报成功");
		case "Func/addcomment":
			if (f == null) return fail("该留言不存在");
			if (r.s("content").isEmpty()) return fail("评论不能为空");
			f.comments.add(new String[] { String.valueOf(me.uid), r.s("content"), String.valueOf(System.currentTimeMillis() / 1000) });
			return ok("", "评论成功");
		case "User/doPost":
		case "User/sendGroupMsg":
			return send(r, me, key.endsWith("doPost"));
		case "User/messageDel":
			me.convs.removeIf(c -> c.id == r.i("list_id"));
			return ok("", "删除成功");
		case "User/delAllMsgList":
			me.convs.clear();
			return ok("", "清空成功");
		case "User/getMsgCnt":
			List<JsonObject> cnt = new ArrayList<>();
			for (Store.Conv c : me.convs) cnt.add(o("list_id", c.id, "num", c.unread));
			return ok(cnt);
		default:
			return conversations(r, me);
		}
	}

	/** M4: text, up to nine uploaded pictures ("ResultInfo|ResultInfo|…") and the place. */
	private JsonObject post(Backend.Req r, Store.User me) {
		List<String[]> pics = Store.uploads(r.s("picinfo"));
		if (r.s("content").isEmpty() && pics.isEmpty()) return fail("内容不能为空");
		Store.Feed f = new Store.Feed();
		f.id = s.seq();
		f.uid = me.uid;
		f.content = r.s("content");
		f.city = r.s("city_name");
		f.lat = r.d("latitude");
		f.lng = r.d("longitude");
		f.pics.addAll(pics.subList(0, Math.min(9, pics.size())));
		s.feeds.put(f.id, f);
		return ok(String.valueOf(f.id), "发布成功");
	}

	/** Index/index: type 0 one user's posts (fid, else the caller), 1 nearby, 2 friends', 3 those the caller commented on. */
	private JsonObject feeds(Backend.Req r, Store.User me) {
		int type = r.i("type"), fid = r.has("fid") ? r.i("fid") : me.uid;
		double lat = r.d("latitude"), lng = r.d("longitude");
		List<Store.Feed> l = new ArrayList<>();
		for (Store.Feed f : s.feeds.values()) {
			Store.User author = s.user(f.uid);
			boolean in = type == 0 ? f.uid == fid
					: type == 1 ? !Double.isNaN(f.lat) && !me.black.containsKey(f.uid)
					: type == 2 ? following(me, author) == 3 : commented(f, me.uid) > 0;
			if (in) l.add(0, f);
		}
		if (type == 1) l.sort(Comparator.comparingDouble(f -> metres(lat, lng, f.lat, f.lng)));
		if (type == 3) l.sort(Comparator.comparingLong(f -> -commented(f, me.uid)));
		List<JsonObject> out = new ArrayList<>();
		for (Store.Feed f : l) out.add(feed(r, f));
		JsonObject res = page(out, r, true), info = res.getAsJsonObject("info");
		// an empty page carries no "data": only then does MessageList_Activity clear the rows it shows
		if (info.getAsJsonArray("data").size() == 0) info.remove("data");
		return res;
	}

	private static long commented(Store.Feed f, int uid) {
		long last = 0;
		for (String[] c : f.comments)
			if (Store.num(c[0]) == uid) last = Long.parseLong(c[2]);
		return last;
	}

	/**
	 * A chat message (SendMsgDao, FriendListActivity/GroupListActivity cards): content is the JSON
	 * {messageId, mtime, type, content, duration, fromuid[, touid]}. It goes into both sides' conversation
	 * lists and is pushed: tp 1 to the receiver's devices, tp 2 to the group's tag.
	 */
	private JsonObject send(Backend.Req r, Store.User me, boolean single) {
		Store.Msg m = new Store.Msg();
		m.id = s.seq();
		m.from = me.uid;
		try {
			JsonObject c = JsonParser.parseString(r.s("content")).getAsJsonObject();
			m.type = c.has("type") ? c.get("type").getAsString() : "str";
			m.content = c.has("content") ? c.get("content").getAsString() : "";
			m.duration = c.has("duration") ? c.get("duration").getAsString() : "";
			m.msgId = c.has("messageId") ? c.get("messageId").getAsString() : "";
		} catch (Exception e) {
			m.content = r.s("content");
		}
		if (m.content.isEmpty()) return fail("消息不能为空");
		if (m.msgId.isEmpty()) m.msgId = String.valueOf(m.time);
		String shown = "img".equals(m.type) ? "[图片]" : "sound".equals(m.type) ? "[语音]" : "str".equals(m.type) ? m.content : "[分享]";
		// the conversation list keeps a picture or a voice in the chat protocol's form, as C1 reads it
		String last = "img".equals(m.type) ? o("image", o("fileName", m.content)).toString()
				: "sound".equals(m.type) ? o("audio", o("fileName", m.content, "times", m.duration)).toString() : shown;
		JsonObject extras = o("tp", single ? "1" : "2", "f", String.valueOf(me.uid), "t", "", "c", m.content, "i", m.msgId, "p", m.type,
				"d", m.duration);
		if (single) {
			Store.User to = s.user(r.i("to"));
			if (to == null) return fail("用户不存在");
			m.to = to.uid;
			conv(me, 1, to.uid, last, m, me);
			conv(to, 1, me.uid, last, m, me);
			extras.addProperty("t", String.valueOf(to.uid));
			s.msgs.add(m);
			s.push(to.uid, me.uname + ":" + shown, extras);
		} else {
			Store.Group g = s.groups.get(r.i("group_id"));
			if (g == null) return fail("群组不存在");
			if (!g.members.containsKey(me.uid)) return fail("您不是该群成员");
			m.group = g.id;
			for (Integer u : g.members.keySet()) conv(s.user(u), 2, g.id, last, m, me);
			extras.addProperty("t", String.valueOf(g.id));
			s.msgs.add(m);
			s.pushTag(String.valueOf(g.id), g.name + ":" + shown, extras);
		}
		return ok(o("message_id", m.id), "发送成功");
	}

	private void conv(Store.User u, int type, int peer, String content, Store.Msg m, Store.User sender) {
		Store.Conv c = null;
		for (Store.Conv x : u.convs)
			if (x.type == type && x.peer == peer) c = x;
		if (c == null) {
			c = new Store.Conv();
			c.id = s.seq();
			c.type = type;
			c.peer = peer;
			u.convs.add(c);
		}
		c.content = content;
		c.time = m.time;
		c.msgId = m.id;
		c.unread = u == sender ? 0 : c.unread + 1;
	}

	/** User/getMsgList (ChatListMsgDao): the caller's conversation list, newest first (C1's MessageInfo rows; ctime in ms). */
	private JsonObject conversations(Backend.Req r, Store.User me) {
		List<Store.Conv> l = new ArrayList<>(me.convs);
		l.sort(Comparator.comparingLong(c -> -c.time));
		List<JsonObject> out = new ArrayList<>();
		for (Store.Conv c : l) {
			Store.User u = c.type == 1 ? s.user(c.peer) : null;
			Store.Group g = c.type == 2 ? s.groups.get(c.peer) : null;
			if (u == null && g == null) continue;
			out.add(o("list_id", c.id, "list_type", c.type, "from_uid", String.valueOf(c.peer), "uname", u != null ? u.uname : g.name,
					"avatar_small", img(r, u != null ? u.icon : g.logo), "content", c.content, "ctime", String.valueOf(c.time), "message_id", c.msgId));
		}
		return ok(out);
	}
}
