package com.torvero.qk_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.rennevan.applib.view.RoundToast;
import com.torvero.ichat.api.ChatConst;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.LauncherGuiderActivity;
import com.torvero.qk_pin.activity.MainActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.a.A14_Activity;
import com.torvero.qk_pin.activity.a.A15_Activity;
import com.torvero.qk_pin.activity.a.A17_Activity;
import com.torvero.qk_pin.activity.a.LoginActivity;
import com.torvero.qk_pin.activity.f.F1_Activity;
import com.torvero.qk_pin.activity.f.F3_Activity;
import com.torvero.qk_pin.data.UserInfoData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * Base of the app's tests: one backend stand-in for the whole run on a loopback port, the server
 * setting pointed at it, the device position set, and the app's static login state cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static Backend backend;
	private static int phoneSeq = (int) (System.nanoTime() % 100000);

	@Before
	public void setUpApp() throws Exception {
		if (backend == null) {
			backend = Backend.start(0);
		}
		// set each time: a test with its own Robolectric sandbox (a shadow of its own) has its own backend
		System.setProperty("qkpin.server", backend.base());
		System.setProperty("qkpin.location", "30.2741,120.1551,杭州市");
		UserInfoData.mUserInfo = null;
		ChatConst.sta_userNo = null;
		// a new process per test: the push helper's singleton would keep the last test's Context
		org.robolectric.util.ReflectionHelpers.setStaticField(com.torvero.qk_pin.activity.chat.tools.JPushRegTools.class, "instance", null);
		// so would the chat module's: the Context, the chat database and the screens' listeners
		for (Class<?> c : new Class<?>[] { com.torvero.ichat.api.ChatApi.class, com.torvero.ichat.msg_rec_send.ChatSendMsg.class,
				com.torvero.ichat.db.DBHelper.class, com.torvero.ichat.db.DBManager.class, com.torvero.ichat.listener.ChatListenerManager.class })
			org.robolectric.util.ReflectionHelpers.setStaticField(c, "instance", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.torvero.qk_pin.activity.chat.tools.NotiRefreshViewTools.class, "mIntance", null);
		// and the update checker's listener, set by the last settings screen
		org.robolectric.util.ReflectionHelpers.setStaticField(com.umeng.update.UmengUpdateAgent.class, "sListener", null);
	}

	/**
	 * Replies still on their way belong to this test: they land now, not in the next test (whose
	 * user they would meet).
	 */
	@org.junit.After
	public void letRepliesLand() throws Exception {
		landed();
	}

	/**
	 * Waits until every answer on its way has reached its screen: requests are held in their
	 * handlers' RUNNING sets until their finish message has run.
	 */
	protected static void landed() throws Exception {
		waitUntil(() -> running(com.rennevan.applib.http.HttpResponseHandler.class, "RUNNING")
				+ running(com.ixnezo.dao.MyResponse.class, "running") + running(com.torvero.ichat.asyncHttp.AsyncHttpResponseHandler.class, "RUNNING") == 0);
	}

	private static int running(Class<?> type, String field) {
		return ((java.util.Set<?>) org.robolectric.util.ReflectionHelpers.getStaticField(type, field)).size();
	}

	/** A phone number no other test has used. */
	protected static String newPhone() {
		return "138" + String.format("%08d", ++phoneSeq);
	}

	/** Runs the main looper until the condition holds (network answers come on other threads). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Starts the app as Android would: the launcher's guide, its last page, then MainActivity. */
	protected static MainActivity startApp() throws Exception {
		LauncherGuiderActivity guide = open(LauncherGuiderActivity.class);
		waitUntil(() -> com.rennevan.applib.MainApp.getPref("LOCATION", "").length() > 0);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)
				((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		pager.setCurrentItem(2);
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		return follow(guide, MainActivity.class);
	}

	/**
	 * Taps the bottom tab button (0-4). Robolectric's TabHost keeps the tab's Intent but starts no
	 * activity in it, so the host's part is done here: the tab's activity is started from that
	 * Intent. Returns null when the tab did not switch (the login gate).
	 */
	protected static Activity tab(MainActivity main, int index) throws Exception {
		ImageView[] buttons = { MainActivity.tabBottom_1, MainActivity.tabBottom_2, MainActivity.tabBottom_3,
				MainActivity.tabBottom_4, MainActivity.tabBottom_5 };
		buttons[index].performClick();
		TabHost host = main.getTabHost();
		if (host.getCurrentTab() != index) {
			return null;
		}
		Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the app, logs the user in and taps the bottom tab (0-4). */
	protected static Activity tab(String phone, int index) throws Exception {
		startApp();
		return tab(login(phone), index);
	}

	/** Calls the backend stand-in directly (another phone, or setting up data) and returns its answer. */
	protected static JSONObject api(String mod, String act, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(backend.base() + "/index.php?app=mobile&mod=" + mod + "&act=" + act)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			return new JSONObject(scanner.useDelimiter("\\A").next());
		}
	}

	/** Registers a user with basic info (password 123456) through the server; returns its uid. */
	protected static int newUser(String phone, String name, String sex) throws Exception {
		api("User", "sendMSG", "mbnumber", phone);
		JSONObject reg = api("User", "reg", "mbnumber", phone, "exnum", backend.lastSmsCode(phone), "uname", name, "pass", "123456");
		int uid = reg.getJSONObject("info").getInt("uid");
		api("User", "addBasicInfo", "uid", "" + uid, "api_icon", "", "uname", name, "birthday", "1990-01-01", "sex", sex);
		return uid;
	}

	/** A verified driver (verification sent, the admin's approval). */
	protected static int verified(String phone, String name) throws Exception {
		int uid = newUser(phone, name, "1");
		String f = "url=/car" + uid + ".jpg;";
		api("Apixx", "carIdentify", "uid", "" + uid, "driver_license", f, "travel_card", f, "car_photo", f);
		backend.approve(uid);
		return uid;
	}

	/** Two users follow each other (friends). */
	protected static void mutual(int a, int b) throws Exception {
		api("Func", "doFollow", "uid", "" + a, "fid", "" + b);
		api("Func", "doFollow", "uid", "" + b, "fid", "" + a);
	}

	/** Gives a user 5 points per activity joined (far away and a month ahead, out of the other tests' lists). */
	protected static void score(int uid, int activities) throws Exception {
		long month = System.currentTimeMillis() + 30L * 86400000;
		for (int i = 0; i < activities; i++) {
			int a = backend.addActivity(uid, "远方" + i, "5", "远方", 0, 0, month, month + 3600000, "0", "0");
			api("Apixx", "joinActivity", "uid", "" + uid, "a_id", "" + a, "identity", "1", "leave_words", "来");
		}
	}

	/** Logs in through the login screen as a user does; returns the MainActivity it opens. */
	protected static MainActivity login(String phone) throws Exception {
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.onLogin(null);
		waitUntil(() -> login.isFinishing());
		return follow(login, MainActivity.class);
	}

	/** Login → 我 (once its profile has landed) → settings (F3); returns F3. */
	protected static F3_Activity settings(String phone) throws Exception {
		F1_Activity f1 = (F1_Activity) tab(login(phone), 4);
		landed();
		f1.findViewById(R.id.iv_right).performClick();
		return follow(f1, F3_Activity.class);
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity the given one started last, as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The device's geocoder under the host: names a point by the setting's city and its coordinates. */
	@Implements(Geocoder.class)
	public static class Geo {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setCountryName("中国");
			a.setLocality(System.getProperty("qkpin.location").split(",")[2]);
			a.setThoroughfare(String.format(Locale.US, "%.3f,%.3f", lat, lng));
			a.setFeatureName("");
			return Collections.singletonList(a);
		}
	}

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the main looper's clock on by ms, running what falls due (postDelayed loads). */
	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The text of the screen's last round toast ("" when none was shown). */
	protected static String toast(BaseActivity a) {
		return a.mRoundToast == null ? "" : text(a.mRoundToast.getWindow().getDecorView(), R.id.tv_msg);
	}

	/** The text of the last round toast shown on any screen (null when the last dialog is none). */
	protected static String toast() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof RoundToast ? text(d.getWindow().getDecorView(), com.rennevan.applib.R.id.tv_msg) : null;
	}

	/** The text the screen's view id shows. */
	protected static String text(Activity a, int id) {
		return text(root(a), id);
	}

	/** The text the view id under v shows. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The screen's whole view tree. */
	protected static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Taps the screen's view id. */
	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Taps a button of the latest alert dialog (its listener runs from the looper). */
	protected static void answer(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** Taps a button of the popup window on screen, which closes. */
	protected static void pop(int id) {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		w.getContentView().findViewById(id).performClick();
		assertFalse(w.isShowing());
	}

	/** Hands the result the finished child set back to the parent that started it, as Android does. */
	protected static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The list (lv_container) under root. */
	protected static ListView list(View root) {
		return (ListView) root.findViewById(R.id.lv_container);
	}

	/** The rows of the list under root (-1 before it has an adapter). */
	protected static int count(View root) {
		ListView l = list(root);
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
	}

	/** Row pos as the list's adapter draws it. */
	protected static View row(ListView l, int pos) {
		return l.getAdapter().getView(pos, null, l);
	}

	/** Scrolls the row into view and taps it. */
	protected static void tapRow(ListView list, int pos) {
		list.setSelection(pos);
		idle();
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		idle();
	}

	protected static void album(Activity a) throws Exception {
		album(a, 40);
	}

	/** In the picture dialog just shown: 从相册选择; the album writes a size×size JPEG where the screen asked and answers OK. */
	protected static void album(Activity a, int size) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(((Uri) album.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent());
	}

	/** In the picture dialog just shown: 拍照; the camera writes a size×size JPEG where the screen asked and answers OK. */
	protected static void camera(Activity a, int size) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	/** Taps the date field, sets the date picker it shows (month from 0) and confirms it. */
	protected static void pickDate(Activity a, int id, int year, int month, int day) {
		a.findViewById(id).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** In the A14 that from opened: 奥迪 (the fourth cell), then the model's row in A15; both results handed back. */
	protected static void car(Activity from, int model) throws Exception {
		A14_Activity a14 = follow(from, A14_Activity.class);
		GridView grid = (GridView) a14.findViewById(R.id.asset_grid);
		waitUntil(() -> grid.getAdapter() != null);
		grid.performItemClick(null, 3, 0);
		A15_Activity a15 = follow(a14, A15_Activity.class);
		((ListView) a15.findViewById(R.id.lv_list)).performItemClick(null, model, model);
		back(a14, a15);
		back(from, a14);
	}

	/** In the A17 that from opened: the job's row, the occupation typed, 完成; the result handed back. */
	protected static void job(Activity from, int pos, String occupation) throws Exception {
		A17_Activity a17 = follow(from, A17_Activity.class);
		ListView jobs = (ListView) a17.findViewById(R.id.lv_list);
		waitUntil(() -> jobs.getAdapter() != null);
		jobs.performItemClick(null, pos, pos);
		((EditText) a17.findViewById(R.id.et_input)).setText(occupation);
		a17.findViewById(R.id.tv_right).performClick();
		back(from, a17);
	}

	/** A 40×30 PNG picture. */
	protected static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Writes the bytes to the file; returns it. */
	protected static File write(File f, byte[] data) throws Exception {
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}
}
