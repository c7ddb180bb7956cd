/*
 * Covers the friends tab and the social actions reached from a user's profile. These are follow
 * and unfollow, mutual friends, contact-based recommendations, follow and fan lists, reporting,
 * VIP recommendation, the black list and user search. State is set on the server with api, the UI
 * is driven through Robolectric, and results are checked on screen, in toasts and again through
 * api. Contacts is registered under the contacts authority so that reading the phone's contacts
 * returns the rows a test adds. fragment and list wait until views are ready, and profile chains
 * friends, search and tapRow to reach a B5_Activity.
 */
package com.torvero.qk_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.activity.b.B6_Select_PopupWindow;
import com.torvero.qk_pin.activity.b.B7_Report_PopupWindow;
import com.torvero.qk_pin.activity.e.E1_Fragment;
import com.torvero.qk_pin.activity.e.E2_Fragment;
import com.torvero.qk_pin.activity.e.E4_Fragment;
import com.torvero.qk_pin.activity.e.E5_Activity;
import com.torvero.qk_pin.activity.e.E6_Activity;
import com.torvero.qk_pin.activity.e.E_IndexActivity;
import com.torvero.qk_pin.activity.f.F3_Activity;
import com.torvero.qk_pin.activity.f.F5_Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

public class SocialTest extends AppTest {

	/** The phone's contacts: what E2 reads through ContactsContract.CommonDataKinds.Phone. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each entry is a name then a phone number; query reads this list on every call, so rows
		 * added after registration are still returned.
		 */
		final List<String[]> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has exactly the requested columns: display_name gets r[0], data1 gets
			// r[1] and any other column is null, so projection {display_name, data1} returns each
			// row as added.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					row[i] = "display_name".equals(projection[i]) ? r[0] : "data1".equals(projection[i]) ? r[1] : null;
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** A user's follows (Func/getMyfollows info) as the server holds them. */
	private static String follows(int uid) throws Exception {
		// info is compared in its string form: an empty string means no follows, and the tests
		// look for the substring "uid": followed by the id.
		return api("Func", "getMyfollows", "uid", "" + uid).get("info").toString();
	}

	/** The app started (the guide stores the position), logged in, on tab 好友. */
	private static E_IndexActivity friends(String phone) throws Exception {
		return (E_IndexActivity) tab(phone, 3);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(E_IndexActivity e, Class<T> type) throws Exception {
		waitUntil(() -> {
			for (Fragment f : e.getSupportFragmentManager().getFragments())
				if (type.isInstance(f) && f.getView() != null) return true;
			return false;
		});
		for (Fragment f : e.getSupportFragmentManager().getFragments())
			if (type.isInstance(f)) return (T) f;
		return null;
	}

	private static ListView list(View root, int id, int rows) throws Exception {
		ListView l = (ListView) root.findViewById(id);
		// Both the adapter and the exact row count are waited on, since the adapter may be set
		// after the view exists.
		waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() == rows);
		return l;
	}

	/** Taps a list row and opens the profile it starts, waiting until it shows the user. */
	private static B5_Activity tapRow(Activity from, ListView l, int pos) throws Exception {
		// The row's view is passed with pos as both position and id, which runs the list's item
		// click listener as a tap would.
		l.performItemClick(row(l, pos), pos, pos);
		B5_Activity b5 = follow(from, B5_Activity.class);
		// A filled tv_qk_num is taken as the sign that the profile has loaded its user.
		waitUntil(() -> text(b5, R.id.tv_qk_num).length() > 0);
		return b5;
	}

	/** From the friends tab: 添加, search the key, returns the search screen. */
	private static E6_Activity search(E_IndexActivity e, String key) throws Exception {
		e.findViewById(R.id.tv_right).performClick();
		E6_Activity e6 = follow(e, E6_Activity.class);
		((EditText) e6.findViewById(R.id.et_search)).setText(key);
		e6.findViewById(R.id.tv_right).performClick();
		return e6;
	}

	/** A user's profile as the viewer reaches it: friends tab, 添加, search by name, the row. */
	private static B5_Activity profile(String viewerPhone, String name) throws Exception {
		E6_Activity e6 = search(friends(viewerPhone), name);
		// The search must give exactly one row, so callers search for names that no other test
		// user shares.
		return tapRow(e6, list(root(e6), R.id.lv_container, 1), 0);
	}

	@Test
	public void followAndUnfollowFromProfile() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "fan1", "1");
		int star = newUser(newPhone(), "starFollow", "2");
		B5_Activity b5 = profile(phone, "starFollow");
		assertEquals("starFollow", text(b5, R.id.tv_top_title));
		View tvFollow = b5.findViewById(R.id.tv_follow);
		assertEquals(View.VISIBLE, tvFollow.getVisibility());
		// offline: nothing is sent
		ConnectivityManager cm = (ConnectivityManager) b5.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tvFollow.performClick();
		assertEquals("网络不可用，请检查网络设置", toast());
		shadowOf(cm).setActiveNetworkInfo(net);
		landed();
		assertEquals("", follows(me));
		tvFollow.performClick();
		// A successful follow hides tv_follow, and the server list then holds the star's uid.
		waitUntil(() -> tvFollow.getVisibility() == View.GONE);
		assertEquals("操作成功", toast());
		assertTrue(follows(me).contains("\"uid\":" + star));

		b5.findViewById(R.id.iv_right).performClick();
		assertEquals("取消关注", B6_Select_PopupWindow.btn_unfollow.getText().toString());
		B6_Select_PopupWindow.btn_unfollow.performClick();
		// The same btn_unfollow flips its label from 取消关注 to 关注 after unfollowing, and tv_follow
		// shows again.
		waitUntil(() -> tvFollow.getVisibility() == View.VISIBLE);
		assertEquals("关注", B6_Select_PopupWindow.btn_unfollow.getText().toString());
		assertFalse(follows(me).contains("\"uid\":" + star));
	}

	@Test
	public void friendsListShowsMutualFollowsAndOpensTheProfile() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "friendA", "1");
		String bPhone = newPhone();
		int b = newUser(bPhone, "friendB", "2");
		int c = newUser(newPhone(), "friendC", "2");
		// me follows b and c, but only b follows back, so the mutual rows are friendB and friendD
		// and friendC is left out.
		api("Func", "doFollow", "uid", "" + me, "fid", "" + b);
		api("Func", "doFollow", "uid", "" + me, "fid", "" + c);
		api("Func", "doFollow", "uid", "" + b, "fid", "" + me);
		mutual(me, newUser(newPhone(), "friendD", "1")); // a friend without a job
		// Only b has an industry_id, which drives the iv_position job icon.
		api("User", "appendDetailInfo", "uid", "" + b, "industry_id", "2");
		E_IndexActivity e = friends(phone);
		ListView l = list(fragment(e, E1_Fragment.class).getView(), R.id.lv_container, 2);
		assertEquals("friendB", text(row(l, 0), R.id.tv_name));
		// a row first drawn for friendD, then reused for friendB, shows B's job icon
		assertEquals(View.VISIBLE, l.getAdapter().getView(0, l.getAdapter().getView(1, null, l), l).findViewById(R.id.iv_position).getVisibility());
		B5_Activity b5 = tapRow(e, l, 0);
		// tv_qk_num shows the user's uid.
		assertEquals("" + b, text(b5, R.id.tv_qk_num));
		// mutual: no follow button, the menu offers unfollow
		assertEquals(View.GONE, b5.findViewById(R.id.tv_follow).getVisibility());
		b5.findViewById(R.id.iv_right).performClick();
		assertEquals("取消关注", B6_Select_PopupWindow.btn_unfollow.getText().toString());
	}

	@Test
	public void emptyListsSaySo() throws Exception {
		String phone = newPhone();
		newUser(phone, "lonely", "1");
		// An empty Contacts provider stands in for a phone with no contacts.
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts());
		E_IndexActivity e = friends(phone);
		fragment(e, E1_Fragment.class);
		// The empty friends list announces itself with the 暂无数据 toast.
		waitUntil(() -> "暂无数据".equals(toast()));
		// no contacts on the phone: nothing to recommend
		idle(500);
		list(fragment(e, E2_Fragment.class).getView(), R.id.lv_list, 0);
		// radiobutton_home_3 switches the tab to the fragment holding the follow and fan counts.
		e.findViewById(R.id.radiobutton_home_3).performClick();
		View v = fragment(e, E4_Fragment.class).getView();
		waitUntil(() -> "0位".equals(text(v, R.id.tv_fans_num)));
		ShadowDialog.reset();
		v.findViewById(R.id.ll_fans).performClick();
		E5_Activity e5 = follow(e, E5_Activity.class);
		assertEquals("粉丝(0)", text(e5, R.id.tv_title));
		// The empty fans list repeats the 暂无数据 toast.
		waitUntil(() -> "暂无数据".equals(toast()));
	}

	@Test
	public void contactsWhoUseTheAppAreRecommendedAndAdded() throws Exception {
		String phone = newPhone(), bPhone = newPhone();
		int me = newUser(phone, "bookA", "1");
		int b = newUser(bPhone, "bookB", "2");
		Contacts contacts = new Contacts();
		ShadowContentResolver.registerProviderInternal("com.android.contacts", contacts);
		// b's number is stored as +86, its first three digits, a dash, then the rest, so matching
		// must ignore that formatting; the user's own number and an unknown number must not be
		// offered, leaving one row.
		contacts.rows.add(new String[] { "老同学", "+86 " + bPhone.substring(0, 3) + "-" + bPhone.substring(3) });
		contacts.rows.add(new String[] { "自己", phone });
		contacts.rows.add(new String[] { "陌生人", "13000000000" });
		E_IndexActivity e = friends(phone);
		idle(500);
		ListView l = list(fragment(e, E2_Fragment.class).getView(), R.id.lv_list, 1);
		View r = row(l, 0);
		assertEquals("bookB", text(r, R.id.tv_name));
		// The contact's name from the address book is shown in brackets in tv_distance.
		assertEquals("[老同学]", text(r, R.id.tv_distance));
		r.findViewById(R.id.iv_add).performClick();
		// Adding removes the row from the list and leaves b in me's follows.
		waitUntil(() -> l.getAdapter().getCount() == 0);
		assertEquals("操作成功", toast());
		assertTrue(follows(me).contains("\"uid\":" + b));
	}

	@Test
	public void followAndFanCountsOpenTheirLists() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "countA", "1");
		int b = newUser(newPhone(), "countB", "2");
		int c = newUser(newPhone(), "countC", "2");
		// me follows b and c follows me, so each count should read 1位.
		api("Func", "doFollow", "uid", "" + me, "fid", "" + b);
		api("Func", "doFollow", "uid", "" + c, "fid", "" + me);
		E_IndexActivity e = friends(phone);
		e.findViewById(R.id.radiobutton_home_3).performClick();
		// The third radio button also sets the title to 分组.
		assertEquals("分组", text(e, R.id.tv_title));
		View v = fragment(e, E4_Fragment.class).getView();
		waitUntil(() -> "1位".equals(text(v, R.id.tv_follow_num)) && "1位".equals(text(v, R.id.tv_fans_num)));

		v.findViewById(R.id.ll_follow).performClick();
		E5_Activity e5 = follow(e, E5_Activity.class);
		assertEquals("关注(1)", text(e5, R.id.tv_title));
		ListView l = list(root(e5), R.id.lv_container, 1);
		assertEquals("countB", text(row(l, 0), R.id.tv_name));
		assertEquals("" + b, text(tapRow(e5, l, 0), R.id.tv_qk_num));

		v.findViewById(R.id.ll_fans).performClick();
		// The fans count opens a second list screen, so e5 is reassigned to it.
		e5 = follow(e, E5_Activity.class);
		assertEquals("粉丝(1)", text(e5, R.id.tv_title));
		l = list(root(e5), R.id.lv_container, 1);
		assertEquals("countC", text(row(l, 0), R.id.tv_name));
		assertEquals("" + c, text(tapRow(e5, l, 0), R.id.tv_qk_num));
	}

	@Test
	public void reportFromTheProfileMenu() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "reporter", "1");
		newUser(newPhone(), "spammer", "2");
		B5_Activity b5 = profile(phone, "spammer");
		b5.findViewById(R.id.iv_right).performClick();
		B6_Select_PopupWindow.btn_report.performClick();
		// The report chain is: menu, report, then the advert reason, which is expected to put the
		// user on the black list with remark 广告.
		B7_Report_PopupWindow.btn_ad.performClick();
		waitUntil(() -> "举报成功".equals(toast()));
		JSONObject black = api("User", "getBlackList", "uid", "" + me).getJSONArray("info").getJSONObject(0);
		assertEquals("spammer", black.getString("b_uname"));
		assertEquals("广告", black.getString("remark"));
	}

	@Test
	public void onlyAVipRecommendsANonVip() throws Exception {
		String phone = newPhone(), plainPhone = newPhone();
		int vip = newUser(phone, "vipA", "1");
		newUser(plainPhone, "plainV", "1");
		int other = newUser(newPhone(), "vipB", "2");
		backend.setVip(vip, true);
		// vipA and vipB are VIPs and plainV is not.
		backend.setVip(other, true);
		B5_Activity b5 = profile(phone, "plainV");
		b5.findViewById(R.id.iv_right).performClick();
		assertEquals(View.VISIBLE, B6_Select_PopupWindow.btn_suggest.getVisibility());
		B6_Select_PopupWindow.btn_suggest.performClick();
		waitUntil(() -> "推荐成功".equals(toast()));

		// A VIP viewing another VIP, and a non-VIP viewing a VIP, both get btn_suggest hidden.
		profile(phone, "vipB");
		assertEquals(View.GONE, B6_Select_PopupWindow.btn_suggest.getVisibility());
		profile(plainPhone, "vipA");
		assertEquals(View.GONE, B6_Select_PopupWindow.btn_suggest.getVisibility());
	}

	@Test
	public void blackListFromSettingsAndRemoval() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "blocker", "1");
		int bad = newUser(newPhone(), "blocked", "2");
		// Accusing with cid "1" is expected to add bad to the black list with the reason 骚扰.
		api("User", "accuseOther", "uid", "" + me, "fid", "" + bad, "cid", "1");
		F3_Activity f3 = settings(phone);
		f3.findViewById(R.id.ll_black).performClick();
		F5_Activity f5 = follow(f3, F5_Activity.class);
		ListView l = list(root(f5), R.id.lv_container, 1);
		View r = row(l, 0);
		assertEquals("blocked", text(r, R.id.tv_name));
		assertEquals("骚扰", text(r, R.id.tv_content));
		r.findViewById(R.id.tv_remove).performClick();
		waitUntil(() -> l.getAdapter().getCount() == 0);
		assertEquals("已移出黑名单", toast());
		// With the list empty, tv_hint shows and the server's info becomes an empty string.
		assertEquals(View.VISIBLE, f5.findViewById(R.id.tv_hint).getVisibility());
		assertEquals("", api("User", "getBlackList", "uid", "" + me).getString("info"));
	}

	@Test
	public void searchUsersToAdd() throws Exception {
		String phone = newPhone(), bPhone = newPhone();
		newUser(phone, "seeker", "1");
		int b = newUser(bPhone, "findme", "2");
		E_IndexActivity e = friends(phone);
		// An empty key is rejected with the 请输入昵称、ID或手机号 toast.
		E6_Activity e6 = search(e, "");
		assertEquals("请输入昵称、ID或手机号", toast());
		((EditText) e6.findViewById(R.id.et_search)).setText(bPhone);
		e6.findViewById(R.id.tv_right).performClick();
		ListView l = list(root(e6), R.id.lv_container, 1);
		assertEquals("findme", text(row(l, 0), R.id.tv_name));
		assertEquals("" + b, text(tapRow(e6, l, 0), R.id.tv_qk_num));
		((EditText) e6.findViewById(R.id.et_search)).setText("nobody-such");
		e6.findViewById(R.id.tv_right).performClick();
		// An unknown key empties the same list and gives the 没有找到相关用户 toast.
		waitUntil(() -> l.getAdapter().getCount() == 0);
		assertEquals("没有找到相关用户", toast());
	}
}
