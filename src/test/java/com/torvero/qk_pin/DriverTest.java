/*
 * Exercises the driver side of the carpool app by mixing backend calls through api with taps on
 * Robolectric screens, then checks both what the screens show and what the backend stores. post
 * creates an order from a fresh passenger account and records that passenger in passengerPhone;
 * detail reads an order back; driverSide, list and row locate an order's row; grab strings these
 * together to take one order through D15_Activity. Tests call driver(...) before
 * hub(CarpoolTest.driverPhone) so the hub is opened as that driver, and they read CarpoolTest.hub
 * after hub(...) has run.
 */
package com.torvero.qk_pin;

import static com.torvero.qk_pin.CarpoolTest.driver;
import static com.torvero.qk_pin.CarpoolTest.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torvero.qk_pin.activity.CitySelectActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.chat.ChatDtlActivity;
import com.torvero.qk_pin.activity.d.D11_Activity;
import com.torvero.qk_pin.activity.d.D12_Activity;
import com.torvero.qk_pin.activity.d.D14_Activity;
import com.torvero.qk_pin.activity.d.D15_Activity;
import com.torvero.qk_pin.activity.d.D16_Activity;
import com.torvero.qk_pin.activity.d.D17_Activity;
import com.torvero.qk_pin.activity.d.D18_Activity;
import com.torvero.qk_pin.activity.d.LongOrderActivity;
import com.torvero.qk_pin.activity.d.LongOrderAppointmentActivity;
import com.torvero.qk_pin.activity.d.ModifyCarNO_PopupWindow;
import com.torvero.qk_pin.activity.d.ModifyPassengerCountActivity;
import com.torvero.qk_pin.activity.d.ModityCarNOActivity;
import com.torvero.qk_pin.activity.d.SelectColorPopupWindow;
import com.torvero.qk_pin.entity.Order;

import org.json.JSONObject;
import org.junit.Test;

/** The driver's side of the carpool: orders to grab, own orders, long distance, verification, account. */
public class DriverTest extends AppTest {

	/**
	 * Overwritten by every post call, so it only ever names the passenger of the most recent post;
	 * myOrdersOnTheDriverSide relies on this for the row's name and the tel: number.
	 */
	static String passengerPhone;

	/** A passenger (another phone) posts a commute or long-distance order; returns its id. */
	static String post(boolean longOrder, String fare) throws Exception {
		// The passenger's display name is 乘客 followed by the characters of the phone from index 7
		// on, the same text myOrdersOnTheDriverSide expects in tv_name.
		int p = newUser(passengerPhone = newPhone(), "乘客" + passengerPhone.substring(7), "2");
		// longOrder only switches the API action, and the new order id comes back as the "info"
		// string. The route always starts at 文三路, which grab waits for on tv_start.
		return api("Order", longOrder ? "creatMyLongOrder" : "creatMyOrder", "uid", "" + p, "fare", fare, "pool_time", "2026-12-18 08:00",
				"from_addr", "文三路", "from_latitude", "30.27", "from_longitude", "120.13", "to_addr", "滨江", "to_latitude", "30.2",
				"to_longitude", "120.2", "leave", "").getString("info");
	}

	/**
	 * The returned object is the "info" of getOrderDetails; the tests read order_status, d_uid and
	 * p_uid from it.
	 */
	static JSONObject detail(String id) throws Exception {
		return api("Order", "getOrderDetails", "order_id", id).getJSONObject("info");
	}

	/** On the hub's driver side, taps a row and returns the screen it opens. */
	static <T extends Activity> T driverSide(int row, Class<T> type) throws Exception {
		// The driver tab is selected before the row is tapped, so the row is tapped on the driver
		// side.
		click(CarpoolTest.hub, R.id.rb_driver);
		click(CarpoolTest.hub, row);
		return follow(CarpoolTest.hub, type);
	}

	static ListView list(Activity a) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.lv_container);
		// The adapter is set asynchronously, so this waits only until one exists, not until it has
		// rows.
		waitUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	/** The position of the order's row. */
	static int row(ListView lv, String id) {
		// Linear scan from position 0 comparing order ids. Precondition: the order is in the
		// adapter and every item up to it is an Order, since the loop has no upper bound and the
		// cast is unchecked.
		int pos = 0;
		while (!((Order) lv.getAdapter().getItem(pos)).getOrder_id().equals(id)) pos++;
		return pos;
	}

	/** Opens D15 from the row for the order, taps 抢单 and waits for the screen to close. */
	static void grab(Activity from, ListView lv, String id) throws Exception {
		int pos = row(lv, id);
		// A null view is passed and the position doubles as the row id.
		lv.performItemClick(null, pos, pos);
		D15_Activity d15 = follow(from, D15_Activity.class);
		idle(500);
		// The start address equals the one post always sends, so the detail has loaded before the
		// button is checked; this is also why grab only suits orders made by post.
		waitUntil(() -> text(d15, R.id.tv_start).equals("文三路"));
		assertTrue(d15.findViewById(R.id.btn_get_order).isEnabled());
		click(d15, R.id.btn_get_order);
		waitUntil(() -> "抢单成功".equals(toast(d15)));
		idle(500);
		// After the success toast the screen must finish with RESULT_OK; a grab that failed would
		// leave it open.
		assertTrue(d15.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d15).getResultCode());
	}

	@Test
	public void browseCommuteOrdersAndGrabOne() throws Exception {
		// A fare of "12" must show as ￥12 in tv_money.
		String id = post(false, "12");
		int d = driver("grab");
		hub(CarpoolTest.driverPhone);
		D14_Activity d14 = driverSide(R.id.ll_commute, D14_Activity.class);
		ListView lv = list(d14);
		// For a verified driver the ll_state banner is GONE, the opposite of the unverified case
		// in the next test.
		assertEquals(View.GONE, d14.findViewById(R.id.ll_state).getVisibility());
		// The inner row finds the order's position and the outer one, taking an int, returns that
		// row's view.
		View row = row(lv, row(lv, id));
		assertEquals("￥12", text(row, R.id.tv_money));
		assertEquals("文三路", text(row, R.id.tv_start));
		grab(d14, lv, id);
		JSONObject o = detail(id);
		// After the grab the order_status is "2" and d_uid is this driver's id.
		assertEquals("2", o.getString("order_status"));
		assertEquals("" + d, o.getString("d_uid"));
	}

	@Test
	public void grabbingIsForVerifiedDriversAndOpenOrdersOnly() throws Exception {
		String id = post(false, "8");
		String phone = newPhone();
		int u = newUser(phone, "新手", "1");
		hub(phone);
		D14_Activity d14 = driverSide(R.id.ll_commute, D14_Activity.class);
		ListView lv = list(d14);
		// An unverified user sees ll_state; tapping an order only toasts and starts no screen,
		// while tapping the banner opens the verification screen.
		assertEquals(View.VISIBLE, d14.findViewById(R.id.ll_state).getVisibility());
		lv.performItemClick(null, 0, 0);
		assertEquals("您目前还没有认证,无法抢单哦!", toast(d14));
		assertNull(shadowOf(d14).getNextStartedActivity());
		click(d14, R.id.ll_state);
		follow(d14, D12_Activity.class);

		// The backend enforces the same rules: the unverified uid is refused, the first verified
		// driver wins and the second is told the order is taken or cancelled, and d_uid stays with
		// the first.
		assertEquals("您还未通过车主认证,暂时还不能抢单", api("Order", "pickOneOrder", "uid", "" + u, "order_id", id).getString("msg"));
		int first = driver("first"), second = driver("second");
		assertEquals("succ", api("Order", "pickOneOrder", "uid", "" + first, "order_id", id).getString("result"));
		assertEquals("该订单已被抢或已取消", api("Order", "pickOneOrder", "uid", "" + second, "order_id", id).getString("msg"));
		assertEquals("" + first, detail(id).getString("d_uid"));
		// Opened straight from an order_id extra, D15 shows the grabbed-but-unpaid state and keeps
		// the grab button disabled.
		D15_Activity d15 = open(D15_Activity.class, new Intent().putExtra("order_id", id));
		idle(500);
		waitUntil(() -> text(d15, R.id.tv_state).equals("等待付款"));
		assertFalse(d15.findViewById(R.id.btn_get_order).isEnabled());
	}

	@Test
	public void myOrdersOnTheDriverSide() throws Exception {
		int d = driver("mine");
		hub(CarpoolTest.driverPhone);
		click(CarpoolTest.hub, R.id.ll_dingdan);
		D16_Activity empty = follow(CarpoolTest.hub, D16_Activity.class);
		// Before any grab this driver's list is empty and the screen says so with a toast.
		waitUntil(() -> "没有更多数据".equals(toast(empty)));

		String id = post(false, "15");
		// The grab goes through the API, so only the list screen is tested here.
		api("Order", "pickOneOrder", "uid", "" + d, "order_id", id);
		click(CarpoolTest.hub, R.id.tv_right);
		click(CarpoolTest.hub, R.id.ll_dingdan);
		D16_Activity d16 = follow(CarpoolTest.hub, D16_Activity.class);
		ListView lv = list(d16);
		// Exactly one row is expected: the only order this driver has grabbed.
		assertEquals(1, lv.getAdapter().getCount());
		View row = row(lv, 0);
		assertEquals("等待支付", text(row, R.id.tv_state)); // grabbed, not yet paid
		assertEquals("乘客" + passengerPhone.substring(7), text(row, R.id.tv_name));
		row.findViewById(R.id.iv_chat).performClick();
		// The chat icon opens the chat screen with the passenger's p_uid, as a string, in the
		// "uid" extra.
		assertEquals("" + detail(id).getInt("p_uid"), follow(d16, ChatDtlActivity.class).getIntent().getStringExtra("uid"));
		row.findViewById(R.id.iv_phone).performClick();
		// The phone icon asks for confirmation first; only the positive button starts the
		// ACTION_CALL intent.
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(d16).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + passengerPhone, call.getDataString());
		row.findViewById(R.id.ll_item).performClick();
		assertEquals(id, follow(d16, D15_Activity.class).getIntent().getStringExtra("order_id"));
	}

	/** Picks the first area at each level from the given province row. */
	static void city(LongOrderAppointmentActivity a, int row, int province) throws Exception {
		click(a, row);
		CitySelectActivity c = follow(a, CitySelectActivity.class);
		// The three lists are the cascading levels of the area picker; each waits for rows because
		// a level fills only after a row in the level above is chosen.
		int[] lists = { R.id.city_select_listview1, R.id.city_select_listview2, R.id.city_select_listview3 };
		for (int i = 0; i < 3; i++) {
			ListView lv = (ListView) c.findViewById(lists[i]);
			waitUntil(() -> lv.getAdapter().getCount() > 0);
			// Only the first level uses the province index; lower levels always take row 0, so
			// province 0 and 1 give the two addresses asserted in longDistanceRequestAndGrab.
			lv.performItemClick(null, i == 0 ? province : 0, 0);
		}
		// tv_right confirms the pick and back returns the result to the appointment screen.
		click(c, R.id.tv_right);
		back(a, c);
	}

	@Test
	public void longDistanceRequestAndGrab() throws Exception {
		String phone = newPhone();
		int p = newUser(phone, "远行", "2");
		hub(phone);
		click(CarpoolTest.hub, R.id.ll_long_distance);
		LongOrderAppointmentActivity a = follow(CarpoolTest.hub, LongOrderAppointmentActivity.class);
		// Validation runs in a fixed order: the departure time is checked first, and the note is
		// only checked once both cities are set.
		click(a, R.id.btn_confirm);
		assertEquals("请选择出发时间", toast(a));
		// The month argument is zero-based, as the tv_time text asserted next shows with 01 for 0.
		pickDate(a, R.id.ll_time, 2027, 0, 5);
		assertEquals("2027-01-05", text(a, R.id.tv_time));
		city(a, R.id.ll_start_city, 0);
		city(a, R.id.ll_target_city, 1);
		assertEquals("北京市北京市东城区", text(a, R.id.tv_start_city));
		assertEquals("上海市上海市黄浦区", text(a, R.id.tv_target_city));
		click(a, R.id.btn_confirm);
		assertEquals("请填写注意事项或留言", toast(a));
		((EditText) a.findViewById(R.id.et_addtion)).setText("两个箱子");
		click(a, R.id.btn_confirm);
		waitUntil(() -> "发布成功".equals(toast(a)));
		idle(500);
		assertTrue(a.isFinishing());
		// Index 0 of the new user's orders is the one just made, since this user has made no
		// other.
		JSONObject mine = api("Order", "getMakedOrder", "uid", "" + p).getJSONObject("info").getJSONArray("data").getJSONObject(0);
		assertEquals("2027-01-05", mine.getString("pool_time"));
		assertEquals("两个箱子", mine.getString("leave"));

		int d = driver("long");
		hub(CarpoolTest.driverPhone);
		LongOrderActivity l = driverSide(R.id.ll_long_distance, LongOrderActivity.class);
		ListView lv = list(l);
		assertEquals(View.GONE, l.findViewById(R.id.ll_state).getVisibility());
		String id = mine.getString("order_id");
		int pos = row(lv, id);
		// A long-distance order made on this screen carries no fare and shows 面议.
		assertEquals("面议", text(row(lv, pos), R.id.tv_money));
		lv.performItemClick(null, pos, pos);
		D15_Activity d15 = follow(l, D15_Activity.class);
		idle(500);
		// The start address differs from post's fixed one, so grab cannot be reused and tv_end is
		// awaited instead.
		waitUntil(() -> text(d15, R.id.tv_end).equals("上海市上海市黄浦区"));
		click(d15, R.id.btn_get_order);
		waitUntil(() -> "抢单成功".equals(toast(d15)));
		assertEquals("" + d, detail(id).getString("d_uid"));
	}

	/** Taps a photo, picks 相册 and has the album write a picture to the file the screen asked for. */
	static void photo(D12_Activity d12, int id) throws Exception {
		click(d12, id);
		album(d12);
		// Waits until the screen's progress dialog is no longer showing, so the next tap does not
		// overlap the work the photo started.
		waitUntil(() -> !d12.mRoundProgressDialog.isShowing());
	}

	@Test
	public void verifyAsADriverWithCarInfo() throws Exception {
		String phone = newPhone();
		int u = newUser(phone, "考证", "1");
		hub(phone);
		click(CarpoolTest.hub, R.id.ll_renzheng);
		D12_Activity d12 = follow(CarpoolTest.hub, D12_Activity.class);
		waitUntil(() -> text(d12, R.id.tv_state).equals("未认证"));
		click(d12, R.id.tv_right);
		// The toasts show the check order: the licence photo is asked for first, then the car
		// photo once the first two are set.
		assertEquals("请上传行驶证照片", toast(d12));
		photo(d12, R.id.iv_run);
		photo(d12, R.id.iv_driver);
		click(d12, R.id.tv_right);
		assertEquals("请上传车辆照片", toast(d12));
		photo(d12, R.id.iv_car);

		click(d12, R.id.ll_car_info);
		D11_Activity d11 = follow(d12, D11_Activity.class);
		click(d11, R.id.ll_car_brand);
		car(d11, 1);
		click(d11, R.id.ll_car_no);
		ModityCarNOActivity no = follow(d11, ModityCarNOActivity.class);
		click(no, R.id.tv_left);
		// The two wheel positions together with 88888 typed next produce the plate 浙A88888
		// asserted later on D12 and in the backend.
		ModifyCarNO_PopupWindow.wheelLeft.setCurrentItem(16);
		ModifyCarNO_PopupWindow.wheelRight.setCurrentItem(0);
		ModifyCarNO_PopupWindow.mMenuView.findViewById(R.id.tv_confirm).performClick();
		((EditText) no.findViewById(R.id.et_right)).setText("88888");
		click(no, R.id.tv_right);
		back(d11, no);
		click(d11, R.id.ll_car_color);
		idle(); // the popup's list lays out its rows
		((ListView) SelectColorPopupWindow.mMenuView.findViewById(R.id.lv_list)).performItemClick(null, 4, 4);
		SelectColorPopupWindow.mMenuView.findViewById(R.id.tv_confirm).performClick();
		assertEquals("红色", text(d11, R.id.tv_car_color));
		click(d11, R.id.ll_car_num);
		ModifyPassengerCountActivity count = follow(d11, ModifyPassengerCountActivity.class);
		((EditText) count.findViewById(R.id.et_count)).setText("3");
		click(count, R.id.tv_right);
		back(d11, count);
		click(d11, R.id.tv_right);
		waitUntil(() -> "保存成功".equals(toast(d11)));
		idle(500);
		back(d12, d11);
		assertEquals("浙A88888", text(d12, R.id.tv_car_num));
		// The displayed car name is kept to compare with brand name plus model from the backend.
		String car = text(d12, R.id.tv_car_name);

		click(d12, R.id.tv_right);
		waitUntil(() -> d12.isFinishing());
		JSONObject info = api("Apixx", "getIdentifyInfo", "uid", "" + u).getJSONObject("info");
		// Status "1" is what the backend reports while the request is under review; D12 shows 审核中
		// and disables resubmission.
		assertEquals("1", info.getString("status"));
		assertEquals("浙A88888", info.getString("car_licence_plates"));
		assertEquals(car, info.getString("car_brand_name") + info.getString("car_model"));
		assertTrue(info.getString("car_photo").startsWith("http"));
		D12_Activity review = open(D12_Activity.class);
		waitUntil(() -> text(review, R.id.tv_state).equals("审核中"));
		assertFalse(review.findViewById(R.id.tv_right).isEnabled());
		D14_Activity d14 = open(D14_Activity.class);
		landed();
		// While under review the grab screen still shows the unverified banner.
		assertEquals(View.VISIBLE, d14.findViewById(R.id.ll_state).getVisibility());

		// Only after backend approval does D12 read 已认证 and the banner disappear.
		backend.approve(u);
		D12_Activity done = open(D12_Activity.class);
		waitUntil(() -> text(done, R.id.tv_state).equals("已认证"));
		D14_Activity ok = open(D14_Activity.class);
		waitUntil(() -> ok.findViewById(R.id.ll_state).getVisibility() == View.GONE);
	}

	@Test
	public void myAccountAndOneWithdrawalADay() throws Exception {
		int d = driver("cash");
		String id = post(false, "30");
		api("Order", "pickOneOrder", "uid", "" + d, "order_id", id);
		// Confirming before payment is refused; payNotify marks the order paid so the second
		// confirm succeeds.
		assertEquals("订单未支付,不能确认", api("Order", "toConfirmOrder", "order_id", id, "order_score", "5").getString("msg"));
		backend.payNotify(id);
		api("Order", "toConfirmOrder", "order_id", id, "order_score", "5");
		// The driver has earned 30, so a withdrawal of 31 is refused for insufficient balance.
		assertEquals("余额不足", api("Order", "transferToAlipay", "uid", "" + d, "transfer_num", "31").getString("msg"));

		hub(CarpoolTest.driverPhone);
		click(CarpoolTest.hub, R.id.ll_zhanghu);
		D17_Activity d17 = follow(CarpoolTest.hub, D17_Activity.class);
		waitUntil(() -> text(d17, R.id.tv_balance).equals("30"));
		assertEquals("30", text(d17, R.id.tv_income));
		click(d17, R.id.btn_confirm);
		D18_Activity d18 = follow(d17, D18_Activity.class);
		click(d18, R.id.btn_confirm);
		assertEquals("请输入支付宝账户", toast(d18));
		((EditText) d18.findViewById(R.id.et_alipay)).setText("driver@example.com");
		((EditText) d18.findViewById(R.id.et_name)).setText("司机");
		((EditText) d18.findViewById(R.id.et_count)).setText("20");
		click(d18, R.id.btn_confirm);
		waitUntil(() -> toast(d18).startsWith("提现申请已提交"));

		D17_Activity again = open(D17_Activity.class);
		// After withdrawing 20, balance is 30 - 20 = 10, tv_will and tv_cash show the 20, and
		// total income stays 30.
		waitUntil(() -> text(again, R.id.tv_balance).equals("10"));
		assertEquals("即将到账20", text(again, R.id.tv_will));
		assertEquals("20", text(again, R.id.tv_cash));
		assertEquals("30", text(again, R.id.tv_income));
		click(again, R.id.btn_confirm);
		// A second withdrawal the same day is blocked on screen without starting D18, and the API
		// refuses one too, with its own message.
		assertEquals("每天仅能提现一次哦", toast(again));
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals("每天只能提现一次", api("Order", "transferToAlipay", "uid", "" + d, "transfer_num", "5").getString("msg"));
	}
}
