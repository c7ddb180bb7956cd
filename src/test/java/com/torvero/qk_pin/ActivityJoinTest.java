/*
 * Exercises the carpool-activity screens. publish creates activities through the backend, and the
 * tests reach the list from the 拼车 tab, open a detail, join as driver or passenger, and pair
 * drivers with riders, checking both the screens and the backend's getActionDetails answers. List
 * pages are found by the tags the view pager gives its fragments, and rows by scrolling the
 * ListView or by searching the view tree with row. Steps that wait on a reply poll with waitUntil.
 */
package com.torvero.qk_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.MainActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.activity.b.B9_Activity;
import com.torvero.qk_pin.activity.d.D1_Activity;
import com.torvero.qk_pin.activity.d.D2_Activity;
import com.torvero.qk_pin.activity.d.D3_Fragment;
import com.torvero.qk_pin.activity.d.D3_Index_Activity;
import com.torvero.qk_pin.activity.d.D4_Activity;
import com.torvero.qk_pin.activity.d.D5_Activity;
import com.torvero.qk_pin.activity.d.D5_Detail_Activity;
import com.torvero.qk_pin.activity.d.D6_Join_Activity;
import com.torvero.qk_pin.activity.d.D6_MyCar_Activity;
import com.torvero.qk_pin.entity.Act;
import com.torvero.qk_pin.entity.Ranking;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Carpool activities: the admin publishes them (backend.addActivity), users browse, join and pair up. */
public class ActivityJoinTest extends AppTest {

	/** The admin publishes an activity starting in a few minutes near the device; returns its a_id. */
	private static int publish(String title, String type) throws Exception {
		// The start is ten minutes ahead (600000 ms) and the end two hours ahead (7200000 ms), at
		// fixed coordinates. Each call makes a fresh sponsor named 主办 plus the title, which the
		// detail later shows as organiser.
		long now = System.currentTimeMillis();
		int sponsor = newUser(newPhone(), "主办" + title, "1");
		return backend.addActivity(sponsor, title, type, title + "门口", 30.2741, 120.1551, now + 600000, now + 7200000, "20", "0");
	}

	private static D3_Fragment page(D3_Index_Activity d3, int i) {
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so this
		// finds page i, or null before the pager has built it, as the wait on page 2 allows for.
		return (D3_Fragment) d3.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
	}

	private static List<String> titles(D3_Fragment page) {
		ListView list = (ListView) page.getView().findViewById(R.id.lv_container);
		List<String> l = new ArrayList<>();
		// The adapter is checked on each pass, so a list without an adapter yet yields an empty
		// list rather than throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) l.add(((Act) list.getAdapter().getItem(i)).getA_title());
		return l;
	}

	/** The view with this id under root whose tv_name shows the name. */
	static View row(View root, int id, String name) {
		// Searches depth-first in pre-order: the first view in tree order that has the id and
		// shows the name wins, and null comes back if none does.
		if (root.getId() == id && name.equals(text(root, R.id.tv_name))) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = row(((ViewGroup) root).getChildAt(i), id, name);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** From the 拼车 tab to the activity list (活动拼). */
	private static D3_Index_Activity activities(MainActivity main) throws Exception {
		D1_Activity d1 = (D1_Activity) tab(main, 2);
		d1.findViewById(R.id.ll_activity).performClick();
		return follow(d1, D3_Index_Activity.class);
	}

	/** Taps the activity's row on the first page and opens its detail. */
	private static D5_Activity detail(D3_Index_Activity d3, String title) throws Exception {
		D3_Fragment all = page(d3, 0);
		waitUntil(() -> titles(all).contains(title));
		ListView list = (ListView) all.getView().findViewById(R.id.lv_container);
		// setSelection scrolls the row into the laid-out children. After idle, its child index is
		// the adapter position minus the first visible position; for example, position 7 with 5
		// first visible is child 2.
		list.setSelection(titles(all).indexOf(title));
		idle();
		list.getChildAt(titles(all).indexOf(title) - list.getFirstVisiblePosition()).findViewById(R.id.ll_item_layout).performClick();
		D5_Activity d5 = follow(d3, D5_Activity.class);
		landed();
		return d5;
	}

	private static JSONObject details(int uid, int a) throws Exception {
		return api("Apixx", "getActionDetails", "uid", "" + uid, "a_id", "" + a).getJSONObject("info");
	}

	@Test
	public void browseActivitiesAndFilterByType() throws Exception {
		int ride = publish("西湖骑行", "1");
		publish("滨江篮球", "2");
		int run = publish("江边跑步", "2");
		String phone = newPhone();
		int me = newUser(phone, "看活动", "2");
		long now = System.currentTimeMillis();
		// This one started 24 hours ago (86400000 ms) and ended about 22 hours ago (80000000 ms),
		// so it is over and must not be listed, as checked below.
		backend.addActivity(me, "昨天的活动", "2", "西湖", 30.2741, 120.1551, now - 86400000, now - 80000000, "0", "0");
		for (int a : new int[] { ride, run })
			api("Apixx", "joinActivity", "uid", "" + me, "a_id", "" + a, "identity", "1", "leave_words", "来");
		startApp();
		D3_Index_Activity d3 = activities(login(phone));
		waitUntil(() -> titles(page(d3, 0)).contains("滨江篮球"));
		List<String> all = titles(page(d3, 0));
		assertTrue(all.indexOf("西湖骑行") < all.indexOf("滨江篮球"));
		assertFalse(all.contains("昨天的活动"));

		d3.findViewById(R.id.tv_right).performClick();
		D4_Activity d4 = follow(d3, D4_Activity.class);
		// The rb_pe filter saves type 2, so the type-1 西湖骑行 drops out while the type-2 滨江篮球 stays.
		d4.findViewById(R.id.rb_pe).performClick();
		d4.findViewById(R.id.tv_right).performClick();
		back(d3, d4);
		waitUntil(() -> !titles(page(d3, 0)).contains("西湖骑行"));
		assertTrue(titles(page(d3, 0)).contains("滨江篮球"));
		assertEquals("已筛选", text(d3, R.id.tv_right));
		assertEquals("2", MainApp.getPref("a_type", ""));
		d3.findViewById(R.id.radiobutton_home_2).performClick(); // 我参加的, built after the filter
		waitUntil(() -> page(d3, 2) != null && titles(page(d3, 2)).size() > 0);
		landed();
		// The user joined 西湖骑行 (type 1) and 江边跑步 (type 2); with the type-2 filter kept, only 江边跑步
		// remains on the joined page.
		assertEquals("[江边跑步]", titles(page(d3, 2)).toString());
		assertEquals("已筛选", text(d3, R.id.tv_right));

		D5_Activity d5 = detail(d3, "滨江篮球");
		assertEquals("滨江篮球", text(d5, R.id.tv_act_name));
		assertEquals("主办滨江篮球", text(d5, R.id.tv_organisers));
		// The join bar is shown because this user has not joined 滨江篮球; after a join it is gone, as
		// the driver test checks.
		assertEquals(View.VISIBLE, d5.findViewById(R.id.rl_bottom).getVisibility());
		d5.findViewById(R.id.ll_item_layout).performClick();
		D5_Detail_Activity about = follow(d5, D5_Detail_Activity.class);
		waitUntil(() -> text(about, R.id.tv_act_name).equals("滨江篮球"));
		assertEquals("运动", text(about, R.id.tv_tag));
		assertEquals("20元/人", text(about, R.id.tv_car_cost));
		assertEquals("商家赞助", text(about, R.id.tv_act_cost));
		about.findViewById(R.id.tv_organisers).performClick();
		follow(about, B5_Activity.class);
		// An a_id with no activity behind it, opened directly, ends in the 活动不存在 toast.
		D5_Detail_Activity gone = open(D5_Detail_Activity.class, new Intent().putExtra("a_id", "999999"));
		waitUntil(() -> "活动不存在".equals(toast(gone)));
	}

	/** On the join screen the D5 bottom bar opened: types the words and submits. */
	private static void join(D5_Activity d5, String words) throws Exception {
		d5.findViewById(R.id.rl_bottom).performClick();
		D6_Join_Activity join = follow(d5, D6_Join_Activity.class);
		((TextView) join.findViewById(R.id.et_input)).setText(words);
		join.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> join.isFinishing());
		assertEquals("报名成功", toast(join));
	}

	/** Taps the confirming button (labelled 确定, the dialog's negative one) of the dialog on screen. */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认执行该操作?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void joinAsDriverInvitePickAndFillTheCar() throws Exception {
		int a = publish("千岛湖自驾", "3");
		int rider = newUser(newPhone(), "想搭车", "2");
		api("Apixx", "joinActivity", "uid", "" + rider, "a_id", "" + a, "identity", "1", "leave_words", "求带");
		String phone = newPhone();
		int me = verified(phone, "老司机");
		startApp();
		MainActivity main = login(phone);
		tab(main, 4); // 我: the profile load keeps car_status, which offers joining as a driver
		waitUntil(() -> MainApp.getPref("car_status", "").equals("2"));
		D5_Activity d5 = detail(activities(main), "千岛湖自驾");
		d5.findViewById(R.id.rl_bottom).performClick();
		// With car_status 2 the join screen shows the driver section; the passenger test expects
		// it hidden.
		assertEquals(View.VISIBLE, follow(d5, D6_Join_Activity.class).findViewById(R.id.ll_driver).getVisibility());
		join(d5, "还有三个座位");
		// identity 2 records a driver join, where the passenger test expects 1 in the same field.
		assertEquals(2, details(me, a).getInt("identity"));

		D5_Activity again = open(D5_Activity.class, d5.getIntent()); // back on the detail, reloaded
		waitUntil(() -> row(root(again), R.id.ll_item, "想搭车") != null);
		// Having joined, the user no longer gets the join bar.
		assertEquals(View.GONE, again.findViewById(R.id.rl_bottom).getVisibility());
		TextView pick = (TextView) row(root(again), R.id.ll_item, "想搭车").findViewById(R.id.tv_identity);
		// A driver sees 求捡 on a rider's row, while the passenger test's rider sees 载我 on a
		// driver's row.
		assertEquals("求捡", pick.getText().toString());
		pick.performClick();
		waitUntil(() -> "已发送邀请".equals(toast(again)));

		again.findViewById(R.id.rl_my_car).performClick();
		D6_MyCar_Activity car = follow(again, D6_MyCar_Activity.class);
		ListView riders = (ListView) car.findViewById(R.id.lv_container);
		waitUntil(() -> riders.getAdapter() != null);
		// Four seats are shown free before anyone is picked; after the pick the backend reports
		// empty_seats 3, one fewer.
		assertEquals("4", text(car, R.id.tv_surplus));
		// Child 0 is the only rider in the list, 想搭车, the one invited above.
		riders.getChildAt(0).findViewById(R.id.cb_check).performClick();
		confirm();
		waitUntil(() -> "已捡该乘客".equals(toast(car)));
		JSONObject rel = api("Apixx", "activityPoolRelList", "uid", "" + me, "a_id", "" + a, "identity", "2").getJSONObject("info");
		assertEquals("1", rel.getJSONArray("data").getJSONObject(0).getString("is_bind"));
		assertEquals("3", rel.getString("empty_seats"));

		// The switch marks the car full; the wait reads the second actor_list entry, as the rider
		// sees it, until is_full turns 1.
		car.findViewById(R.id.cb_switch).performClick();
		waitUntil(() -> details(rider, a).getJSONArray("actor_list").getJSONObject(1).getString("is_full").equals("1"));
		assertTrue(((android.widget.CheckBox) car.findViewById(R.id.cb_switch)).isChecked());
		int late = newUser(newPhone(), "晚来的", "1");
		api("Apixx", "joinActivity", "uid", "" + late, "a_id", "" + a, "identity", "1", "leave_words", "带我");
		// A rider who asks after the car is full is turned away with 该车已满.
		assertEquals("该车已满", api("Apixx", "requestOneDriver", "uid", "" + late, "a_id", "" + a, "driver_id", "" + me).getString("msg"));
	}

	@Test
	public void joinAsPassengerAskADriverAndPickHim() throws Exception {
		int a = publish("莫干山露营", "1");
		int d = verified(newPhone(), "有车的");
		api("Apixx", "joinActivity", "uid", "" + d, "a_id", "" + a, "identity", "2", "leave_words", "顺路");
		String phone = newPhone();
		int me = newUser(phone, "坐车的", "2");
		startApp();
		D5_Activity d5 = detail(activities(login(phone)), "莫干山露营");
		d5.findViewById(R.id.rl_bottom).performClick();
		D6_Join_Activity join = follow(d5, D6_Join_Activity.class);
		assertEquals(View.GONE, join.findViewById(R.id.ll_driver).getVisibility());
		join.findViewById(R.id.tv_right).performClick();
		assertEquals("请输入内容", toast(join));
		assertFalse(join.isFinishing());
		join(d5, "两个人");
		assertEquals(1, details(me, a).getInt("identity"));

		D5_Activity again = open(D5_Activity.class, d5.getIntent());
		waitUntil(() -> row(root(again), R.id.ll_item, "有车的") != null);
		TextView ask = (TextView) row(root(again), R.id.ll_item, "有车的").findViewById(R.id.tv_identity);
		assertEquals("载我", ask.getText().toString());
		ask.performClick();
		waitUntil(() -> "已发送请求".equals(toast(again)));

		again.findViewById(R.id.rl_my_car).performClick();
		D6_MyCar_Activity car = follow(again, D6_MyCar_Activity.class);
		assertEquals("愿意载我的车主", text(car, R.id.tvTitle));
		assertEquals(View.GONE, car.findViewById(R.id.rl_switch).getVisibility());
		ListView drivers = (ListView) car.findViewById(R.id.lv_container);
		waitUntil(() -> drivers.getAdapter() != null);
		assertEquals("有车的", text(drivers.getChildAt(0), R.id.tv_name));
		drivers.getChildAt(0).findViewById(R.id.cb_check).performClick();
		confirm();
		waitUntil(() -> "已选择该车主".equals(toast(car)));
		// The driver's own details then show status 1 on the second actor_list entry, which
		// records the choice.
		assertEquals("1", details(d, a).getJSONArray("actor_list").getJSONObject(1).getString("status"));
	}

	@Test
	public void driveLeaderboard() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "积分王", "1");
		score(me, 25);
		int rival = newUser(newPhone(), "积分王二", "2");
		score(rival, 26);
		D1_Activity d1 = (D1_Activity) tab(phone, 2);
		d1.findViewById(R.id.ll_driver).performClick();
		D2_Activity d2 = follow(d1, D2_Activity.class);
		ListView list = (ListView) d2.findViewById(R.id.lv_container);
		waitUntil(() -> list.getAdapter() != null);
		List<String> uids = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) uids.add(((Ranking) list.getAdapter().getItem(i)).getUid());
		// The rival scored 26 against 25 and sits directly above; the shown rank is one-based, so
		// an index of 3 would read 4.
		int mine = uids.indexOf("" + me);
		assertTrue(uids.indexOf("" + rival) == mine - 1);
		assertEquals("" + (mine + 1), text(d2, R.id.tv_ranking));
		assertEquals("125", text(d2, R.id.tv_score));
		list.setSelection(mine);
		idle();
		View row = list.getChildAt(mine - list.getFirstVisiblePosition());
		assertEquals("125积分", text(row, R.id.tv_score));
		// Clicking the row opens B5 with this user's uid as fid.
		list.performItemClick(row, mine, mine);
		assertEquals("" + me, follow(d2, B5_Activity.class).getIntent().getStringExtra("fid"));
		d2.findViewById(R.id.tv_right).performClick();
		follow(d2, B9_Activity.class);
	}
}
