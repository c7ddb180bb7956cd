/*
 * Drives the settings screen reached from the profile tab under Robolectric. Each test registers a
 * fresh phone and user and opens settings through the private settings helper. It then clicks
 * views by resource id and waits for a toast or label. Only after that does it compare the screen,
 * MainApp prefs or the fields of info(uid) with the value the choice should have stored.
 */
package com.torvero.qk_pin;

import static com.torvero.qk_pin.ProfileTest.info;
import static com.torvero.qk_pin.ProfileTest.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.a.ProtocolActivity;
import com.torvero.qk_pin.activity.f.F1_Activity;
import com.torvero.qk_pin.activity.f.F3_Activity;
import com.torvero.qk_pin.activity.f.F4_Activity;
import com.torvero.qk_pin.activity.f.F7_Activity;
import com.torvero.qk_pin.view.F3_PopupWindow;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTest {

	/** "我" tab, then the settings button at its top right. */
	private static F3_Activity settings(String phone, String name) throws Exception {
		F1_Activity f1 = me(phone, name);
		f1.findViewById(R.id.iv_right).performClick();
		return follow(f1, F3_Activity.class);
	}

	@Test
	public void visibilityModeForAll() throws Exception {
		String phone = newPhone();
		int uid = newUser(phone, "hider", "1");
		F3_Activity f3 = settings(phone, "hider");
		f3.findViewById(R.id.ll_visible).performClick();
		// not a VIP: no "VIP-only" choice
		assertEquals(View.GONE, F3_PopupWindow.btn_vip.getVisibility());
		// mMenuView and btn_vip are static fields of F3_PopupWindow, so they only belong to this
		// popup because the ll_visible click just above opened it; the two clicks must stay in
		// this order.
		F3_PopupWindow.mMenuView.findViewById(R.id.btn_invisible).performClick();
		// The label and the stored field are read only after the success toast, since the choice
		// is sent to the server; for 隐身 the expected hide_mod is "1".
		waitUntil(() -> "设置成功".equals(toast(f3)));
		assertEquals("隐身", text(f3, R.id.tv_visible_mode));
		assertEquals("1", info(uid).getString("hide_mod"));
		// the settings screen opened again shows the mode kept
		assertEquals("隐身", text(open(F3_Activity.class), R.id.tv_visible_mode));
	}

	@Test
	public void vipOnlyVisibilityForVips() throws Exception {
		String phone = newPhone();
		int uid = newUser(phone, "vipuser", "2");
		// VIP status is set before settings opens, so the popup built for this user is expected to
		// show btn_vip.
		backend.setVip(uid, true);
		F3_Activity f3 = settings(phone, "vipuser");
		// A new user starts in the all-visible mode before any choice is made.
		assertEquals("对所有人可见", text(f3, R.id.tv_visible_mode));
		f3.findViewById(R.id.ll_visible).performClick();
		assertEquals(View.VISIBLE, F3_PopupWindow.btn_vip.getVisibility());
		F3_PopupWindow.btn_vip.performClick();
		// Here the label is polled as well, and the stored hide_mod for the VIP-only mode is
		// expected to be "3".
		waitUntil(() -> "仅对至尊VIP用户可见".equals(text(f3, R.id.tv_visible_mode)));
		waitUntil(() -> "3".equals(info(uid).getString("hide_mod"))); // the label changes before the server answers
	}

	@Test
	public void messagesAndCallsReminder() throws Exception {
		String phone = newPhone();
		int uid = newUser(phone, "remind", "1");
		F3_Activity f3 = settings(phone, "remind");
		f3.findViewById(R.id.ll_msg_call).performClick();
		F4_Activity f4 = follow(f3, F4_Activity.class);
		f4.findViewById(R.id.toggle_receive).performClick();
		// The switch is expected to save msg_remind both in MainApp prefs and on the server; the
		// test waits on the local pref, then requires the server copy to hold the same "0".
		waitUntil(() -> "0".equals(MainApp.getPref("msg_remind", "")));
		assertEquals("0", info(uid).getString("msg_remind"));
		// a new visit starts from what was saved; the switch turns it back on
		F4_Activity again = open(F4_Activity.class);
		again.findViewById(R.id.toggle_receive).performClick();
		waitUntil(() -> "1".equals(info(uid).getString("msg_remind")));
	}

	@Test
	public void clearCacheUpdateProtocolAboutFeedback() throws Exception {
		String phone = newPhone();
		newUser(phone, "tidy", "2");
		F3_Activity f3 = settings(phone, "tidy");
		// A file placed under the app's files dir in cache/; its absence afterwards shows the
		// clear-cache action reached that folder.
		File cached = new File(f3.getFilesDir(), "cache/x.dat");
		cached.getParentFile().mkdirs();
		// Opening and closing the stream creates the file empty, which is enough for the existence
		// check.
		new FileOutputStream(cached).close();

		f3.findViewById(R.id.ll_clear_cache).performClick();
		// The newest AlertDialog is the clear-cache confirmation; its positive button is what
		// starts the clearing.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要清除缓存？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "清除成功".equals(toast(f3)));
		assertFalse(cached.exists());

		f3.findViewById(R.id.ll_check_update).performClick();
		// With no newer version the check ends in the 当前为最新版本 toast.
		waitUntil(() -> "当前为最新版本".equals(toast(f3)));

		f3.findViewById(R.id.ll_user_protocol).performClick();
		ProtocolActivity protocol = follow(f3, ProtocolActivity.class);
		assertTrue(text(protocol, R.id.tv_content).length() > 0);

		f3.findViewById(R.id.ll_about).performClick();
		F7_Activity about = follow(f3, F7_Activity.class);
		// The about screen is expected to render the test build's version name and code as 版本 1.0
		// (1).
		assertEquals("版本 1.0 (1)", text(about, R.id.tv_version_code));

		// "feedback" opens the share panel
		f3.findViewById(R.id.ll_user_feedback).performClick();
		// Feedback is checked only by the newest dialog offering at least one list entry.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() > 0);
	}
}
