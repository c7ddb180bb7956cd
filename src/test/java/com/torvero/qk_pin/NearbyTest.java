/*
 * Drives the nearby tab, its quick and custom filters, and the map-drag place pickers under
 * Robolectric, with other users created on the server and given positions before the screens open.
 * A test that needs users of its own first calls spot(), which moves the device to a fresh
 * latitude through the qkpin.location system property, and home() puts the default place back
 * after every test. placed() and profiled() seed the users the screens then list. pullUp, tapMap
 * and drag build MotionEvent sequences by hand, so each gesture passes through the views' own
 * touch handling. Assertions read adapter items and view text, and follow the activity each tap
 * starts.
 */
package com.torvero.qk_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.ChoiseAddressActivity;
import com.torvero.qk_pin.activity.ConstellationSelectActivity;
import com.torvero.qk_pin.activity.MainActivity;
import com.torvero.qk_pin.activity.PositionSelectorActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.a.LoginActivity;
import com.torvero.qk_pin.activity.b.B1_Activity;
import com.torvero.qk_pin.activity.b.B3_Activity;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.activity.d.D1_Activity;
import com.torvero.qk_pin.activity.d.D22_Activity;
import com.torvero.qk_pin.activity.d.D8_Activity;
import com.torvero.qk_pin.activity.d.D_SettingLineActivity;
import com.torvero.qk_pin.activity.g.G1_Activity;
import com.torvero.qk_pin.activity.g.G3_Activity;
import com.torvero.qk_pin.entity.Position;
import com.torvero.qk_pin.entity.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Nearby people, their filters and picking a place on a map; other users are phones placed through the server. */
public class NearbyTest extends AppTest {

	/**
	 * Static, so it counts across every test in the JVM; each spot() call takes the next value and
	 * no two tests share a latitude.
	 */
	private static int spots;

	/** Puts the device at a place of its own, far from every other test's users; returns its latitude. */
	private static double spot() {
		// Pre-increment: the first call gives 21.0 and the second 22.0, while placed users sit at
		// most 0.12 degrees north of their spot, well inside that one-degree gap.
		double lat = 20 + ++spots;
		// Written in the same "lat,lng,city" form that home() restores.
		System.setProperty("qkpin.location", lat + ",110.0,海口市");
		return lat;
	}

	/**
	 * Runs after each test, so a place set by spot() or by any test never carries over into the
	 * next one.
	 */
	@After
	public void home() {
		System.setProperty("qkpin.location", "30.2741,120.1551,杭州市");
	}

	/** A user whose phone reported this place (what B1 sends with its nearby query). */
	private static int placed(String name, String sex, double lat, double lng) throws Exception {
		int uid = newUser(newPhone(), name, sex);
		// The nearby query carries the caller's position, so issuing it once as this user records
		// where the user stands; its answer is not used.
		api("Index", "getFiltedUsersNearBy", "uid", "" + uid, "latitude", "" + lat, "longitude", "" + lng);
		return uid;
	}

	private static B1_Activity nearby(MainActivity main) throws Exception {
		B1_Activity b1 = (B1_Activity) tab(main, 0);
		idle(600);
		landed();
		return b1;
	}

	/** Scrolls the list to its end and pulls it up (the load-more gesture). */
	private static void pullUp(ListView list) {
		// Moves to the last row first, because the pull below is meant as the load-more gesture at
		// the list's end.
		list.setSelection(list.getCount() - 1);
		idle();
		// Touches go to the list's parent, the container that handles the pull, not to the list
		// itself.
		View swipe = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		// The finger goes from y 300 to 150 to 100 within 100 ms: a 200 px upward pull.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** Taps the map view at the screen point of this position. */
	private static void tapMap(MapView map, double lat, double lng) {
		// Turns the position into screen pixels with the map's current projection, so the result
		// depends on the camera's zoom and centre.
		Point p = map.getMap().getProjection().toScreenLocation(new LatLng(lat, lng));
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart, with no move between them, so the map reads a
		// tap rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
	}

	@Test
	public void browseNearbyListThenMap() throws Exception {
		double lat = spot();
		// Index 0 is left unused so that uids[i] belongs to the user named "near" + i.
		int[] uids = new int[13];
		for (int i = 1; i <= 12; i++) {
			// Odd i gets sex "1" and even i gets "2"; each user stands 0.01 degrees further north,
			// so list order is near1, near2, … by distance.
			uids[i] = placed("near" + i, i % 2 == 0 ? "2" : "1", lat + i * 0.01, 110.0);
		}
		// Only near2 gets an industry, which the job-icon check on the second row relies on.
		api("User", "appendDetailInfo", "uid", "" + uids[2], "industry_id", "2");
		B1_Activity b1 = nearby(startApp());
		ListView list = (ListView) b1.findViewById(R.id.lv_container);
		waitUntil(() -> list.getAdapter() != null);
		// Only the first page of 10 out of 12 users is loaded before the pull.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("near1", text(list.getChildAt(0), R.id.tv_name));
		// 0.01 degrees of latitude is about 111.2 km × 0.01 = 1.112 km, near1's distance from the
		// device.
		assertEquals("1.112km", text(list.getChildAt(0), R.id.tv_distance));
		// a row first drawn for near1 (no job), then reused for near2, shows near2's job icon
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list).findViewById(R.id.iv_position).getVisibility());

		// tv_right switches between list and map, and its label names the view it will switch to
		// next.
		TextView right = (TextView) b1.findViewById(R.id.tv_right);
		right.performClick();
		idle(500);
		MapView map = (MapView) b1.findViewById(R.id.map);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals("列表", right.getText().toString());
		tapMap(map, lat + 0.01, 110.0);
		// Logged out, a tap on near1's marker asks for login and starts LoginActivity instead of
		// opening a profile.
		assertEquals("请先登录", toast(b1));
		assertEquals(LoginActivity.class.getName(), shadowOf(b1).getNextStartedActivity().getComponent().getClassName());
		// A second click brings the list back before the load-more check.
		right.performClick();
		idle(500);
		assertEquals(View.VISIBLE, list.getVisibility());

		pullUp(list);
		waitUntil(() -> list.getAdapter().getCount() > 10);
		// Items 10 and 11 come from the second page, and near12 is the furthest of the twelve.
		assertEquals("near12", ((UserInfo) list.getAdapter().getItem(11)).getUname());

		String viewer = newPhone();
		newUser(viewer, "viewer", "1");
		// The viewer stands at the same spot (the property is still set), so the order of rows
		// does not change.
		b1 = nearby(login(viewer));
		ListView list2 = (ListView) b1.findViewById(R.id.lv_container);
		waitUntil(() -> list2.getAdapter() != null);
		// Row 1 is near2, so the profile opened must carry uids[2] as fid.
		list2.getChildAt(1).findViewById(R.id.ll_item).performClick();
		assertEquals("" + uids[2], follow(b1, B5_Activity.class).getIntent().getStringExtra("fid"));
		b1.findViewById(R.id.tv_right).performClick();
		idle(500);
		MapView map2 = (MapView) b1.findViewById(R.id.map);
		// At zoom 18, markers 0.01 degrees apart lie far apart on screen, so the tap below hits
		// near3 alone.
		map2.getMap().moveCamera(CameraUpdateFactory.zoomTo(18)); // zoomed in, as a user would among close markers
		tapMap(map2, lat + 0.03, 110.0);
		assertEquals("" + uids[3], follow(b1, B5_Activity.class).getIntent().getStringExtra("fid"));
	}

	private static List<String> names(ListView list) {
		List<String> l = new ArrayList<>();
		// Reads every adapter item, not only the rows that are laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) l.add(((UserInfo) list.getAdapter().getItem(i)).getUname());
		return l;
	}

	@Test
	public void quickFilterBySex() throws Exception {
		double lat = spot();
		for (int i = 1; i <= 4; i++) {
			// qf1 and qf2 have sex "1", qf3 and qf4 have "2", nearest first.
			placed("qf" + i, i <= 2 ? "1" : "2", lat + i * 0.01, 110.0);
		}
		B1_Activity b1 = nearby(startApp());
		ListView list = (ListView) b1.findViewById(R.id.lv_container);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("qf1", "qf2", "qf3", "qf4"), names(list).subList(0, 4));
		b1.findViewById(R.id.tv_left).performClick();
		pop(R.id.btn_girl);
		// The girl filter drops qf1 and qf2, so qf3 moves to the top.
		waitUntil(() -> names(list).get(0).equals("qf3"));
		assertEquals("qf4", names(list).get(1));
		for (int i = 0; i < list.getAdapter().getCount(); i++) assertEquals("2", ((UserInfo) list.getAdapter().getItem(i)).getSex());
		// The chosen sex is also kept in the sexStr preference, which the all filter later clears.
		assertEquals("2", MainApp.getPref("sexStr", ""));
		b1.findViewById(R.id.tv_left).performClick();
		pop(R.id.btn_boy);
		waitUntil(() -> names(list).get(0).equals("qf1"));
		assertEquals("qf2", names(list).get(1));
		// After switching to boys, no user of sex "2" is left.
		assertFalse(names(list).contains("qf3"));
		b1.findViewById(R.id.tv_left).performClick();
		pop(R.id.btn_all);
		waitUntil(() -> names(list).subList(0, 4).equals(Arrays.asList("qf1", "qf2", "qf3", "qf4")));
		assertEquals("", MainApp.getPref("sexStr", ""));
	}

	/** A user at this place with the profile the custom filter looks at. */
	private static void profiled(double lat, String name, String sex, String height, String industry, String birthday) throws Exception {
		int uid = placed(name, sex, lat, 110.0);
		// The fields set here are the ones the custom filter compares.
		api("User", "appendDetailInfo", "uid", "" + uid, "height", height, "industry_id", industry, "birthday", birthday);
	}

	@Test
	public void customFilterWithPickers() throws Exception {
		double lat = spot();
		// Each of the four other users differs from "match" in exactly one field: height, sex,
		// industry or birthday.
		profiled(lat + 0.01, "match", "2", "165", "2", "1990-01-01");
		profiled(lat + 0.02, "tall", "2", "180", "2", "1990-01-01");
		profiled(lat + 0.03, "man", "1", "165", "2", "1990-01-01");
		profiled(lat + 0.04, "teacher", "2", "165", "3", "1990-01-01");
		profiled(lat + 0.05, "cancer", "2", "165", "2", "1990-07-01");
		String phone = newPhone();
		// A VIP viewer may use the custom filter without the rank check tested below.
		backend.setVip(newUser(phone, "vip", "1"), true);
		startApp();
		B1_Activity b1 = nearby(login(phone));
		b1.findViewById(R.id.tv_left).performClick();
		pop(R.id.btn_custom);
		// The intent B1 started is kept as it was, so receiveResult can later be matched against
		// it.
		Intent ask = shadowOf(b1).getNextStartedActivity();
		// B3 gets a copy because it changes the intent it was started with.
		B3_Activity b3 = open(B3_Activity.class, new Intent(ask)); // its own copy, as Android gives: B3 retargets it
		b3.findViewById(R.id.rb_gender_women).performClick();
		b3.findViewById(R.id.ll_age).performClick();
		pop(R.id.btn_35);
		b3.findViewById(R.id.ll_height).performClick();
		// The 160–170 band takes 165 and rules out "tall" at 180.
		pop(R.id.btn_160_170);

		b3.findViewById(R.id.ll_position).performClick();
		PositionSelectorActivity job = follow(b3, PositionSelectorActivity.class);
		ListView jobs = (ListView) job.findViewById(R.id.lv_list);
		waitUntil(() -> jobs.getAdapter() != null);
		// Row 0 is the no-limit choice, so tapRow(jobs, 2) below picks a real industry, the one
		// shown afterwards.
		assertEquals("不限", ((Position) jobs.getAdapter().getItem(0)).getIndustry_name());
		tapRow(jobs, 2);
		job.findViewById(R.id.tv_right).performClick();
		back(b3, job);
		assertEquals("金融", text(b3, R.id.tv_choice_position));

		b3.findViewById(R.id.ll_constellation).performClick();
		ConstellationSelectActivity undone = follow(b3, ConstellationSelectActivity.class);
		tapRow((ListView) undone.findViewById(R.id.lv_list), 10);
		// Tapping the same row twice leaves nothing chosen, so the field stays empty.
		tapRow((ListView) undone.findViewById(R.id.lv_list), 10); // a second tap takes the choice back
		undone.findViewById(R.id.tv_right).performClick();
		back(b3, undone);
		assertEquals("", text(b3, R.id.tv_choice_constellation));
		b3.findViewById(R.id.ll_constellation).performClick();
		ConstellationSelectActivity star = follow(b3, ConstellationSelectActivity.class);
		ListView stars = (ListView) star.findViewById(R.id.lv_list);
		tapRow(stars, 10);
		star.findViewById(R.id.tv_right).performClick();
		back(b3, star);
		assertEquals("摩羯座", text(b3, R.id.tv_choice_constellation));

		b3.findViewById(R.id.tv_right).performClick();
		// Confirming finishes B3; its result is handed to B1 by hand below, with the original
		// intent.
		assertTrue(b3.isFinishing());
		shadowOf(b1).receiveResult(ask, shadowOf(b3).getResultCode(), shadowOf(b3).getResultIntent());
		ListView list = (ListView) b1.findViewById(R.id.lv_container);
		// "match" heads the unfiltered list too: wait for the filtered one
		waitUntil(() -> list.getAdapter() != null && names(list).get(0).equals("match")
				&& !(names(list).contains("tall") || names(list).contains("man") || names(list).contains("teacher") || names(list).contains("cancer")));

		// nobody is 190cm or taller: the list empties
		landed();
		// A second round of the custom filter, this time with height 190 or more.
		b1.findViewById(R.id.tv_left).performClick();
		pop(R.id.btn_custom);
		Intent again = shadowOf(b1).getNextStartedActivity();
		// Again a copy of the intent, for the same reason as the first round.
		B3_Activity tall = open(B3_Activity.class, new Intent(again));
		tall.findViewById(R.id.ll_height).performClick();
		pop(R.id.btn_190);
		tall.findViewById(R.id.tv_right).performClick();
		shadowOf(b1).receiveResult(again, shadowOf(tall).getResultCode(), shadowOf(tall).getResultIntent());
		// An empty answer shows the 暂无数据 toast, and the adapter is then empty.
		waitUntil(() -> "暂无数据".equals(toast(b1)));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void customFilterNeedsLoginAndVipOrRank() throws Exception {
		B1_Activity b1 = nearby(startApp());
		b1.findViewById(R.id.tv_left).performClick();
		pop(R.id.btn_custom);
		// Logged out, the custom filter leads to LoginActivity.
		follow(b1, LoginActivity.class);

		String phone = newPhone();
		int uid = newUser(phone, "plain", "2");
		MainActivity main = login(phone);
		b1 = nearby(main);
		b1.findViewById(R.id.tv_left).performClick();
		pop(R.id.btn_custom);
		B3_Activity b3 = follow(b1, B3_Activity.class);
		// A user who is neither VIP nor of enough rank gets the rank dialog, and B3 does not
		// finish.
		b3.findViewById(R.id.tv_right).performClick();
		assertEquals(b3.getString(R.string.choice_enough_rank), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(b3.isFinishing());

		score(uid, 20); // 100 points make rank T2
		// Opening tab 4 reloads the profile, which brings the new rank into the user_rank
		// preference that the wait reads.
		tab(main, 4);
		waitUntil(() -> MainApp.getPref("user_rank", "").equals("T2"));
		b1.findViewById(R.id.tv_left).performClick();
		pop(R.id.btn_custom);
		b3 = follow(b1, B3_Activity.class);
		b3.findViewById(R.id.tv_right).performClick();
		// With rank T2 the same confirm now closes the screen.
		assertTrue(b3.isFinishing());
	}

	/** Drags the map with a finger by (dx, dy) pixels. */
	private static void drag(Activity a, int dx, int dy) {
		View map = a.findViewById(R.id.map);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		// Integer division puts the move halfway: for (-100, 50) the finger passes (150, 225) and
		// lifts at (100, 250).
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200 + dy / 2, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
		// Lets the map settle after the gesture before the caller reads the address.
		idle();
	}

	/**
	 * Geo is installed as a Robolectric shadow for this test only.
	 */
	@Test
	@Config(shadows = Geo.class)
	public void pickAPlaceByDraggingTheMap() throws Exception {
		String phone = newPhone();
		newUser(phone, "place", "1");
		D1_Activity d1 = (D1_Activity) tab(phone, 2);
		d1.findViewById(R.id.ll_group).performClick();
		G1_Activity g1 = follow(d1, G1_Activity.class);
		g1.findViewById(R.id.iv_right).performClick();
		g1.findViewById(R.id.ll_create).performClick();
		G3_Activity g3 = follow(g1, G3_Activity.class);
		g3.findViewById(R.id.tv_place_1).performClick();
		ChoiseAddressActivity map = follow(g3, ChoiseAddressActivity.class);
		drag(map, -100, 50); // at zoom 12: 100 px east, 50 px north
		// Tiles of 256 px at zoom 12 give 360 / (256 × 4096) ≈ 0.000343 degrees per px: 100 px
		// east is 120.1551 + 0.0343 = 120.1894, and 50 px north is 30.2741 + 50 × 0.000343 × cos
		// 30.27° ≈ 30.289.
		waitUntil(() -> text(map, R.id.tv_address).equals("中国杭州市30.289,120.189"));
		map.findViewById(R.id.tv_right).performClick();
		// The tolerance of 1e-4 allows for rounding in the shown address, while the extra carries
		// the full longitude.
		assertEquals(120.1894, Double.parseDouble(shadowOf(map).getResultIntent().getStringExtra("longitude")), 1e-4);
		back(g3, map);
		assertEquals("中国杭州市30.289,120.189", text(g3, R.id.tv_place_1));
		// Once the first place is filled in, the second place row appears.
		assertEquals(View.VISIBLE, g3.findViewById(R.id.ll_place_2).getVisibility());

		d1.findViewById(R.id.ll_luxian).performClick();
		D_SettingLineActivity line = follow(d1, D_SettingLineActivity.class);
		line.findViewById(R.id.ll_home).performClick();
		D22_Activity d22 = follow(line, D22_Activity.class);
		d22.findViewById(R.id.ll_map).performClick();
		D8_Activity d8 = follow(d22, D8_Activity.class);
		drag(d8, 0, -80); // at zoom 13: 80 px south
		// At zoom 13 each px is half as many degrees: 80 × 0.0001716 × cos 30.27° ≈ 0.0119 south
		// of 30.2741 gives 30.262, and the longitude stays at 120.155.
		waitUntil(() -> text(d8, R.id.tv_address).equals("中国杭州市30.262,120.155"));
		d8.findViewById(R.id.tv_right).performClick();
		back(d22, d8);
		back(line, d22);
		// The chosen address travels back through D22 to the route screen's home field.
		assertEquals("中国杭州市30.262,120.155", text(line, R.id.tv_home));
	}
}
