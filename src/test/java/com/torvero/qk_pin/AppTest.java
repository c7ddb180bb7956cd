package com.torvero.qk_pin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import com.torvero.ichat.api.ChatConst;
import com.torvero.qk_pin.activity.LauncherGuiderActivity;
import com.torvero.qk_pin.activity.MainActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.a.LoginActivity;
import com.torvero.qk_pin.data.UserInfoData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

	/** A phone number no other test has used. */
	protected static String newPhone() {
		return "138" + String.format("%08d", ++phoneSeq);
	}

	/** Runs the main looper until the condition holds (network answers come on other threads). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Lets pending network answers and posted work run for a while. */
	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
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

	/** Logs in through the login screen as a user does; returns the MainActivity it opens. */
	protected static MainActivity login(String phone) throws Exception {
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.onLogin(null);
		waitUntil(() -> login.isFinishing());
		return follow(login, MainActivity.class);
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
		return (T) Robolectric.buildActivity(expected, intent).setup().get();
	}
}
