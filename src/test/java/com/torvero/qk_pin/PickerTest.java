/*
 * Exercises the car brand and model, job, birthday and three-level area pickers reached from the
 * profile and the long-distance order screen. The tests check both what each picker shows and what
 * the server stores after it closes. cell, areas, tap and idOf find adapter positions by an item's
 * name, so taps do not depend on where rows happen to be drawn. user() reads back the stored
 * profile for comparison.
 */
package com.torvero.qk_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ixnezo.dao.LocalDao;
import com.torvero.qk_pin.activity.CitySelectActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.a.A14_Activity;
import com.torvero.qk_pin.activity.a.A15_Activity;
import com.torvero.qk_pin.activity.a.A16_Activity;
import com.torvero.qk_pin.activity.a.A17_Activity;
import com.torvero.qk_pin.activity.d.D1_Activity;
import com.torvero.qk_pin.activity.d.LongOrderAppointmentActivity;
import com.torvero.qk_pin.activity.f.F1_Activity;
import com.torvero.qk_pin.entity.Car;
import com.torvero.qk_pin.entity.City;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The pickers: car brand and model, job, birthday, and the three-level area. */
public class PickerTest extends AppTest {

	/**
	 * Returns only the "info" object of the server's answer.
	 */
	private static JSONObject user(int uid) throws Exception {
		return api("User", "get_user_info", "uid", "" + uid).getJSONObject("info");
	}

	/** The grid position of the brand's cell (header rows and fillers take positions too). */
	private static int cell(GridView grid, String brand) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Header and filler positions hold items that are not Car and are skipped, so the
			// index returned is a real adapter position.
			Object o = grid.getAdapter().getItem(i);
			if (o instanceof Car && brand.equals(((Car) o).getBrand_name())) return i;
		}
		// -1 when no brand has that name.
		return -1;
	}

	private static A15_Activity brand(A14_Activity a14, String name) {
		GridView grid = (GridView) a14.findViewById(R.id.asset_grid);
		// The click passes no view, only the position found by name.
		grid.performItemClick(null, cell(grid, name), 0);
		return follow(a14, A15_Activity.class);
	}

	@Test
	public void pickCarJobAndBirthdayFromTheProfile() throws Exception {
		String phone = newPhone();
		int uid = newUser(phone, "挑选", "2");
		api("User", "appendDetailInfo", "uid", "" + uid, "birthday", "1988-08-23");
		F1_Activity f1 = (F1_Activity) tab(phone, 4);
		waitUntil(() -> text(f1, R.id.tv_nick_name).equals("挑选"));

		f1.findViewById(R.id.ll_my_brand).performClick();
		A14_Activity a14 = follow(f1, A14_Activity.class);
		GridView grid = (GridView) a14.findViewById(R.id.asset_grid);
		waitUntil(() -> grid.getAdapter() != null);
		StringBuilder letters = new StringBuilder();
		// Collects the sort letters of brand cells only, in grid order.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItem(i) instanceof Car) letters.append(((Car) grid.getAdapter().getItem(i)).getSortLetters());
		}
		assertEquals("ABBDFO", letters.toString()); // 奥迪 宝马 本田 大众 丰田 讴歌, by pinyin initial
		A15_Activity a15 = brand(a14, "讴歌");
		assertEquals("讴歌", text(a15, R.id.tv_name));
		// The left button leaves A15 without a choice, and A14 must stay open.
		a15.findViewById(R.id.btn_left).performClick();
		back(a14, a15);
		assertFalse(a14.isFinishing());
		a15 = brand(a14, "讴歌");
		ListView models = (ListView) a15.findViewById(R.id.lv_list);
		assertEquals("RDX", text(models.getChildAt(1), R.id.textView));
		// Row 1 is the RDX model checked above.
		models.performItemClick(models.getChildAt(1), 1, 1);
		back(a14, a15);
		back(f1, a14);
		// The label joins brand and model, while the server keeps them as separate fields.
		assertEquals("讴歌RDX", text(f1, R.id.tv_my_car));
		waitUntil(() -> "RDX".equals(user(uid).getString("car_model")));
		assertEquals("讴歌", user(uid).getString("car_brand_name"));

		f1.findViewById(R.id.tv_position).performClick();
		A17_Activity a17 = follow(f1, A17_Activity.class);
		ListView jobs = (ListView) a17.findViewById(R.id.lv_list);
		waitUntil(() -> jobs.getAdapter() != null);
		// A job row is picked but no text is typed, so confirming is refused with a prompt.
		tapRow(jobs, 7);
		a17.findViewById(R.id.tv_right).performClick();
		assertEquals("请输入职业", toast(a17));
		assertFalse(a17.isFinishing());
		((EditText) a17.findViewById(R.id.et_input)).setText("研究生");
		a17.findViewById(R.id.tv_right).performClick();
		back(f1, a17);
		waitUntil(() -> "研究生".equals(user(uid).getString("occupation")));
		// tapRow index 7 is the eighth row, hence icon i8.
		assertEquals(backend.base() + "/icon/i8.png", user(uid).getString("industry_icon")); // row 8: 学生

		f1.findViewById(R.id.tv_age).performClick();
		A16_Activity a16 = follow(f1, A16_Activity.class);
		// 1988-08-23 from the profile sets the picker's initial date.
		assertEquals("处女座", text(a16, R.id.tv_constellation)); // opens on the profile's birthday
		// The month is 0-based, as the 1995, 2, 8 → 1995-03-08 case in ProfileTest shows: this
		// picks 1992-01-20.
		pickDate(a16, R.id.tv_age, 1992, 0, 20);
		assertEquals("水瓶座", text(a16, R.id.tv_constellation));
		a16.findViewById(R.id.tv_right).performClick();
		back(f1, a16);
		waitUntil(() -> "水瓶座".equals(user(uid).getString("constellation")));
	}

	private static List<String> areas(Activity a, int list) {
		ListView lv = (ListView) a.findViewById(list);
		List<String> l = new ArrayList<>();
		// A level whose adapter is not set yet reads as empty instead of failing.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) l.add(((City) lv.getAdapter().getItem(i)).title);
		return l;
	}

	private static void tap(Activity a, int list, String title) {
		ListView lv = (ListView) a.findViewById(list);
		// indexOf gives -1 when the title is absent, and that position is passed on as it is.
		lv.performItemClick(null, areas(a, list).indexOf(title), 0);
	}

	@Test
	public void pickAnAreaOnThreeLevels() throws Exception {
		String phone = newPhone();
		newUser(phone, "远行人", "1");
		D1_Activity d1 = (D1_Activity) tab(phone, 2);
		d1.findViewById(R.id.ll_long_distance).performClick();
		LongOrderAppointmentActivity order = follow(d1, LongOrderAppointmentActivity.class);
		order.findViewById(R.id.ll_start_city).performClick();
		CitySelectActivity c = follow(order, CitySelectActivity.class);
		int l1 = R.id.city_select_listview1, l2 = R.id.city_select_listview2, l3 = R.id.city_select_listview3;
		// The first level is ready once its four provinces are listed.
		waitUntil(() -> areas(c, l1).size() == 4);
		tap(c, l1, "广东省");
		waitUntil(() -> areas(c, l2).contains("深圳市"));
		tap(c, l2, "深圳市");
		waitUntil(() -> areas(c, l3).contains("南山区"));
		tap(c, l3, "南山区");
		tap(c, l1, "浙江省"); // a new province clears the lower levels
		assertEquals(View.GONE, c.findViewById(l3).getVisibility());
		// Besides being hidden, the third level's list is emptied.
		assertTrue(areas(c, l3).isEmpty());
		waitUntil(() -> areas(c, l2).contains("杭州市"));
		tap(c, l2, "杭州市");
		waitUntil(() -> areas(c, l3).contains("西湖区"));
		c.findViewById(R.id.tv_right).performClick();
		assertEquals("浙江省", ((City) shadowOf(c).getResultIntent().getSerializableExtra(CitySelectActivity.CITY_1)).title);
		// A district was shown but never tapped, so CITY_3 stays empty.
		assertNull(shadowOf(c).getResultIntent().getSerializableExtra(CitySelectActivity.CITY_3));
		back(order, c);
		// The field joins the province and city that were picked.
		assertEquals("浙江省杭州市", text(order, R.id.tv_start_city));

		// the sub-areas fetched once are kept on the phone: the next picker shows them at once
		order.findViewById(R.id.ll_target_city).performClick();
		CitySelectActivity again = follow(order, CitySelectActivity.class);
		waitUntil(() -> areas(again, l1).size() == 4);
		// The cities of Guangdong fetched by the first picker are already in LocalDao.
		assertFalse(new LocalDao(again).getCitys(idOf(again, "广东省")).isEmpty());
		tap(again, l1, "广东省");
		// Checked right after the tap, with no wait, because the list comes from the local store.
		assertEquals("[广州市, 深圳市]", areas(again, l2).toString());
		again.findViewById(R.id.btn_left).performClick();
		// Leaving by the left button cancels the result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}

	private static int idOf(Activity a, String title) {
		ListView lv = (ListView) a.findViewById(R.id.city_select_listview1);
		// Looks the title up on the first level and returns that item's area_id.
		return ((City) lv.getAdapter().getItem(areas(a, R.id.city_select_listview1).indexOf(title))).area_id;
	}
}
