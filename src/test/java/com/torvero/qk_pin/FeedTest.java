/*
 * Drives the feed features: my posts and someone else's posts, the three feed pages, posting with
 * photos and a picked place, reading and commenting, deleting or reporting, and empty or vanished
 * posts. Each test seeds users, follows, posts and comments through api, then opens screens from a
 * tab and follows the intents they start. enter builds screens as ActivityControllers so tests can
 * later pause and resume them to force a reload; feeds stores its controller in the static feed
 * for that purpose. Distances come out of latitude alone, since every post uses the same
 * longitude.
 */
package com.torvero.qk_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.photo.choosephotos.photo.Item;
import com.torvero.qk_pin.activity.MainActivity;
import com.torvero.qk_pin.activity.ChoiseAddressActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.activity.b.B7_Report_PopupWindow;
import com.torvero.qk_pin.activity.d.D1_Activity;
import com.torvero.qk_pin.activity.e.E_IndexActivity;
import com.torvero.qk_pin.activity.f.F1_Activity;
import com.torvero.qk_pin.activity.f.MessageList_Activity;
import com.torvero.qk_pin.activity.m.CommentMessageFragment;
import com.torvero.qk_pin.activity.m.M1_Activity;
import com.torvero.qk_pin.activity.m.M2_Activity;
import com.torvero.qk_pin.activity.m.M2_PopupWindow;
import com.torvero.qk_pin.activity.m.M3_Activity;
import com.torvero.qk_pin.activity.m.M4_Activity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class FeedTest extends AppTest {

	/** A post made by another phone (with one picture: the app posts none without). Returns its feed_id. */
	static String post(int uid, String text, String lat) throws Exception {
		// The picture is described as width 40 and height 30. Longitude is fixed, so latitude
		// alone sets distance: posts at 30.2741 show 0m in these tests and 30.3741 shows 11km, a
		// 0.1-degree gap of about 11.1 km.
		return api("Index", "doPost", "uid", "" + uid, "content", text, "picinfo", "url=/feed.jpg;image-width=40;image-height=30;",
				"latitude", lat, "longitude", "120.1551", "city_name", "杭州市").getString("info");
	}

	/** Opens the screen `from` started last, keeping its controller to come back to it. */
	static <T extends Activity> ActivityController<T> enter(Activity from, Class<T> type) {
		// Unlike follow, this builds the started screen through setup so the caller gets its
		// controller for later lifecycle calls. It asserts the intent targets the expected class
		// first.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup();
	}

	/** 我 tab, 我的留言. */
	private static ActivityController<MessageList_Activity> myPosts(MainActivity main) throws Exception {
		// Tab 4 holds F1_Activity, whose tv_style entry opens the posts list.
		F1_Activity f1 = (F1_Activity) tab(main, 4);
		f1.findViewById(R.id.tv_style).performClick();
		return enter(f1, MessageList_Activity.class);
	}

	/** The app started, logged in, 我的留言. */
	static ActivityController<MessageList_Activity> myPosts(String phone) throws Exception {
		// The app must be started before login can run.
		startApp();
		return myPosts(login(phone));
	}

	/**
	 * Controller of the M1_Activity opened by the last feeds call; each call overwrites it, and
	 * nearbyFriendsAndCommentedFeeds cycles its lifecycle to make the pages reload.
	 */
	private static ActivityController<M1_Activity> feed;

	/** 出行 tab, 时尚: the three feeds, once their pages exist. */
	private static M1_Activity feeds(MainActivity main) throws Exception {
		D1_Activity d1 = (D1_Activity) tab(main, 2);
		// Tab 2 holds D1_Activity, whose ll_style entry opens the feeds screen.
		d1.findViewById(R.id.ll_style).performClick();
		feed = enter(d1, M1_Activity.class);
		M1_Activity m1 = feed.get();
		assertEquals("时尚", text(m1, R.id.tv_title));
		m1.findViewById(R.id.radiobutton_home_2).performClick();
		idle(600); // the other pages ask for their lists 300 and 500 ms later
		landed();
		// Tapping radiobutton_home_2 must move the pager to page 2.
		assertEquals(2, ((ViewPager) m1.findViewById(R.id.view_pager)).getCurrentItem());
		return m1;
	}

	/** Feed page i: 0 nearby, 1 friends', 2 commented. */
	private static View page(M1_Activity m1, int i) {
		// Relies on the pager's children being in page order and on feeds having waited for all
		// three to be created.
		return ((ViewPager) m1.findViewById(R.id.view_pager)).getChildAt(i);
	}

	/** The app started, logged in, 好友 tab, the first friend's profile. */
	static B5_Activity friendProfile(String phone) throws Exception {
		E_IndexActivity e = (E_IndexActivity) tab(phone, 3);
		// A one-element array lets the lambda store the list it finds.
		ListView[] l = new ListView[1];
		waitUntil(() -> {
			for (android.support.v4.app.Fragment f : e.getSupportFragmentManager().getFragments())
				if (f instanceof com.torvero.qk_pin.activity.e.E1_Fragment && f.getView() != null) l[0] = list(f.getView());
			return l[0] != null && l[0].getAdapter() != null && l[0].getAdapter().getCount() > 0;
		});
		l[0].performItemClick(row(l[0], 0), 0, 0);
		B5_Activity b5 = follow(e, B5_Activity.class);
		// A non-empty tv_qk_num marks the profile as loaded.
		waitUntil(() -> text(b5, R.id.tv_qk_num).length() > 0);
		return b5;
	}

	private static M2_Activity detail(Activity from, View listRoot, int pos) throws Exception {
		// The tap goes to ll_item inside the row, not to the list itself.
		row(list(listRoot), pos).findViewById(R.id.ll_item).performClick();
		return follow(from, M2_Activity.class);
	}

	/** Taps the first photo slot, 从相册选择, and returns what the album picker gives back. */
	private static Intent pick(M4_Activity m4, int photos) throws Exception {
		m4.findViewById(R.id.iv_photo1).performClick();
		// Item 0 of the dialog is the album choice.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent picker = shadowOf(m4).getNextStartedActivity();
		ArrayList<Item> items = new ArrayList<Item>();
		for (int i = 0; i < photos; i++) {
			// Items are numbered from 1 and each points at a fresh temporary PNG.
			items.add(new Item(i + 1, write(File.createTempFile("photo", ".png"), png()).getPath()));
		}
		// The picker's result is delivered by hand under the "fileNames" extra; the picker intent
		// is returned so callers can read its "max" extra.
		shadowOf(m4).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("fileNames", items));
		return picker;
	}

	@Test
	public void myPostsListOnlyMineAndPageOnAtTheBottom() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "留言者", "1"), other = newUser(newPhone(), "路人", "2");
		for (int i = 1; i <= 12; i++) {
			// Twelve own posts make one full page of 10 plus two more; the other user's post must
			// never appear.
			post(me, "第" + i + "条", "30.2741");
		}
		post(other, "别人的", "30.2741");
		MessageList_Activity ml = myPosts(phone).get();
		assertEquals("我的留言", text(ml, R.id.tv_title));
		assertEquals("发布留言", text(ml, R.id.tv_right));
		ListView lv = list(root(ml));
		waitUntil(() -> count(root(ml)) == 10);
		View first = row(lv, 0);
		// Newest first, so row 0 is the twelfth post.
		assertEquals("第12条", text(first, R.id.tv_feel));
		assertEquals("留言者", text(first, R.id.tv_name));
		assertEquals("0m", text(first, R.id.tv_distance));
		// two stops at the last row load page 2, added once below page 1
		lv.setSelection(9);
		idle();
		ml.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ml.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> count(root(ml)) == 12);
		// After the second page only 12 rows exist, so the other user's post was left out and row
		// 11 is the oldest.
		assertEquals("第1条", text(row(lv, 11), R.id.tv_feel));
	}

	@Test
	public void someonesPostsFromTheirProfile() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "看客", "1"), friend = newUser(newPhone(), "博主", "2");
		mutual(me, friend);
		post(friend, "博主的留言", "30.2741");
		post(me, "我的留言", "30.2741");
		B5_Activity b5 = friendProfile(phone);
		b5.findViewById(R.id.ll_message).performClick();
		MessageList_Activity ml = follow(b5, MessageList_Activity.class);
		assertEquals("TA的留言", text(ml, R.id.tv_title));
		// On someone else's list the title switches and tv_right is empty, so there is no post
		// button.
		assertEquals("", text(ml, R.id.tv_right));
		waitUntil(() -> count(root(ml)) == 1);
		assertEquals("博主的留言", text(row(list(root(ml)), 0), R.id.tv_feel));
	}

	@Test
	public void nearbyFriendsAndCommentedFeeds() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "我", "1"), friend = newUser(newPhone(), "好友", "2"), fan = newUser(newPhone(), "粉丝", "2");
		mutual(me, friend);
		// The fan follows me one way only, so the fan is not a friend.
		api("Func", "doFollow", "uid", "" + fan, "fid", "" + me);
		// This post lies 0.1 degree north, so it sorts below the friend's on the nearby page.
		String far = post(fan, "远处的", "30.3741");
		post(friend, "好友的", "30.2741");
		api("Func", "addcomment", "uid", "" + me, "feed_id", far, "content", "路过");
		startApp();
		M1_Activity m1 = feeds(login(phone));
		// nearby: everyone's posts, closest (then newest) first
		View near = page(m1, 0), friends = page(m1, 1), commented = page(m1, 2);
		waitUntil(() -> count(near) > 1);
		assertEquals("好友的", text(row(list(near), 0), R.id.tv_feel));
		assertEquals("0m", text(row(list(near), 0), R.id.tv_distance));
		// friends': mutual follows only, not a fan's
		waitUntil(() -> count(friends) == 1);
		assertEquals("好友的", text(row(list(friends), 0), R.id.tv_feel));
		// the posts I commented on
		waitUntil(() -> count(commented) == 1);
		assertEquals("远处的", text(row(list(commented), 0), R.id.tv_feel));
		// 0.1 degree of latitude is about 11.1 km, shown as 11km.
		assertEquals("11km", text(row(list(commented), 0), R.id.tv_distance));
		// two pages, then back from another screen: page 1 again, no row twice
		for (int i = 1; i <= 11; i++) api("Func", "addcomment", "uid", "" + me, "feed_id", post(fan, "远" + i, "30.3741"), "content", "路过");
		// Cycling the lifecycle makes the page reload from its first page, so it shows 10 rows.
		feed.pause().stop().restart().start().resume();
		waitUntil(() -> count(commented) == 10);
		ListView lv = list(commented);
		lv.setSelection(9);
		idle();
		for (Fragment f : m1.getSupportFragmentManager().getFragments())
			if (f instanceof CommentMessageFragment) for (int i = 0; i < 2; i++) ((CommentMessageFragment) f).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> count(commented) == 12);
		feed.pause().stop().restart().start().resume();
		landed();
		idle();
		// Reloading after a two-page load goes back to 10 rows, so a reload replaces the list
		// instead of appending to it.
		assertEquals(10, count(commented));
	}

	@Test
	public void postTextPhotosAndPlace() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "发布者", "1");
		ActivityController<MessageList_Activity> mlc = myPosts(phone);
		MessageList_Activity ml = mlc.get();
		ml.findViewById(R.id.tv_right).performClick();
		M4_Activity m4 = follow(ml, M4_Activity.class);
		// The picker is opened with a limit of 9 photos.
		assertEquals(9, pick(m4, 2).getIntExtra("max", 0));
		// Two photos fill slots 1 and 2, so slot 3 becomes the add button and slot 4 stays hidden.
		assertEquals(View.VISIBLE, m4.findViewById(R.id.iv_photo3).getVisibility());
		assertEquals(View.GONE, m4.findViewById(R.id.iv_photo4).getVisibility());
		m4.findViewById(R.id.iv_photo3).performClick();
		camera(m4, 50);
		m4.findViewById(R.id.iv_photo4).performClick();
		camera(m4, 60); // a second shot: the first stays as it was
		m4.findViewById(R.id.rl_address).performClick();
		com.rennevan.applib.MainApp.savePref("LOCATION", ""); // no position fixed yet: the map opens where it is
		ChoiseAddressActivity place = follow(m4, ChoiseAddressActivity.class);
		idle();
		((MapView) place.findViewById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.3741, 120.1551)));
		idle();
		place.findViewById(R.id.tv_right).performClick();
		assertTrue(place.isFinishing());
		// The place screen's result is handed back to M4 by hand.
		shadowOf(m4).receiveResult(place.getIntent(), shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		((EditText) m4.findViewById(R.id.et_content)).setText("今天天气不错");
		m4.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> m4.isFinishing());
		assertEquals("发布成功", toast(m4));
		// The feed is read from 30.2741, so the distance checks where the post was stored.
		JSONObject feed = api("Index", "index", "uid", "" + me, "type", "0", "fid", "" + me, "latitude", "30.2741", "longitude", "120.1551")
				.getJSONObject("info").getJSONArray("data").getJSONObject(0);
		assertEquals("今天天气不错", feed.getString("content"));
		// 0.1 degree of latitude is about 11119 m, with a tolerance of 10.
		assertEquals(11119, feed.getDouble("distance"), 10); // metres: stored at the place picked, not the device's
		assertEquals("杭州市", feed.getString("city_name"));
		JSONArray pics = feed.getJSONArray("attach");
		// Two album photos come first, then the two camera shots at indexes 2 and 3 with the
		// widths passed to camera.
		assertEquals(4, pics.length());
		assertEquals(40, pics.getJSONObject(1).getInt("attach_width"));
		assertEquals(50, pics.getJSONObject(2).getInt("attach_width"));
		assertEquals(60, pics.getJSONObject(3).getInt("attach_width"));
		// Pause and resume make the list reload and show the new post.
		mlc.pause().resume();
		waitUntil(() -> count(root(ml)) == 1);
		assertEquals("今天天气不错", text(row(list(root(ml)), 0), R.id.tv_feel));
	}

	@Test
	public void readAPostAndItsComments() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "读者", "1"), a = newUser(newPhone(), "甲", "1"), b = newUser(newPhone(), "乙", "2");
		String id = post(me, "正文", "30.2741");
		api("Func", "addcomment", "uid", "" + a, "feed_id", id, "content", "先来");
		api("Func", "addcomment", "uid", "" + b, "feed_id", id, "content", "后到");
		MessageList_Activity ml = myPosts(phone).get();
		waitUntil(() -> count(root(ml)) == 1);
		M2_Activity m2 = detail(ml, root(ml), 0);
		assertEquals("留言详情", text(m2, R.id.tv_title));
		ListView lv = list(root(m2));
		// Three rows: the post as a header, then its two comments.
		waitUntil(() -> count(root(m2)) == 3);
		View header = row(lv, 0);
		assertEquals("正文", text(header, R.id.tv_feel));
		assertEquals("读者", text(header, R.id.tv_name));
		// Comments run newest first, so 后到 comes before 先来.
		assertEquals("后到", text(row(lv, 1), R.id.tv_comment_content));
		assertEquals("乙", text(row(lv, 1), R.id.tv_comment_name));
		assertEquals("先来", text(row(lv, 2), R.id.tv_comment_content));
	}

	@Test
	public void commentInlineAndFromTheListIcon() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "评论者", "1");
		String id = post(me, "求评论", "30.2741");
		MessageList_Activity ml = myPosts(phone).get();
		waitUntil(() -> count(root(ml)) == 1);
		row(list(root(ml)), 0).findViewById(R.id.tv_comment).performClick();
		M3_Activity m3 = follow(ml, M3_Activity.class);
		((EditText) m3.findViewById(R.id.et_input)).setText("沙发");
		// Two characters leave 248, which puts the limit at 250.
		assertEquals("还能输入248个字", text(m3, R.id.tv_count));
		m3.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> m3.isFinishing());
		assertEquals("评论成功", toast(m3));
		M2_Activity m2 = detail(ml, root(ml), 0);
		ListView lv = list(root(m2));
		waitUntil(() -> count(root(m2)) == 2);
		EditText box = (EditText) m2.findViewById(R.id.yst_ed_msg);
		box.setText("板凳");
		m2.findViewById(R.id.yst_btn_send).performClick();
		waitUntil(() -> count(root(m2)) == 3);
		// The inline comment appears at row 1, right below the header, and the input box is
		// cleared.
		assertEquals("板凳", text(row(lv, 1), R.id.tv_comment_content));
		assertEquals("", box.getText().toString());
		// Two comments are stored in all: one from M3 and one typed inline.
		assertEquals("2", api("User", "FeedDetail", "feed_id", id).getJSONObject("info").getJSONObject("feeddata")
				.getString("comment_count"));
	}

	@Test
	public void commentRules() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "守规矩", "1");
		String id = post(me, "规则", "30.2741");
		MessageList_Activity ml = myPosts(phone).get();
		waitUntil(() -> count(root(ml)) == 1);
		row(list(root(ml)), 0).findViewById(R.id.tv_comment).performClick();
		M3_Activity m3 = follow(ml, M3_Activity.class);
		EditText input = (EditText) m3.findViewById(R.id.et_input);
		// Whitespace-only input counts as empty.
		input.setText("   ");
		m3.findViewById(R.id.tv_right).performClick();
		assertEquals("评论不能为空", toast(m3));
		// 251 characters, one over the 250 limit.
		input.setText(new String(new char[251]).replace('\0', '长'));
		assertEquals("您输入了251个字符,已超出1个字!", text(m3, R.id.tv_count));
		m3.findViewById(R.id.tv_right).performClick();
		assertEquals("评论内容不能超过250个字符", toast(m3));
		M2_Activity m2 = detail(ml, root(ml), 0);
		waitUntil(() -> count(root(m2)) == 1);
		m2.findViewById(R.id.yst_btn_send).performClick();
		assertEquals("评论不能为空", toast(m2));
		landed();
		// None of the rejected attempts reached the backend, so the count stays "0".
		assertEquals("0", api("User", "FeedDetail", "feed_id", id).getJSONObject("info").getJSONObject("feeddata")
				.getString("comment_count"));
	}

	@Test
	public void postRules() throws Exception {
		String phone = newPhone();
		newUser(phone, "没图", "1");
		MessageList_Activity ml = myPosts(phone).get();
		ml.findViewById(R.id.tv_right).performClick();
		M4_Activity m4 = follow(ml, M4_Activity.class);
		((EditText) m4.findViewById(R.id.et_content)).setText("只有字");
		m4.findViewById(R.id.tv_right).performClick();
		// A post without pictures is refused.
		assertEquals("请添加图片", toast(m4));
		pick(m4, 10);
		// Picking 10 photos exceeds the limit of 9 and is refused as a whole, so slot 2 never
		// appears.
		assertEquals("最多可选择9张图片", toast(m4));
		assertEquals(View.GONE, m4.findViewById(R.id.iv_photo2).getVisibility());
		assertTrue(!m4.isFinishing());
	}

	@Test
	public void authorDeletesOthersReport() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "作者", "1"), other = newUser(newPhone(), "他人", "2");
		mutual(me, other);
		String mine = post(me, "我写的", "30.2741");
		startApp();
		MainActivity main = login(phone);
		ActivityController<MessageList_Activity> mlc = myPosts(main);
		MessageList_Activity ml = mlc.get();
		waitUntil(() -> count(root(ml)) == 1);
		M2_Activity m2 = detail(ml, root(ml), 0);
		waitUntil(() -> count(root(m2)) == 1);
		m2.findViewById(R.id.iv_right).performClick();
		// On one's own post the menu offers 删除.
		assertEquals("删除", M2_PopupWindow.btn_bottom.getText().toString());
		M2_PopupWindow.btn_bottom.performClick();
		waitUntil(() -> m2.isFinishing());
		assertEquals("删除成功", toast(m2));
		assertEquals(Activity.RESULT_OK, shadowOf(m2).getResultCode());
		// After deletion the backend no longer finds the post.
		assertEquals("fail", api("User", "FeedDetail", "feed_id", mine).getString("result"));
		mlc.pause().resume();
		waitUntil(() -> count(root(ml)) == 0);

		String theirs = post(other, "他写的", "30.2741");
		M1_Activity m1 = feeds(main);
		// Page 1 holds mutual friends' posts, so the other user's post is its only row.
		waitUntil(() -> count(page(m1, 1)) == 1);
		M2_Activity m2b = detail(m1, page(m1, 1), 0);
		waitUntil(() -> count(root(m2b)) == 1);
		m2b.findViewById(R.id.iv_right).performClick();
		// On someone else's post the menu offers 举报 instead.
		assertEquals("举报", M2_PopupWindow.btn_bottom.getText().toString());
		M2_PopupWindow.btn_bottom.performClick();
		B7_Report_PopupWindow.mMenuView.findViewById(R.id.btn_ad).performClick();
		waitUntil(() -> "举报成功".equals(toast(m2b)));
		// A report leaves the post in place.
		assertEquals("succ", api("User", "FeedDetail", "feed_id", theirs).getString("result"));
	}

	@Test
	public void noPostsAndAGonePost() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "空空", "1");
		ActivityController<MessageList_Activity> mlc = myPosts(phone);
		MessageList_Activity ml = mlc.get();
		// An empty list shows a toast instead of rows.
		waitUntil(() -> "暂无数据".equals(toast(ml)));
		assertTrue(count(root(ml)) <= 0);
		// a post gone (deleted from another phone) after the list showed it
		String id = post(me, "马上删", "30.2741");
		mlc.pause().resume();
		waitUntil(() -> count(root(ml)) == 1);
		// The post is deleted through the API after the list has shown it, so the detail screen
		// opens for a post that no longer exists.
		api("User", "del_feed", "uid", "" + me, "feed_id", id);
		M2_Activity m2 = detail(ml, root(ml), 0);
		waitUntil(() -> "该留言不存在".equals(toast(m2)));
	}
}
