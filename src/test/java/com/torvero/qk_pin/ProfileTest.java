/*
 * Covers the 我 tab: editing one's own profile fields, the photo album, the drive theme, identity
 * verification, and viewing another user's profile. me() starts the program, logs in and waits for
 * the nickname, so each check starts on a loaded profile. info() and photos() read the server's
 * copy, so each change is checked where it is stored and not only on screen. Edits sent from 我 are
 * awaited through saved(), whose reset of the toast field must happen before the next edit.
 */
package com.torvero.qk_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.PicBrowserActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.a.A16_Activity;
import com.torvero.qk_pin.activity.b.B1_Activity;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.activity.b.B9_Activity;
import com.torvero.qk_pin.activity.f.EditUserInfoActivity;
import com.torvero.qk_pin.activity.f.F1_Activity;
import com.torvero.qk_pin.activity.f.F2_Activity;
import com.torvero.qk_pin.activity.f.MessageList_Activity;
import com.torvero.qk_pin.activity.f.Theme_PopupWindow;
import com.torvero.qk_pin.view.Edu_PopupWindow;

import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

	/** From the program's start (the guide fetches the attribute lists), logs in and opens tab 5 "我". */
	static F1_Activity me(String phone, String name) throws Exception {
		startApp();
		// Login happens only after the attribute lists are in the attr preference.
		waitUntil(() -> MainApp.getPref("attr", "").contains("edu"));
		F1_Activity f1 = (F1_Activity) tab(login(phone), 4);
		// The nickname appearing is the sign that the profile has loaded.
		waitUntil(() -> text(f1, R.id.tv_nick_name).equals(name));
		return f1;
	}

	/** The profile as the server holds it (User/getUserInfos). */
	static JSONObject info(int uid) throws Exception {
		return api("User", "getUserInfos", "uid", "" + uid).getJSONObject("info");
	}

	static JSONArray photos(int uid) throws Exception {
		Object p = info(uid).get("photos");
		// A photos value that is not an array is read as no photos.
		return p instanceof JSONArray ? (JSONArray) p : new JSONArray();
	}

	static GridView grid(F1_Activity f1, int tiles) throws Exception {
		GridView g = (GridView) f1.findViewById(R.id.dgv);
		// Waits until both the adapter count and the laid-out child count reach tiles, because
		// callers index the grid with getChildAt.
		waitUntil(() -> g.getAdapter() != null && g.getAdapter().getCount() == tiles && g.getChildCount() == tiles);
		return g;
	}

	/** An EditUserInfoActivity field: tap, type, 完成, and the result back to F1. */
	static void edit(F1_Activity f1, int id, String value) throws Exception {
		f1.findViewById(id).performClick();
		EditUserInfoActivity edit = follow(f1, EditUserInfoActivity.class);
		((EditText) edit.findViewById(R.id.et_input)).setText(value);
		edit.findViewById(R.id.tv_right).performClick();
		// Waits for the edit screen to finish before its result is handed back to F1.
		waitUntil(() -> edit.isFinishing());
		back(f1, edit);
	}

	/** Waits for the answer to an edit sent from 我 (its toast, once the progress dialog is gone), as the user does. */
	static void saved(F1_Activity f1) throws Exception {
		waitUntil(() -> "操作成功".equals(toast(f1)));
		// Clearing the field means the next saved() can only match a new toast, not this one.
		f1.mRoundToast = null;
	}

	@Test
	public void viewAndEditOwnProfile() throws Exception {
		String phone = newPhone();
		int uid = newUser(phone, "editme", "2");
		F1_Activity f1 = me(phone, "editme");
		assertEquals("" + uid, text(f1, R.id.tv_qk_num));

		// A user of sex "2" sees ll_chest; the sex "1" user in the album test does not.
		assertEquals(View.VISIBLE, f1.findViewById(R.id.ll_chest).getVisibility());
		// an empty nickname is refused on the edit screen, which stays open
		f1.findViewById(R.id.tv_nick_name).performClick();
		EditUserInfoActivity empty = follow(f1, EditUserInfoActivity.class);
		((EditText) empty.findViewById(R.id.et_input)).setText(" ");
		empty.findViewById(R.id.tv_right).performClick();
		assertEquals("内容不能为空", toast(empty));
		assertFalse(empty.isFinishing());

		edit(f1, R.id.tv_signature, "开心每一天");
		edit(f1, R.id.tv_nick_name, "小编");
		assertEquals("小编", text(f1, R.id.tv_nick_name));
		JSONObject me = info(uid);
		assertEquals("开心每一天", me.getString("intro"));
		assertEquals("小编", me.getString("uname"));

		f1.findViewById(R.id.tv_age).performClick();
		A16_Activity a16 = follow(f1, A16_Activity.class);
		// Month index 2 is March, stored as 1995-03-08.
		pickDate(a16, R.id.tv_age, 1995, 2, 8);
		a16.findViewById(R.id.tv_right).performClick();
		back(f1, a16);
		saved(f1);
		assertEquals("1995-03-08", info(uid).getString("birthday"));

		f1.findViewById(R.id.tv_position).performClick();
		job(f1, 2, "老师");
		saved(f1);
		assertEquals("老师", info(uid).getString("occupation"));

		f1.findViewById(R.id.ll_my_brand).performClick();
		car(f1, 2);
		// The label shows brand and model together; the server keeps only the model in car_model.
		assertEquals("奥迪Q5", text(f1, R.id.tv_my_car));
		saved(f1);
		assertEquals("Q5", info(uid).getString("car_model"));

		f1.findViewById(R.id.tv_edu).performClick();
		((ListView) Edu_PopupWindow.mMenuView.findViewById(R.id.lv_list)).performItemClick(null, 2, 2);
		saved(f1); // the answer clears the edit fields: only then is the avatar picked
		assertEquals("1", info(uid).getString("education"));
		assertEquals("本科", text(f1, R.id.tv_edu));

		// the avatar: from the album up to the upload server, then appendDetailInfo api_icon
		f1.findViewById(R.id.iv_user_img).performClick();
		album(f1);
		waitUntil(() -> info(uid).getString("api_icon").length() > 0);
		// The stored icon URL serves an image 40 px wide, the width of the album picture.
		assertEquals(40, ImageIO.read(new URL(info(uid).getString("api_icon"))).getWidth());
		// the whole profile after a fresh load
		F1_Activity again = me(phone, "小编");
		assertEquals("开心每一天", text(again, R.id.tv_signature));
		assertEquals("老师", text(again, R.id.tv_position));
	}

	@Test
	public void photoAlbumAddViewReorderDelete() throws Exception {
		String phone = newPhone();
		int uid = newUser(phone, "album", "1");
		F1_Activity f1 = me(phone, "album");
		assertEquals(View.GONE, f1.findViewById(R.id.ll_chest).getVisibility());
		for (int n = 1; n <= 2; n++) {
			GridView g = grid(f1, n);
			// Taps the last tile, which is the add tile while the album holds n − 1 photos: one
			// tile when empty, two after the first upload.
			g.performItemClick(g.getChildAt(n - 1), n - 1, n - 1);
			album(f1);
			// A fixed copy of n, since the lambda below can only capture an effectively final
			// variable.
			int count = n;
			waitUntil(() -> photos(uid).length() == count);
		}
		// Two photos plus the add tile.
		GridView g = grid(f1, 3);
		String first = photos(uid).getJSONObject(0).getString("id"), second = photos(uid).getJSONObject(1).getString("id");

		// view full screen: a photo's dialog offers 删除 and 查看大图
		g.performItemClick(g.getChildAt(1), 1, 1);
		// Item 3 of the dialog opens the browser on the tapped photo, the second of two.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		PicBrowserActivity browser = follow(f1, PicBrowserActivity.class);
		assertEquals("2/2", text(browser, R.id.tv_page_num));
		// The list extra holds the photo URLs in the server's order.
		assertEquals(photos(uid).getJSONObject(0).getString("photo"), browser.getIntent().getStringArrayListExtra("list").get(0));
		// a long press on the page shown, 确定: its picture is saved where the toast says
		ImageView page = (ImageView) browser.findViewById(R.id.pager).findViewWithTag(1);
		waitUntil(() -> ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 40);
		page.performLongClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		String saved = ShadowToast.getTextOfLatestToast();
		assertTrue(saved.startsWith("保存到："));
		// The toast's prefix 保存到： is four characters, so substring(4) is the saved file's path.
		assertTrue(new File(saved.substring(4)).length() > 0);

		// drag the first photo onto the second
		View a = g.getChildAt(0), b = g.getChildAt(1);
		touch(g, MotionEvent.ACTION_DOWN, a);
		// Holding the finger down for 1000 ms before moving makes it a long press that starts the
		// drag.
		idle(1000);
		touch(g, MotionEvent.ACTION_MOVE, b);
		touch(g, MotionEvent.ACTION_UP, b);
		waitUntil(() -> photos(uid).getJSONObject(0).getString("id").equals(second));
		// After the swap, the former first photo is second.
		assertEquals(first, photos(uid).getJSONObject(1).getString("id"));

		// delete the one now first
		grid(f1, 3).performItemClick(g.getChildAt(0), 0, 0);
		// Item 2 of the dialog deletes the tapped photo.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitUntil(() -> photos(uid).length() == 1);
		assertEquals(first, photos(uid).getJSONObject(0).getString("id"));
		// One photo left, plus the add tile.
		grid(f1, 2);
	}

	static void touch(View v, int action, View at) {
		long t = SystemClock.uptimeMillis();
		// The centre of at, in the grid's own coordinates, since getLeft and getTop are relative
		// to the parent.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
	}

	@Test
	public void albumHoldsAtMostEightPhotos() throws Exception {
		String phone = newPhone();
		int uid = newUser(phone, "eight", "2");
		for (int i = 1; i <= 8; i++)
			assertEquals("succ", api("User", "uploadZonePhotos", "uid", "" + uid, "photo", "p" + i + ".jpg", "sort", "" + i).getString("result"));
		F1_Activity f1 = me(phone, "eight");
		// Eight tiles: a full album shows no add tile.
		GridView g = grid(f1, 8);
		// no add tile: the last one is a photo, whose dialog offers 删除 and 查看大图
		g.performItemClick(g.getChildAt(7), 7, 7);
		assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void setTheDriveTheme() throws Exception {
		String phone = newPhone();
		int uid = newUser(phone, "theme", "1");
		F1_Activity f1 = me(phone, "theme");
		// The theme list must hold its five entries before the popup is used.
		waitUntil(() -> Theme_PopupWindow.themes.getAdapter().getCount() == 5);
		f1.findViewById(R.id.tv_drive).performClick();
		ListView themes = Theme_PopupWindow.themes;
		// Position 2 is both shown in tv_intro and stored as idear_theme.
		themes.performItemClick(null, 2, 2);
		waitUntil(() -> "设置成功".equals(toast(f1)));
		assertEquals("周末郊游", text(f1, R.id.tv_intro));
		assertEquals("周末郊游", info(uid).getString("idear_theme"));
	}

	@Test
	public void identityVerification() throws Exception {
		String phone = newPhone();
		int uid = newUser(phone, "realname", "2");
		F1_Activity f1 = me(phone, "realname");
		assertEquals("未认证", text(f1, R.id.tv_v));
		f1.findViewById(R.id.tv_v).performClick();
		F2_Activity f2 = follow(f1, F2_Activity.class);
		// nothing uploaded yet: the server refuses and the screen stays
		f2.findViewById(R.id.tv_right).performClick();
		landed();
		assertFalse(f2.isFinishing());
		// The refusal must also close the progress dialog, or it would stay over the screen.
		assertFalse(f2.mRoundProgressDialog.isShowing()); // the refusal closes the progress dialog
		assertEquals("0", info(uid).getString("is_authentic"));

		f2.findViewById(R.id.iv_card).performClick();
		album(f2);
		// Each upload shows the progress dialog; waiting for it to close keeps the two uploads
		// apart.
		waitUntil(() -> !f2.mRoundProgressDialog.isShowing());
		f2.findViewById(R.id.iv_hand).performClick();
		album(f2);
		waitUntil(() -> !f2.mRoundProgressDialog.isShowing());
		f2.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> f2.isFinishing());
		back(f1, f2);
		// tv_v stops being clickable while the check is pending.
		waitUntil(() -> !f1.findViewById(R.id.tv_v).isClickable());
		assertEquals("审核中", text(f1, R.id.tv_v));
		assertEquals("1", info(uid).getString("is_authentic"));

		backend.approve(uid);
		// Approval is only seen after a fresh load of the profile.
		F1_Activity again = me(phone, "realname");
		assertEquals("已认证", text(again, R.id.tv_v));
		assertFalse(again.findViewById(R.id.tv_v).isClickable());
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_icon).getVisibility());
	}

	@Test
	public void viewSomeonesProfile() throws Exception {
		// The current place is saved here and restored in finally, even when an assertion fails.
		String where = System.getProperty("qkpin.location");
		// this viewer stands where no one else of the run does; the other user is there too
		String lat = "40.0", lng = "100.0";
		System.setProperty("qkpin.location", lat + "," + lng + ",上海市");
		try {
			String phone = newPhone();
			int me = newUser(phone, "viewer", "1");
			int other = newUser(newPhone(), "otherone", "2");
			// The other user is placed exactly where the viewer stands, so it heads the nearby
			// list.
			api("Index", "uploadNowlocation", "uid", "" + other, "latitude", lat, "longitude", lng);
			// Theme aid 1 is the text later checked in tv_intro.
			api("User", "setUserIdearTheme", "uid", "" + other, "aid", "1");
			api("Index", "doPost", "uid", "" + other, "content", "今天天气不错");
			B1_Activity b1 = (B1_Activity) tab(phone, 0);
			idle(600);
			ListView list = (ListView) b1.findViewById(R.id.lv_container);
			waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			View row = row(list, 0);
			row.findViewById(R.id.ll_item).performClick();
			B5_Activity b5 = follow(b1, B5_Activity.class);
			assertEquals("" + other, b5.getIntent().getStringExtra("fid"));
			waitUntil(() -> text(b5, R.id.tv_qk_num).equals("" + other));
			assertEquals("otherone", text(b5, R.id.tv_top_title));
			assertEquals("兜风看海", text(b5, R.id.tv_intro));
			assertEquals("今天天气不错", text(b5, R.id.tv_content));
			// Another user's profile shows the bottom action bar.
			assertEquals(View.VISIBLE, b5.findViewById(R.id.rl_bottom).getVisibility());

			b5.findViewById(R.id.ll_message).performClick();
			assertEquals("" + other, follow(b5, MessageList_Activity.class).getIntent().getStringExtra("uid"));
			b5.findViewById(R.id.iv_level).performClick();
			follow(b5, B9_Activity.class);

			// one's own profile: no action bar, no menu
			Intent self = new Intent().putExtra("fid", "" + me);
			// Opened directly with the viewer's own uid as fid.
			B5_Activity own = open(B5_Activity.class, self);
			waitUntil(() -> text(own, R.id.tv_qk_num).equals("" + me));
			assertEquals(View.GONE, own.findViewById(R.id.rl_bottom).getVisibility());
			assertEquals(View.GONE, own.findViewById(R.id.iv_right).getVisibility());
			assertEquals(View.GONE, own.findViewById(R.id.ll_message).getVisibility());

			// a user the server does not know: its message, nothing shown
			B5_Activity gone = open(B5_Activity.class, new Intent().putExtra("fid", "999999"));
			waitUntil(() -> "用户不存在".equals(toast(gone)));
			// The qk number stays empty for a fid the server does not know.
			assertEquals("", text(gone, R.id.tv_qk_num));
		} finally {
			System.setProperty("qkpin.location", where);
		}
	}
}
