/*
 * Exercises sharing from the app: the external buttons of the share dialog, cards sent to ticked
 * friends or groups, and a post's share panel. In-app cards are checked three ways: in the
 * recipient's conversations fetched with api, and in the push recorded for a bound regId and read
 * back by pushes. The third check replays that push as a JPush broadcast so the receiver's chat
 * draws the card. The shareMenu and send helpers carry the shared UI steps. ShareDialog and the
 * popup windows are reached through static views, so each static click has to follow the tap that
 * opens them.
 */
package com.torvero.qk_pin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.ui.libs.pullView.ListViewEx;
import com.torvero.qk_pin.activity.FriendListActivity;
import com.torvero.qk_pin.activity.GroupListActivity;
import com.torvero.qk_pin.activity.MainActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.ShareDialog;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.activity.b.B6_Select_PopupWindow;
import com.torvero.qk_pin.activity.c.C1_Activity;
import com.torvero.qk_pin.activity.chat.ChatDtlActivity;
import com.torvero.qk_pin.activity.d.D1_Activity;
import com.torvero.qk_pin.activity.d.D3_Index_Activity;
import com.torvero.qk_pin.activity.d.D5_Activity;
import com.torvero.qk_pin.activity.f.MessageList_Activity;
import com.torvero.qk_pin.activity.m.M2_Activity;
import com.torvero.qk_pin.activity.m.M2_PopupWindow;
import com.torvero.qk_pin.data.UserInfoData;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShareTest extends AppTest {

	/** What the push service delivered to a phone (a regId bound with User/setRegId) since it last asked. */
	private static JSONArray pushes(String regId) throws Exception {
		// The pull URL is backend.base() plus the path with an empty tags parameter; the body is
		// parsed as one JSON array.
		try (Scanner in = new Scanner(new URL(backend.base() + "/jpush/pull?tags=&regId=" + regId).openStream(), "UTF-8")) {
			// The \A delimiter makes the whole stream a single token, so next() returns the entire
			// response body; an empty body makes Scanner throw NoSuchElementException.
			return new JSONArray(in.useDelimiter("\\A").next());
		}
	}

	/** The profile menu's 分享: the share dialog. */
	private static void shareMenu(B5_Activity b5) {
		// iv_right opens the profile menu; B6_Select_PopupWindow.mMenuView is static, so btn_share
		// is only the live one once that menu is open.
		b5.findViewById(R.id.iv_right).performClick();
		B6_Select_PopupWindow.mMenuView.findViewById(R.id.btn_share).performClick();
	}

	/** Ticks the rows whose name is given, then 确定; waits for the screen to close. */
	private static void send(com.torvero.qk_pin.activity.BaseActivity picker, String... names) throws Exception {
		// Each adapter position is turned into a view and matched on its tv_name text: every row
		// with a listed name is ticked, duplicates included, and a name with no row is passed over
		// silently.
		ListView lv = list(root(picker));
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = row(lv, i);
			if (java.util.Arrays.asList(names).contains(text(r, R.id.tv_name))) {
				((CheckBox) r.findViewById(R.id.cb_check)).setChecked(true);
			}
		}
		// tv_right confirms; the picker must finish before the 发送成功 toast is read from it.
		picker.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> picker.isFinishing());
		assertEquals("发送成功", toast(picker));
	}

	@Test
	public void shareAProfileToTheFourPlatforms() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "分享者", "1"), friend = newUser(newPhone(), "被分享", "2");
		mutual(me, friend);
		B5_Activity b5 = FeedTest.friendProfile(phone);
		// The share dialog is reopened on each pass because the click on a platform closes it.
		for (int id : new int[] { R.id.ll_wx, R.id.ll_circle, R.id.ll_qzone, R.id.ll_sina }) {
			shareMenu(b5);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			// Clearing mRoundToast before the click keeps the wait below tied to this pass rather
			// than to the previous pass's 分享成功.
			b5.mRoundToast = null;
			dialog.findViewById(id).performClick();
			// The dialog is already closed right after the click, before the success toast
			// arrives.
			assertFalse(dialog.isShowing());
			waitUntil(() -> "分享成功".equals(toast(b5)));
		}
	}

	@Test
	public void aUserCardGoesToTheTickedFriendsAndShowsAsACard() throws Exception {
		String phone = newPhone(), thirdPhone = newPhone();
		int me = newUser(phone, "推荐人", "1"), friend = newUser(newPhone(), "被推荐", "2"), third = newUser(thirdPhone, "收卡人", "2");
		// fourth is made a mutual friend but never ticked, so its empty message list shows the
		// card reached only the ticked row.
		int fourth = newUser(newPhone(), "旁观者", "2");
		mutual(me, friend);
		B5_Activity b5 = FeedTest.friendProfile(phone);
		mutual(me, third);
		mutual(me, fourth);
		// Binding a regId for third lets the test read that user's push back with pushes.
		api("User", "setRegId", "uid", "" + third, "regId", "phone-" + third);
		shareMenu(b5);
		ShareDialog.ll_person.performClick();
		FriendListActivity fl = follow(b5, FriendListActivity.class);
		assertEquals("选择好友", text(fl, R.id.tv_title));
		// The picker is expected to list all three mutual friends: friend, third and fourth.
		waitUntil(() -> count(root(fl)) == 3);
		send(fl, "收卡人");
		assertEquals(0, api("User", "getMsgList", "uid", "" + fourth).getJSONArray("info").length());
		JSONObject c = api("User", "getMsgList", "uid", "" + third).getJSONArray("info").getJSONObject(0);
		// The conversation preview holds [分享] rather than the card text, and from_uid is the
		// sender's uid.
		assertEquals("[分享]", c.getString("content"));
		assertEquals("" + me, c.getString("from_uid"));

		// the receiver's phone: the push lands in its chat, which draws the card
		JSONObject push = pushes("phone-" + third).getJSONObject(0);
		// extras is itself a JSON string whose c field carries the card as type||name|id; for a
		// friend with uid 7 it would be user||被推荐|7.
		assertEquals("user||被推荐|" + friend, new JSONObject(push.getString("extras")).getString("c"));
		// Both static fields are cleared before logging in as third in the same process, so the
		// sender's session values are not carried over.
		UserInfoData.mUserInfo = null;
		ChatConst.sta_userNo = null;
		MainActivity main = login(thirdPhone);
		// The pulled push is replayed as JPush's received-message broadcast, limited to the app's
		// own package and carrying its message and extras.
		main.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(main.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, push.getString("message")).putExtra(JPushInterface.EXTRA_EXTRA, push.getString("extras")));
		C1_Activity c1 = (C1_Activity) tab(main, 1);
		waitUntil(() -> count(root(c1)) == 1);
		row(list(root(c1)), 0).findViewById(R.id.layout_msg_bg).performClick();
		ChatDtlActivity chat = follow(c1, ChatDtlActivity.class);
		// The chat list is a ListViewEx; getRefreshableView gives the inner ListView whose adapter
		// holds the messages.
		ListView ml = ((ListViewEx) chat.findViewById(R.id.yst_listView)).getRefreshableView();
		waitUntil(() -> ml.getAdapter().getCount() == 1);
		View card = row(ml, 0);
		assertEquals("推荐好友", text(card, R.id.tv_type_left));
		assertEquals("被推荐", text(card, R.id.tv_name_left));

		// a tap on a card opens what it names: the user, then a group and an activity sent the same way
		card.findViewById(R.id.yst_other_left).performClick();
		assertEquals("" + friend, follow(chat, B5_Activity.class).getIntent().getStringExtra("fid"));
		// Each entry is the card type, the simple name of the activity class it should open and
		// the extra that carries the id; pass i uses id 70 + i, so pass 0 posts group||名字|70 and
		// expects group_id "70".
		String[][] cards = { { "group", "G5_Activity", "group_id" }, { "activity", "D5_Activity", "a_id" } };
		for (int i = 0; i < cards.length; i++) {
			// messageId comes from System.nanoTime so that each posted message carries a distinct
			// id.
			api("User", "doPost", "uid", "" + me, "to", "" + third, "content", new JSONObject().put("messageId", "" + System.nanoTime())
					.put("type", cards[i][0]).put("content", cards[i][0] + "||名字|" + (70 + i)).put("fromuid", "" + me).toString());
			// n is copied into an effectively final local so the lambda can capture it; the user
			// card holds row 0, so pass i's card is row n - 1 = i + 1.
			int n = i + 2;
			waitUntil(() -> ml.getAdapter().getCount() == n);
			row(ml, n - 1).findViewById(R.id.yst_other_left).performClick();
			// Only the started intent is checked, by class-name suffix and id extra, rather than
			// following into the opened screen.
			Intent open = shadowOf(chat).getNextStartedActivity();
			assertTrue(open.getComponent().getClassName().endsWith("." + cards[i][1]));
			assertEquals("" + (70 + i), open.getStringExtra(cards[i][2]));
		}
	}

	@Test
	public void aCardGoesToTheTickedGroupOnly() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "群友", "1"), friend = newUser(newPhone(), "群主", "2");
		mutual(me, friend);
		api("Apixx", "createGroupByMobile", "uid", "" + me, "group_name", "我建的群");
		// info of createGroupByMobile is taken as the new group's id, which me then applies to
		// join.
		String joined = api("Apixx", "createGroupByMobile", "uid", "" + friend, "group_name", "我加的群").getString("info");
		api("Apixx", "applyJoinGroup", "uid", "" + me, "group_id", joined);
		B5_Activity b5 = FeedTest.friendProfile(phone);
		shareMenu(b5);
		ShareDialog.ll_group.performClick();
		GroupListActivity gl = follow(b5, GroupListActivity.class);
		// Both groups are listed: the one me created and the one me joined.
		waitUntil(() -> count(root(gl)) == 2);
		// my own groups come first, then those I joined
		assertEquals("我建的群", text(row(list(root(gl)), 0), R.id.tv_name));
		send(gl, "我加的群");
		// Only friend, who created the joined group, is checked: one conversation whose from_uid
		// is the group id and whose list_type is "2".
		JSONArray convs = api("User", "getMsgList", "uid", "" + friend).getJSONArray("info");
		assertEquals(1, convs.length());
		assertEquals(joined, convs.getJSONObject(0).getString("from_uid"));
		assertEquals("2", convs.getJSONObject(0).getString("list_type"));
		// nothing went to my own group: my only conversation is the joined one
		assertEquals(1, api("User", "getMsgList", "uid", "" + me).getJSONArray("info").length());
	}

	@Test
	public void shareAnActivityOutsideAndToFriends() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "活动迷", "1"), friend = newUser(newPhone(), "骑友", "2");
		long now = System.currentTimeMillis();
		// The millisecond suffix makes the title unique, so the row can be picked out among
		// activities from other tests.
		String title = "西湖骑行" + now;
		// The friend owns the activity, which starts one day and ends two days from now (86400000
		// ms is one day).
		int aid = backend.addActivity(friend, title, "1", "西湖", 30.25, 120.15, now + 86400000L, now + 2 * 86400000L, "10", "20");
		D1_Activity d1 = (D1_Activity) tab(phone, 2);
		d1.findViewById(R.id.ll_activity).performClick();
		D3_Index_Activity d3 = follow(d1, D3_Index_Activity.class);
		// Only the pager's first page is searched for the activity row.
		View page = ((android.support.v4.view.ViewPager) d3.findViewById(R.id.view_pager)).getChildAt(0);
		waitUntil(() -> count(page) > 0);
		// Every row whose tv_act_name equals the title is clicked, which is expected to start
		// D5_Activity.
		for (int i = 0; i < count(page); i++) {
			View r = row(list(page), i);
			if (title.equals(text(r, R.id.tv_act_name))) r.findViewById(R.id.ll_item_layout).performClick();
		}
		D5_Activity d5 = follow(d3, D5_Activity.class);
		landed();
		// tv_right on the activity screen opens the share dialog whose static ll_sina is clicked
		// next.
		d5.findViewById(R.id.tv_right).performClick();
		ShareDialog.ll_sina.performClick();
		waitUntil(() -> "分享成功".equals(toast(d5)));
		// no friends and no groups yet: the pickers have no one to offer
		d5.findViewById(R.id.tv_right).performClick();
		ShareDialog.ll_person.performClick();
		FriendListActivity none = follow(d5, FriendListActivity.class);
		waitUntil(() -> "暂无数据".equals(toast(none)));
		// The friend picker with no friends is expected to report a count of -1, unlike the empty
		// group picker below, which reports 0.
		assertEquals(-1, count(root(none)));
		d5.findViewById(R.id.tv_right).performClick();
		ShareDialog.ll_group.performClick();
		GroupListActivity noGroup = follow(d5, GroupListActivity.class);
		waitUntil(() -> count(root(noGroup)) == 0);

		// Once the two follow each other and the friend has a bound regId, the picker offers
		// exactly one row and the push can be read back.
		mutual(me, friend);
		api("User", "setRegId", "uid", "" + friend, "regId", "phone-" + friend);
		d5.findViewById(R.id.tv_right).performClick();
		ShareDialog.ll_person.performClick();
		FriendListActivity fl = follow(d5, FriendListActivity.class);
		waitUntil(() -> count(root(fl)) == 1);
		send(fl, "骑友");
		JSONObject extras = new JSONObject(pushes("phone-" + friend).getJSONObject(0).getString("extras"));
		// p names the card type, and c must match activity|...|title|aid; the title holds only CJK
		// text and digits, so it is safe to place in the regex without quoting.
		assertEquals("activity", extras.getString("p"));
		assertTrue(extras.getString("c").matches("activity\\|.*\\|" + title + "\\|" + aid));
	}

	@Test
	public void shareAPostOpensTheSharePanel() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "晒图", "1");
		FeedTest.post(me, "晒一晒", "30.2741");
		MessageList_Activity ml = FeedTest.myPosts(phone).get();
		waitUntil(() -> count(root(ml)) == 1);
		row(list(root(ml)), 0).findViewById(R.id.ll_item).performClick();
		M2_Activity m2 = follow(ml, M2_Activity.class);
		waitUntil(() -> count(root(m2)) == 1);
		m2.findViewById(R.id.iv_right).performClick();
		// The post's menu labels its top button 分享.
		assertEquals("分享", M2_PopupWindow.btn_top.getText().toString());
		M2_PopupWindow.btn_top.performClick();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(panel.isShowing());
		// The share panel's title carries the share text, and its items are the platforms in a
		// fixed order.
		assertEquals("刚刚发现一个不错的app,快来下载试试吧！http://a.app.qq.com/o/simple.jsp?pkgname=com.torvero.qk_pin.activity",
				shadowOf(panel).getTitle().toString());
		CharSequence[] platforms = shadowOf(panel).getItems();
		// assertArrayEquals compares element by element with equals, so the Object[] from the
		// stream can be checked against a String[], and the order must match exactly.
		assertArrayEquals(new String[] { "QQ空间", "新浪微博", "微信", "微信朋友圈" },
				java.util.Arrays.stream(platforms).map(CharSequence::toString).toArray());
	}
}
