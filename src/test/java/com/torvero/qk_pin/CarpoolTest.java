package com.torvero.qk_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;

import com.alipay.android.app.lib.alipay.AlipayUtil;
import com.alipay.android.app.lib.alipay.PaySuccessListener;
import com.amap.api.services.core.PoiItem;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.chat.ChatDtlActivity;
import com.torvero.qk_pin.activity.d.BillRuleActivity;
import com.torvero.qk_pin.activity.d.BindMessageActivity;
import com.torvero.qk_pin.activity.d.D15_Activity;
import com.torvero.qk_pin.activity.d.D1_Activity;
import com.torvero.qk_pin.activity.d.D20_Activity;
import com.torvero.qk_pin.activity.d.D22_Activity;
import com.torvero.qk_pin.activity.d.D25_Activity;
import com.torvero.qk_pin.activity.d.D27_Activity;
import com.torvero.qk_pin.activity.d.D28_Activity;
import com.torvero.qk_pin.activity.d.D29_Activity;
import com.torvero.qk_pin.activity.d.D8_Activity;
import com.torvero.qk_pin.activity.d.D_SettingLineActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/** The passenger's side of the commute carpool; the driver is another phone acting through api(...). */
@Config(shadows = AppTest.Geo.class)
public class CarpoolTest extends AppTest {

	/** Alipay's client answering paid, with Alipay's notice to the server: only the test that pays uses it. */
	@Implements(AlipayUtil.class)
	public static class Paid {
		/**
		 * The AlipayUtil instance being shadowed, injected by Robolectric, so the listener the app
		 * set on it can be read.
		 */
		@RealObject
		AlipayUtil real;

		/**
		 * Stands in for the payment call. It sends the server's paid notice first, so the order is
		 * already paid on the server when the app's success callback runs.
		 */
		@Implementation
		protected void pay(String subject, String body, String price, String orderId) {
			backend.payNotify(orderId);
			((PaySuccessListener) ReflectionHelpers.getField(real, "mListener")).paySuccess();
		}
	}

	/**
	 * The passenger made by the last book() or commute() call; order() reads its orders.
	 */
	static int uid;
	/**
	 * The number of the last driver made by driver(); it is checked against the tel: intent when
	 * the passenger calls.
	 */
	static String driverPhone;
	/**
	 * The hub screen opened by the last hub(...) call; reservation() and the tests reuse it.
	 */
	static D1_Activity hub;

	/** Logs a new user in and opens tab 3, the carpool hub, with its account panel shown. */
	static D1_Activity hub(String phone) throws Exception {
		// tab(phone, index) starts the app and logs in, so the user must already be registered.
		// Index 2 is the third bottom tab.
		hub = (D1_Activity) tab(phone, 2);
		// Tapping tv_right shows the account panel (ll_account).
		click(hub, R.id.tv_right);
		return hub;
	}

	/** A verified driver (another phone) near the test's position, with a car. */
	static int driver(String name) throws Exception {
		// driverPhone is assigned inside the call, so later checks compare against this driver's
		// number.
		int id = verified(driverPhone = newPhone(), name);
		// The position is close to the test device's position (30.2741,120.1551), so this driver
		// is counted near the passenger.
		api("Index", "uploadNowlocation", "uid", "" + id, "latitude", "30.275", "longitude", "120.16");
		// The car details give screens that show the driver's car, such as tv_brand in D27,
		// something to display.
		api("Apixx", "saveCarInfo", "uid", "" + id, "car_brand_id", "4", "car_version_id", "2", "car_licence_plates", "浙A12345");
		return id;
	}

	/** In the D22 the parent opened, types a keyword and taps the first place found. */
	static void pick(Activity parent, String keyword) throws Exception {
		// The parent must have just started D22; follow() asserts this.
		D22_Activity d22 = follow(parent, D22_Activity.class);
		((EditText) d22.findViewById(R.id.auto_search)).setText(keyword);
		ListView lv = (ListView) d22.findViewById(R.id.lv_container);
		// Remembers the adapter shown before the search. Search results arrive from the network
		// and replace it, so waiting for a different adapter with rows skips the history list
		// shown at first.
		Object history = lv.getAdapter();
		waitUntil(() -> lv.getAdapter() != history && lv.getAdapter().getCount() > 0);
		// Row 0 is the first place found. back() then hands D22's result to the parent, which
		// fills its field.
		lv.performItemClick(null, 0, 0);
		back(parent, d22);
	}

	/** Taps the time field and confirms the wheel at hour:00. */
	static void pickTime(Activity a, int id, int hour) {
		click(a, id);
		// The wheel item index is taken as the hour, so 8 gives 08:00. The click above must come
		// first so that the picker is open.
		org.velvelin.melody.cdpackage.widget.PickerDay.hours.setCurrentItem(hour);
		// The picker is the latest popup window; its OK button confirms the chosen time.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok).performClick();
	}

	/** A new passenger with a commute line books a ride from D20 (to 钱江新城, 08:00, no tip); returns D25. */
	static D25_Activity book(String name) throws Exception {
		String phone = newPhone();
		// Sex "2" is used for passengers in this file. Storing the uid lets order() find this
		// passenger's booking.
		uid = newUser(phone, name, "2");
		// The saved line makes D20 show 家 at once, and the wait below relies on that before
		// anything is changed.
		api("Apixx", "setMyLine", "uid", "" + uid, "f_latitude", "30.27", "f_longitude", "120.15", "f_addr", "家", "f_time", "08:00",
				"c_latitude", "30.3", "c_longitude", "120.2", "c_addr", "公司", "c_time", "18:00");
		click(hub(phone), R.id.ll_commute);
		D20_Activity d20 = follow(hub, D20_Activity.class);
		waitUntil(() -> text(d20, R.id.tv_home).equals("家"));
		// Replaces the company end of the line with a searched place.
		click(d20, R.id.tv_company);
		pick(d20, "钱江新城");
		// Lets the route and fare for the new place run on the looper.
		idle();
		pickTime(d20, R.id.tv_time, 8);
		click(d20, R.id.btn_confirm);
		// Any toast is taken as the answer to the booking.
		waitUntil(() -> toast(d20).length() > 0);
		// Moves the clock on so the delayed move to D25 has run before follow() looks for it.
		idle(1000);
		return follow(d20, D25_Activity.class);
	}

	/**
	 * Each test books at most one order per new passenger, so entry 0 of the made orders is that
	 * booking.
	 */
	static JSONObject order(int passenger) throws Exception {
		return api("Order", "getMakedOrder", "uid", "" + passenger).getJSONObject("info").getJSONArray("data").getJSONObject(0);
	}

	/** From the hub's 我的预约, opens the newest reservation. */
	/** The driver grabs the order; the push reaches this phone and opens D27 before the user goes on. */
	private static void grab(int driver, String id) throws Exception {
		api("Order", "pickOneOrder", "uid", "" + driver, "order_id", id);
		Intent[] push = new Intent[1];
		// The push is started from the application context rather than from a screen, so the
		// intent is read from the application's shadow. The one-element array lets the lambda hand
		// the intent out.
		waitUntil(() -> (push[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(D27_Activity.class.getName(), push[0].getComponent().getClassName());
	}

	static D28_Activity reservation() throws Exception {
		// The account panel hides after each row tap, so it is reopened first.
		click(hub, R.id.tv_right);
		click(hub, R.id.ll_yuyue);
		D29_Activity d29 = follow(hub, D29_Activity.class);
		ListView lv = (ListView) d29.findViewById(R.id.lv_container);
		// The reservation list loads from the server; the row is tapped only once it is there.
		waitUntil(() -> lv.getAdapter() != null);
		lv.performItemClick(null, 0, 0);
		D28_Activity d28 = follow(d29, D28_Activity.class);
		// Waits for every reply, so D28's title and buttons show the server's state when it is
		// returned.
		landed();
		return d28;
	}

	@Test
	public void hubPanelOpensTheAccountScreensAndTheToggleChoosesTheSide() throws Exception {
		String phone = newPhone();
		newUser(phone, "hub", "1");
		D1_Activity d1 = hub(phone);
		View panel = d1.findViewById(R.id.ll_account);
		assertEquals(View.VISIBLE, panel.getVisibility());
		int[] rows = { R.id.ll_yuyue, R.id.ll_dingdan, R.id.ll_luxian, R.id.ll_renzheng, R.id.ll_zhanghu };
		// Paired with rows by index: each account row must start the screen at the same position.
		String[] screens = { "D29_Activity", "D16_Activity", "D_SettingLineActivity", "D12_Activity", "D17_Activity" };
		for (int i = 0; i < rows.length; i++) {
			click(d1, rows[i]);
			assertEquals("com.torvero.qk_pin.activity.d." + screens[i], shadowOf(d1).getNextStartedActivity().getComponent().getClassName());
			// Each row tap hides the panel, so tv_right reopens it before the next row.
			assertEquals(View.GONE, panel.getVisibility());
			click(d1, R.id.tv_right);
		}
		click(d1, R.id.rl_parent);
		assertEquals(View.GONE, panel.getVisibility());
		// Even i taps commute and odd i taps long distance. From i == 2 on, rb_driver has switched
		// to the driver side, so the entries run: commute passenger, long-distance passenger,
		// commute driver, long-distance driver.
		String[] sides = { "D20_Activity", "LongOrderAppointmentActivity", "D14_Activity", "LongOrderActivity" };
		for (int i = 0; i < 4; i++) {
			if (i == 2) click(d1, R.id.rb_driver);
			click(d1, i % 2 == 0 ? R.id.ll_commute : R.id.ll_long_distance);
			assertEquals("com.torvero.qk_pin.activity.d." + sides[i], shadowOf(d1).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void setMyCommuteLineBySearchAndOnTheMap() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "line", "1");
		click(hub(phone), R.id.ll_luxian);
		D_SettingLineActivity line = follow(hub, D_SettingLineActivity.class);
		landed();
		// Confirms with nothing picked.
		click(line, R.id.btn_confirm);
		landed();
		// The wait and the clock jump let any delayed finish happen before the check below.
		idle(1000);
		assertFalse(line.isFinishing()); // nothing picked: the server refuses the line

		click(line, R.id.ll_home);
		pick(line, "西湖");
		assertEquals("西湖", text(line, R.id.tv_home));
		System.setProperty("qkpin.location", "30.5,120.3,杭州市"); // 西湖 searched from elsewhere: another place
		click(line, R.id.ll_home);
		pick(line, "西湖");
		// Restores the device position that the other steps expect.
		System.setProperty("qkpin.location", "30.2741,120.1551,杭州市");
		click(line, R.id.ll_company);
		D22_Activity d22 = follow(line, D22_Activity.class);
		click(d22, R.id.ll_map);
		D8_Activity d8 = follow(d22, D8_Activity.class);
		// Geo names the point: country 中国, locality 杭州市 from the setting, and the thoroughfare
		// formatted to three decimals. For example, 30.2741,120.1551 becomes "30.274,120.155",
		// giving "中国杭州市30.274,120.155".
		waitUntil(() -> text(d8, R.id.tv_address).equals("中国杭州市30.274,120.155"));
		click(d8, R.id.tv_right);
		// Results travel back along the chain: D8 to D22, then D22 to the line screen.
		back(d22, d8);
		back(line, d22);
		pickTime(line, R.id.tv_work, 8);
		click(line, R.id.tv_after); // the wheel opens at 18:00, confirmed as it is
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok).performClick();
		click(line, R.id.btn_confirm);
		waitUntil(() -> "设置成功".equals(toast(line)));
		// The screen finishes some time after the toast, so the clock is moved on first.
		idle(500);
		assertTrue(line.isFinishing());

		JSONObject saved = api("Apixx", "getMyLine", "uid", "" + me).getJSONObject("info");
		assertEquals("西湖", saved.getString("f_addr"));
		assertEquals("中国杭州市30.274,120.155", saved.getString("c_addr"));
		// The company point is the map point, which is the device position 30.2741.
		assertEquals(30.2741, Double.parseDouble(saved.getString("c_latitude")), 1e-6);
		assertEquals("08:00", saved.getString("f_time"));
		assertEquals("18:00", saved.getString("c_time"));
		// A fresh screen loads the saved line from the server.
		D_SettingLineActivity again = open(D_SettingLineActivity.class);
		waitUntil(() -> text(again, R.id.tv_home).equals("西湖"));
		assertEquals("18:00", text(again, R.id.tv_after));
		// both places of that name stay in the search history, each with its own position
		ListView history = (ListView) open(D22_Activity.class).findViewById(R.id.lv_container);
		// The second search ran from another position and found another 西湖, so the history holds
		// two entries.
		assertEquals(2, history.getAdapter().getCount());
		assertNotEquals(((PoiItem) history.getAdapter().getItem(0)).getLatLonPoint().getLatitude(),
				((PoiItem) history.getAdapter().getItem(1)).getLatLonPoint().getLatitude(), 0.001);
	}

	/** A new passenger with a saved line (家 → 公司) books a commute ride: D20, once the line's route shows. */
	private static D20_Activity commute(String name) throws Exception {
		String phone = newPhone();
		uid = newUser(phone, name, "2");
		api("Apixx", "setMyLine", "uid", "" + uid, "f_latitude", "30.27", "f_longitude", "120.15", "f_addr", "家", "f_time", "08:00",
				"c_latitude", "30.3", "c_longitude", "120.2", "c_addr", "公司", "c_time", "18:00");
		click(hub(phone), R.id.ll_commute);
		D20_Activity d20 = follow(hub, D20_Activity.class);
		// the saved line's route and fare, as for picked places
		waitUntil(() -> "约5.9km打车大约23.6元".equals(text(d20, R.id.tv_distance)));
		return d20;
	}

	@Test
	public void bookACommuteRideWithTipAndNote() throws Exception {
		D20_Activity d20 = commute("rider");
		assertEquals("公司", text(d20, R.id.tv_company));
		// Half of the 23.6 taxi estimate: the passenger's price is half the taxi fare.
		assertEquals("11.8元", text(d20, R.id.tv_money));
		click(d20, R.id.btn_confirm);
		// No departure time has been picked yet, so booking is refused.
		assertEquals("请选择出发时间", toast(d20));
		click(d20, R.id.tv_company);
		pick(d20, "钱江新城");
		idle();
		String route = text(d20, R.id.tv_distance); // 约4.4km打车大约19.2元
		// Takes the text between 大约 and the final 元. For example, "约4.4km打车大约19.2元" gives 19.2.
		double taxi = Double.parseDouble(route.substring(route.indexOf("大约") + 2, route.length() - 1));
		assertTrue(route.startsWith("约4.4km"));
		// The tolerance allows for rounding half the taxi fare to one decimal; for example, 19.2 /
		// 2 is 9.6.
		assertEquals(taxi / 2, Double.parseDouble(text(d20, R.id.tv_money).replace("元", "")), 0.051);
		// item2 adds a thanks fee of 5, which the order's fee field confirms below.
		tip(d20, R.id.item2);
		// Rounds to one decimal. For example, (9.6 + 5) * 10 = 146, which gives 14.6.
		double fare = Math.round((taxi / 2 + 5) * 10) / 10.0;
		assertEquals(fare + "元", text(d20, R.id.tv_money));
		click(d20, R.id.btn_message);
		BindMessageActivity note = follow(d20, BindMessageActivity.class);
		((EditText) note.findViewById(R.id.et_name)).setText("门口等");
		click(note, R.id.tv_right);
		back(d20, note);
		assertEquals("已捎句话", text(d20, R.id.btn_message));
		// tv_right opens the billing rules screen.
		click(d20, R.id.tv_right);
		assertEquals("计费规则", text(follow(d20, BillRuleActivity.class), R.id.tv_title));

		pickTime(d20, R.id.tv_time, 7);
		click(d20, R.id.btn_confirm);
		waitUntil(() -> toast(d20).startsWith("下单成功"));
		idle(1000);
		D25_Activity d25 = follow(d20, D25_Activity.class);
		assertTrue(d20.isFinishing());
		JSONObject o = order(uid);
		assertEquals(o.getString("order_id"), d25.getIntent().getStringExtra("order_id"));
		assertEquals("" + fare, o.getString("fare"));
		assertEquals("5", o.getString("fee"));
		assertEquals("门口等", o.getString("leave"));
		assertEquals("4.4", o.getString("distance"));
		assertEquals("钱江新城", o.getString("to_addr"));
		// The 7 picked on the wheel becomes 07:00 in pool_time.
		assertTrue(o.getString("pool_time").endsWith(" 07:00"));
		assertEquals("1", o.getString("order_status"));
	}

	/** Picks a thanks fee (感谢费) from D20's menu. */
	private static void tip(D20_Activity d20, int item) {
		click(d20, R.id.btn_thanks);
		PopupMenu tips = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(tips).getOnMenuItemClickListener().onMenuItemClick(tips.getMenu().findItem(item));
	}

	@Test
	public void aTipTakenBackIsNotCharged() throws Exception {
		D20_Activity d20 = commute("untipper");
		tip(d20, R.id.item2);
		tip(d20, R.id.item1); // 不加感谢费
		// Back to the untipped half fare.
		assertEquals("11.8元", text(d20, R.id.tv_money));
		pickTime(d20, R.id.tv_time, 7);
		click(d20, R.id.btn_confirm);
		waitUntil(() -> toast(d20).startsWith("下单成功"));
		assertEquals("11.8", order(uid).getString("fare"));
		assertEquals("0", order(uid).getString("fee"));
	}

	@Test
	public void waitForADriverThenCancel() throws Exception {
		driver("nearby");
		D25_Activity d25 = book("waiter");
		// Moves the clock on so the delayed driver-count query has run.
		idle(5000);
		waitUntil(() -> text(d25, R.id.tv_driver_count).matches("[1-9][0-9]*")); // verified drivers within 5 km
		click(d25, R.id.tv_right);
		answer(DialogInterface.BUTTON_POSITIVE); // 取消: keeps waiting
		assertFalse(d25.isFinishing());
		click(d25, R.id.tv_right);
		answer(DialogInterface.BUTTON_NEGATIVE); // 确定
		assertTrue(d25.isFinishing());
		// The cancel reaches the server asynchronously, so the status is polled until it reads 0.
		waitUntil(() -> order(uid).getString("order_status").equals("0"));
	}

	@Test
	public void anUngrabbedOrderIsCancelledAfter31Minutes() throws Exception {
		D25_Activity d25 = book("patient");
		// After 30 minutes the order is still open, with status 1 as right after booking.
		idle(30 * 60000);
		assertFalse(d25.isFinishing());
		assertEquals("1", order(uid).getString("order_status"));
		// Two more minutes passes the timeout, so D25 closes and the order is cancelled.
		idle(2 * 60000);
		assertTrue(d25.isFinishing());
		assertEquals("您的订单30分钟内无人抢单,自动取消", toast(d25));
		waitUntil(() -> order(uid).getString("order_status").equals("0"));
	}

	@Test
	public void aDriversGrabIsPushedAndOpensD27() throws Exception {
		int d = driver("grabber");
		D25_Activity d25 = book("pushed");
		String id = d25.getIntent().getStringExtra("order_id");
		// Grabs directly rather than through grab(), so the server's answer can be checked.
		assertEquals("抢单成功", api("Order", "pickOneOrder", "uid", "" + d, "order_id", id).getString("msg"));
		Intent[] push = new Intent[1];
		waitUntil(() -> (push[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(D27_Activity.class.getName(), push[0].getComponent().getClassName());
		// Builds D27 from the pushed intent, as Android would.
		D27_Activity d27 = Robolectric.buildActivity(D27_Activity.class, push[0]).setup().get();
		assertEquals("grabber", text(d27, R.id.tv_driver_name));
		assertTrue(text(d27, R.id.tv_brand).length() > 0);
		assertTrue(text(d27, R.id.tv_time).endsWith("秒"));
		click(d27, R.id.tv_ok);
		D15_Activity d15 = follow(d27, D15_Activity.class);
		assertEquals(id, d15.getIntent().getStringExtra("order_id"));
		idle(500);
		waitUntil(() -> text(d15, R.id.tv_state).equals("等待付款"));
		// The get-order button stays disabled while the order waits for payment.
		assertFalse(d15.findViewById(R.id.btn_get_order).isEnabled());
	}

	@Test
	public void myReservationsListTheOrdersAndOpenD28() throws Exception {
		D25_Activity d25 = book("lister");
		// Leaves D25; hub still holds the hub screen opened by book().
		click(d25, R.id.btn_left);
		click(hub, R.id.ll_yuyue);
		D29_Activity d29 = follow(hub, D29_Activity.class);
		ListView lv = (ListView) d29.findViewById(R.id.lv_container);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		View row = row(lv, 0);
		assertEquals("等待抢单", text(row, R.id.tv_state));
		assertEquals("钱江新城", text(row, R.id.tv_end));
		lv.performItemClick(row, 0, 0);
		D28_Activity d28 = follow(d29, D28_Activity.class);
		assertEquals(d25.getIntent().getStringExtra("order_id"), d28.getIntent().getStringExtra("order_id"));
		waitUntil(() -> text(d28, R.id.tv_title).equals("等待抢单"));
		// The screen shows the stored fare with a ￥ sign.
		assertEquals("￥" + order(uid).getString("fare"), text(d28, R.id.tv_money));
		assertEquals(View.VISIBLE, d28.findViewById(R.id.tv_right).getVisibility());
	}

	@Test
	@Config(shadows = { Geo.class, Paid.class })
	public void payConfirmAndRateTheDriver() throws Exception {
		int d = driver("rated");
		D25_Activity d25 = book("payer");
		String id = d25.getIntent().getStringExtra("order_id");
		grab(d, id);
		D28_Activity d28 = reservation();
		assertEquals("等待支付", text(d28, R.id.tv_title));
		assertEquals("马上支付", text(d28, R.id.btn_confirm));
		click(d28, R.id.btn_confirm);
		// Paid reports success at once, so the toast is already there without waiting.
		assertEquals("支付成功", toast(d28));
		assertEquals("确认订单", text(d28, R.id.btn_confirm));
		// Status 3 after the paid notice.
		assertEquals("3", order(uid).getString("order_status"));
		click(d28, R.id.btn_confirm);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		((RatingBar) rate.findViewById(R.id.rating_judge)).setRating(4);
		rate.findViewById(R.id.btn_confirm).performClick();
		waitUntil(() -> "已确认".equals(text(d28, R.id.btn_confirm)));
		assertFalse(d28.findViewById(R.id.btn_confirm).isEnabled());
		assertEquals("4", order(uid).getString("order_status"));
		String fare = order(uid).getString("fare");
		// Once confirmed, the driver's account sum equals this order's fare.
		assertEquals(Double.parseDouble(fare), api("Order", "myAccount", "uid", "" + d).getJSONObject("info").getDouble("account_sum"), 0.001);

		D28_Activity again = reservation();
		assertEquals("订单已确认", text(again, R.id.tv_text1));
		// A rating of 4 fills star 4 but not star 5.
		ImageView[] stars = { again.findViewById(R.id.iv_star4), again.findViewById(R.id.iv_star5) };
		assertEquals(R.drawable.star_yes, shadowOf(stars[0].getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.star_no, shadowOf(stars[1].getDrawable()).getCreatedFromResId());
	}

	@Test
	public void unpaidOrderCannotBeConfirmedAndCanBeCancelled() throws Exception {
		int d = driver("unpaid");
		D25_Activity d25 = book("debtor");
		String id = d25.getIntent().getStringExtra("order_id");
		grab(d, id);
		D28_Activity d28 = reservation();
		click(d28, R.id.btn_confirm);
		// Without the Paid shadow the payment fails and the button still offers to pay.
		assertEquals("支付失败", toast(d28));
		assertEquals("马上支付", text(d28, R.id.btn_confirm));
		// The server refuses to confirm an order that has not been paid.
		assertEquals("订单未支付,不能确认", api("Order", "toConfirmOrder", "order_id", id, "order_score", "5").getString("msg"));

		click(d28, R.id.iv_phone);
		// Answering yes in the call dialog starts a call to the driver's number.
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(d28).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + driverPhone, call.getDataString());
		click(d28, R.id.iv_chat);
		assertEquals("" + d, follow(d28, ChatDtlActivity.class).getIntent().getStringExtra("uid"));
		click(d28, R.id.rl_order_detail);
		assertEquals(id, follow(d28, D15_Activity.class).getIntent().getStringExtra("order_id"));

		click(d28, R.id.tv_right);
		// The negative button confirms the cancellation, as in the waiting screen.
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitUntil(() -> d28.isFinishing());
		assertEquals("订单已取消", toast(d28));
		assertEquals("0", order(uid).getString("order_status"));
	}
}
