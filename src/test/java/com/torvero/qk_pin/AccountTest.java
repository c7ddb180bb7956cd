/*
 * Walks the account screens end to end under Robolectric. It types into fields, clicks views or
 * calls their click handlers, then checks the toast shown, the next screen started and what the
 * backend's api answers. The private helpers build on each other: loginScreen opens the app up to
 * the login screen, register goes on from there to the basic-info screen, and basicInfo fills that
 * screen in to reach SupplyActivity. Each test starts from a phone number got from newPhone, and
 * where a step waits on the server it polls with waitUntil instead of asserting at once.
 */
package com.torvero.qk_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.MainActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.a.A09_Activity;
import com.torvero.qk_pin.activity.a.A12_Activity;
import com.torvero.qk_pin.activity.a.A16_Activity;
import com.torvero.qk_pin.activity.a.ForgetActivity;
import com.torvero.qk_pin.activity.a.LoginActivity;
import com.torvero.qk_pin.activity.a.RegistActivity;
import com.torvero.qk_pin.activity.a.RegistSuccActivity;
import com.torvero.qk_pin.activity.a.SignatureInputActivity;
import com.torvero.qk_pin.activity.a.SupplyActivity;
import com.torvero.qk_pin.activity.c.C1_Activity;
import com.torvero.qk_pin.activity.f.F1_Activity;
import com.torvero.qk_pin.activity.f.F3_Activity;
import com.torvero.qk_pin.activity.f.F6_Activity;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.view.A18_PopupWindow;
import com.torvero.qk_pin.view.A19_PopupWindow;
import com.torvero.qk_pin.view.Chesk_PopupWindow;

import java.net.URL;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * Casts to EditText, so an id naming another view type throws ClassCastException, and an id
	 * missing from the layout gives a null view and a NullPointerException on setText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A09: the avatar from the album (a size×size JPEG cropped into the file the screen names), then its upload. */
	private static void avatar(A09_Activity a09, int size) throws Exception {
		// The tap on the header starts the album pick that album then answers; waiting for the
		// progress dialog to close keeps the next step from running while the upload is still
		// going.
		a09.findViewById(R.id.iv_header).performClick();
		album(a09, size);
		waitUntil(() -> !a09.mRoundProgressDialog.isShowing());
	}

	/** Registers and fills in basic info through A09; returns SupplyActivity. */
	private static SupplyActivity basicInfo(String phone) throws Exception {
		A09_Activity a09 = register(phone);
		avatar(a09, 40);
		type(a09, R.id.et_nick, "小周");
		a09.findViewById(R.id.tv_birthday).performClick();
		A16_Activity a16 = follow(a09, A16_Activity.class);
		// Months count from zero as in Calendar, so this is 1 January 1990, old enough to pass the
		// 12-year check that fillInBasicInfo exercises.
		pickDate(a16, R.id.tv_age, 1990, 0, 1);
		a16.findViewById(R.id.tv_right).performClick();
		back(a09, a16);
		a09.findViewById(R.id.tv_gender).performClick();
		// Item 0 of the gender dialog, which logInWithWeChat shows ends up as sex "1"; item 1
		// gives 女 and item 2 cancels.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		a09.findViewById(R.id.tv_right).performClick();
		// peek, unlike getNextStartedActivity, leaves the started intent queued for the follow
		// call after it.
		waitUntil(() -> shadowOf(a09).peekNextStartedActivity() != null);
		return follow(a09, SupplyActivity.class);
	}

	/** From the program's start: a gated tab sends the user to the login screen. */
	private static LoginActivity loginScreen() throws Exception {
		MainActivity main = startApp();
		// The gated tab is tried only once the app has saved a non-empty attr preference, so
		// start-up loading has finished first.
		waitUntil(() -> MainApp.getPref("attr", "").length() > 0);
		assertNull(tab(main, 4));
		return follow(main, LoginActivity.class);
	}

	/** Login → 注册: phone, SMS code from the backend's log, password 123456; returns the basic-info screen. */
	private static A09_Activity register(String phone) throws Exception {
		LoginActivity login = loginScreen();
		login.onRegist(null);
		RegistActivity reg = follow(login, RegistActivity.class);
		type(reg, R.id.et_phone, phone);
		reg.findViewById(R.id.tv_code).performClick();
		waitUntil(() -> "发送成功".equals(toast(reg)));
		// The code is read only after the 发送成功 toast, by which point the backend has logged a code
		// for this number.
		type(reg, R.id.et_code, backend.lastSmsCode(phone));
		type(reg, R.id.et_pwd, "123456");
		type(reg, R.id.et_repwd, "123456");
		reg.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
		return follow(reg, A09_Activity.class);
	}

	@Test
	public void registerWithPhoneAndSmsCode() throws Exception {
		String phone = newPhone();
		LoginActivity login = loginScreen();
		login.onRegist(null);
		RegistActivity reg = follow(login, RegistActivity.class);
		type(reg, R.id.et_phone, phone);
		reg.findViewById(R.id.tv_code).performClick();
		waitUntil(() -> "发送成功".equals(toast(reg)));
		String code = backend.lastSmsCode(phone);
		assertNotNull(code);
		type(reg, R.id.et_pwd, "123456");
		type(reg, R.id.et_repwd, "123456");
		reg.findViewById(R.id.tv_right).performClick();
		// An empty code is refused at once, so the toast is checked directly rather than polled.
		assertEquals("验证码不能为空", toast(reg));
		// Picks a code sure to differ from the real one: a real 000000 gets 111111, and any other
		// real code gets 000000.
		type(reg, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> "验证码错误".equals(toast(reg)));
		// getNextStartedActivity consumes the queue, so null here proves the wrong code started no
		// screen.
		assertNull(shadowOf(reg).getNextStartedActivity());

		type(reg, R.id.et_code, code);
		reg.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
		A09_Activity a09 = follow(reg, A09_Activity.class);
		String uid = a09.getIntent().getStringExtra("uid");
		assertTrue(Integer.parseInt(uid) > 0);
		assertEquals(uid, MainApp.getPref("uid", ""));
		// Registered, not logged in: a login answers that the basic info is missing.
		assertNull(UserInfoData.getCurrentUser());
		assertEquals("未填写基本信息", api("Passport", "doLogin", "mbnumber", phone, "password", "123456").getString("msg"));
	}

	@Test
	public void registrationRefusals() throws Exception {
		String taken = newPhone();
		newUser(taken, "小吴", "1");
		LoginActivity login = loginScreen();
		login.onRegist(null);
		RegistActivity reg = follow(login, RegistActivity.class);
		// A five-digit number is refused with no wait for a reply.
		type(reg, R.id.et_phone, "12345");
		reg.findViewById(R.id.tv_code).performClick();
		assertEquals("请输入正确的手机号", toast(reg));
		type(reg, R.id.et_phone, taken);
		reg.findViewById(R.id.tv_code).performClick();
		waitUntil(() -> "该手机号已注册".equals(toast(reg)));
		// A registered number gets no SMS: the backend has no code logged for it.
		assertNull(backend.lastSmsCode(taken));
		type(reg, R.id.et_code, "123456");
		// A five-character password is refused while the six-character 123456 passes; et_repwd has
		// not been typed into yet on this screen.
		type(reg, R.id.et_pwd, "12345");
		reg.findViewById(R.id.tv_right).performClick();
		assertEquals("密码格式不正确", toast(reg));
		type(reg, R.id.et_pwd, "123456");
		// The repeat differs only by its last two digits being swapped, which is enough to be
		// refused as a mismatch.
		type(reg, R.id.et_repwd, "123465");
		reg.findViewById(R.id.tv_right).performClick();
		assertEquals("两次密码不一致,请检查您的输入", toast(reg));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void fillInBasicInfo() throws Exception {
		String phone = newPhone();
		A09_Activity a09 = register(phone);
		a09.findViewById(R.id.tv_right).performClick();
		// With no avatar picked yet, the first submit is stopped by the photo-empty message from
		// the string resources.
		assertEquals(a09.getString(R.string.public_addproduct_fileinfo_photo_empty), toast(a09));

		avatar(a09, 40);
		avatar(a09, 64); // another picture: the one shown is the one saved
		type(a09, R.id.et_nick, "小林");
		a09.findViewById(R.id.tv_right).performClick();
		assertEquals("请选择生日", toast(a09));
		a09.findViewById(R.id.tv_birthday).performClick();
		A16_Activity a16 = follow(a09, A16_Activity.class);
		Calendar young = Calendar.getInstance();
		young.add(Calendar.YEAR, -12);
		young.add(Calendar.DAY_OF_MONTH, 2); // twelve in two days: eleven by the calendar
		pickDate(a16, R.id.tv_age, young.get(Calendar.YEAR), young.get(Calendar.MONTH), young.get(Calendar.DAY_OF_MONTH));
		assertEquals("年龄不能小于12岁", toast(a16));
		// A five-year-old born on 1 January is refused too, yet the constellation field still
		// follows the picked date, giving 摩羯座 for 1 January.
		pickDate(a16, R.id.tv_age, Calendar.getInstance().get(Calendar.YEAR) - 5, 0, 1);
		assertEquals("年龄不能小于12岁", toast(a16));
		assertEquals("摩羯座", text(a16, R.id.tv_constellation));
		// Month 4 counted from zero is May, so 20 May 1992 gives 金牛座 here and is shown as
		// 1992-05-20 on A09.
		pickDate(a16, R.id.tv_age, 1992, 4, 20);
		assertEquals("金牛座", text(a16, R.id.tv_constellation));
		a16.findViewById(R.id.tv_right).performClick();
		back(a09, a16);
		assertEquals("1992-05-20", text(a09, R.id.tv_birthday));
		a09.findViewById(R.id.tv_gender).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 取消: still no gender
		a09.findViewById(R.id.tv_right).performClick();
		assertEquals("请选择性别", toast(a09));
		a09.findViewById(R.id.tv_gender).performClick();
		// Item 1 shows 女 and is saved as sex "2" by the server, as the login answer below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(a09, R.id.tv_gender));

		a09.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> shadowOf(a09).peekNextStartedActivity() != null);
		follow(a09, SupplyActivity.class);
		JSONObject me = api("Passport", "doLogin", "mbnumber", phone, "password", "123456").getJSONObject("info");
		assertEquals("小林", me.getString("uname"));
		assertEquals("2", me.getString("sex"));
		assertEquals("1992-05-20", me.getString("birthday"));
		// The saved icon is 64 pixels wide, so the second pick replaced the 40-pixel one rather
		// than the first one staying.
		assertEquals(64, ImageIO.read(new URL(me.getString("api_icon"))).getWidth());
	}

	@Test
	public void fillInDetailedProfileAtSignUp() throws Exception {
		String phone = newPhone();
		// basicInfo leaves this user with the nickname 小周, which the 我 check at the end looks for.
		SupplyActivity supply = basicInfo(phone);
		supply.findViewById(R.id.tv_signature).performClick();
		Activity sign = follow(supply, SignatureInputActivity.class);
		type(sign, R.id.et_input, "周末爱自驾");
		sign.findViewById(R.id.tv_right).performClick();
		back(supply, sign);

		supply.findViewById(R.id.tv_constellation).performClick();
		A16_Activity a16 = follow(supply, A16_Activity.class);
		// Month 7 counted from zero is August: 10 August 1990 gives 狮子座.
		pickDate(a16, R.id.tv_age, 1990, 7, 10);
		a16.findViewById(R.id.tv_right).performClick();
		back(supply, a16);
		assertEquals("狮子座", text(supply, R.id.tv_constellation));

		supply.findViewById(R.id.tv_mycar).performClick();
		// Entry 1 of the car choice shows as 奥迪A6L and is saved split into the brand 奥迪 and the
		// model A6L.
		car(supply, 1);
		assertEquals("奥迪A6L", text(supply, R.id.tv_mycar));

		supply.findViewById(R.id.tv_job).performClick();
		job(supply, 1, "理财顾问");

		supply.findViewById(R.id.tv_feel).performClick();
		A18_PopupWindow.mMenuView.findViewById(R.id.btn_alone).performClick();
		supply.findViewById(R.id.tv_edu).performClick();
		A19_PopupWindow.mMenuView.findViewById(R.id.btn_yjs).performClick();
		// The row clicked next is position 2, the third of the chest list, which the check below
		// expects to read C.
		supply.findViewById(R.id.tv_chest).performClick();
		((ListView) Chesk_PopupWindow.mMenuView.findViewById(R.id.lv_list)).performItemClick(null, 2, 2);
		assertEquals("单身", text(supply, R.id.tv_feel));
		assertEquals("研究生", text(supply, R.id.tv_edu));
		assertEquals("C", text(supply, R.id.tv_chest));
		type(supply, R.id.et_height, "165");
		type(supply, R.id.et_weight, "50");
		type(supply, R.id.et_hobby, "摄影");
		type(supply, R.id.et_school, "浙江大学");

		supply.findViewById(R.id.tv_right).performClick();
		// Saving finishes SupplyActivity, so its finish signals that the details were accepted
		// before the success screen is followed.
		waitUntil(() -> supply.isFinishing());
		RegistSuccActivity succ = follow(supply, RegistSuccActivity.class);
		succ.findViewById(R.id.tv_add).performClick();
		A12_Activity a12 = follow(succ, A12_Activity.class);
		// The contacts screen reports how many address-book contacts are registered; none are
		// expected here, giving 0.
		waitUntil(() -> "0位通讯录好友已注册".equals(text(a12, R.id.tv_regist_num)));

		JSONObject me = api("Passport", "doLogin", "mbnumber", phone, "password", "123456").getJSONObject("info");
		assertEquals("周末爱自驾", me.getString("intro"));
		assertEquals("奥迪", me.getString("car_brand_name"));
		assertEquals("A6L", me.getString("car_model"));
		assertEquals("理财顾问", me.getString("occupation"));
		assertTrue(me.getString("industry_icon").endsWith("/i2.png"));
		assertEquals("8", me.getString("marital_status"));
		assertEquals("3", me.getString("education"));
		assertEquals("C", me.getString("chest"));
		assertEquals("165", me.getString("height"));
		assertEquals("50", me.getString("weight"));
		assertEquals("摄影", me.getString("hobby"));
		assertEquals("浙江大学", me.getString("school"));
		// 我 shows them by the names the server's lists give those ids
		F1_Activity f1 = ProfileTest.me(phone, "小周");
		assertEquals("单身", text(f1, R.id.tv_feel));
		assertEquals("研究生", text(f1, R.id.tv_edu));
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		String phone = newPhone();
		// newUser returns the new account's uid, compared below with the logged-in user.
		int uid = newUser(phone, "小王", "1");
		LoginActivity login = loginScreen();
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, "654321");
		login.onLogin(null);
		waitUntil(() -> "密码错误".equals(toast(login)));
		assertFalse(UserInfoData.isLogin());
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.et_pwd, "123456");
		login.onLogin(null);
		// A successful login finishes the login screen itself and opens MainActivity, whose tab 1
		// is C1.
		waitUntil(() -> login.isFinishing());
		MainActivity main = follow(login, MainActivity.class);
		assertEquals(uid, UserInfoData.getCurrentUser().getUid());
		assertEquals("小王", UserInfoData.getCurrentUser().getUname());
		assertEquals(phone, MainApp.getPref("login_phone", ""));
		assertTrue(tab(main, 1) instanceof C1_Activity);
		// The session is the server's: a UID-path call with the uid is answered.
		assertEquals("succ", api("User", "getUserInfos", "uid", "" + uid).getString("result"));
		// The device is registered for the user's pushes: another user's message reaches it.
		int other = newUser(newPhone(), "小韩", "2");
		api("User", "doPost", "uid", "" + other, "to", "" + uid, "content", "{\"type\":\"str\",\"content\":\"在吗\"}");
		// Scans every broadcast intent for a push whose message is the sender's nickname, a colon
		// and the text content of the JSON sent above, here 小韩:在吗.
		waitUntil(() -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
				if ("小韩:在吗".equals(i.getStringExtra(JPushInterface.EXTRA_MESSAGE)))
					return true;
			return false;
		});
	}

	@Test
	public void loginRefusals() throws Exception {
		String phone = newPhone();
		api("User", "sendMSG", "mbnumber", phone);
		// Registered through the api only, with the SMS code the backend logged, so this account
		// has a uid but no basic info.
		int uid = api("User", "reg", "mbnumber", phone, "exnum", backend.lastSmsCode(phone), "pass", "123456").getJSONObject("info").getInt("uid");
		LoginActivity login = loginScreen();
		// An unknown number with an empty password is stopped at the password check at once; with
		// 123456 typed, the server then answers that the number is unregistered.
		type(login, R.id.et_phone, newPhone());
		login.onLogin(null);
		assertEquals("请输入密码", toast(login));
		type(login, R.id.et_pwd, "123456");
		login.onLogin(null);
		waitUntil(() -> "该手机号未注册".equals(toast(login)));
		// WeChat gives no identity (the user cancels): nothing happens.
		login.findViewById(R.id.iv_wx_chat).performClick();
		idle();
		assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// Registered without basic info: the login leads to the basic-info screen instead.
		type(login, R.id.et_phone, phone);
		login.onLogin(null);
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals("未填写基本信息,请完善资料", toast(login));
		assertEquals("" + uid, follow(login, A09_Activity.class).getIntent().getStringExtra("uid"));
		assertFalse(UserInfoData.isLogin());
	}

	@Test
	public void backTwiceLeavesTheTab() throws Exception {
		String phone = newPhone();
		newUser(phone, "小冯", "1");
		MainActivity main = login(phone);
		// Tabs 1 to 3 are each checked on their own BaseActivity screen.
		for (int i = 1; i <= 3; i++) {
			BaseActivity screen = (BaseActivity) tab(main, i);
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", toast(screen));
			assertFalse(screen.isFinishing());
			// The second back press, following the first one's warning toast, finishes the screen
			// instead of warning again.
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void logInWithWeChat() throws Exception {
		String openid = "wx" + newPhone();
		// The system property carries the identity as openid, nickname and icon URL separated by
		// |. The finally block clears it even on failure, so later tests see no such identity.
		System.setProperty("qkpin.wechat", openid + "|微信用户|" + backend.base() + "/icon/w1.png");
		try {
			LoginActivity login = loginScreen();
			login.findViewById(R.id.iv_wx_chat).performClick();
			waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
			A09_Activity a09 = follow(login, A09_Activity.class);
			// The nickname field starts out filled from the identity's nickname.
			assertEquals("微信用户", text(a09, R.id.et_nick));
			a09.findViewById(R.id.tv_birthday).performClick();
			A16_Activity a16 = follow(a09, A16_Activity.class);
			pickDate(a16, R.id.tv_age, 1988, 2, 3);
			a16.findViewById(R.id.tv_right).performClick();
			back(a09, a16);
			a09.findViewById(R.id.tv_gender).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			a09.findViewById(R.id.tv_right).performClick();
			waitUntil(() -> shadowOf(a09).peekNextStartedActivity() != null);
			// The details are skipped (忽略): sign-up ends on the contacts screen, whose 完成 leads back to login.
			SupplyActivity supply = follow(a09, SupplyActivity.class);
			supply.onIgnore(null);
			RegistSuccActivity succ = follow(supply, RegistSuccActivity.class);
			succ.findViewById(R.id.btn_once).performClick();
			A12_Activity a12 = follow(succ, A12_Activity.class);
			a12.findViewById(R.id.tv_right).performClick();

			// With basic info the same WeChat identity logs straight in.
			LoginActivity again = follow(a12, LoginActivity.class);
			again.findViewById(R.id.iv_wx_chat).performClick();
			// The same openid now has basic info, so the login screen finishes itself and
			// MainActivity opens without passing through A09.
			waitUntil(() -> again.isFinishing());
			follow(again, MainActivity.class);
			assertEquals("微信用户", UserInfoData.getCurrentUser().getUname());
			assertEquals("1", UserInfoData.getCurrentUser().getSex());
			// The small avatar is the icon URL given in the property.
			assertEquals(backend.base() + "/icon/w1.png", UserInfoData.getCurrentUser().getAvatar_small());
		} finally {
			System.clearProperty("qkpin.wechat");
		}
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		String phone = newPhone();
		newUser(phone, "小赵", "2");
		LoginActivity login = loginScreen();
		login.onForget(null);
		ForgetActivity forget = follow(login, ForgetActivity.class);
		type(forget, R.id.et_phone, newPhone());
		forget.findViewById(R.id.tv_code).performClick();
		// An unregistered number is refused before any code is sent.
		waitUntil(() -> "该手机号未注册".equals(toast(forget)));
		type(forget, R.id.et_phone, phone);
		forget.findViewById(R.id.tv_code).performClick();
		waitUntil(() -> "发送成功".equals(toast(forget)));
		type(forget, R.id.et_pwd, "abc123");
		type(forget, R.id.et_repwd, "abc123");
		String code = backend.lastSmsCode(phone);
		// Uses the same choice of a surely wrong code as the registration test.
		type(forget, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		forget.onModify(null);
		waitUntil(() -> "验证码错误".equals(toast(forget)));
		type(forget, R.id.et_code, code);
		forget.onModify(null);
		waitUntil(() -> shadowOf(forget).peekNextStartedActivity() != null);
		// The success toast is read after the next screen has started, once the change has gone
		// through.
		assertEquals("修改成功", toast(forget));

		LoginActivity relogin = follow(forget, LoginActivity.class);
		type(relogin, R.id.et_phone, phone);
		type(relogin, R.id.et_pwd, "abc123");
		relogin.onLogin(null);
		waitUntil(() -> relogin.isFinishing());
		follow(relogin, MainActivity.class);
		assertEquals("小赵", UserInfoData.getCurrentUser().getUname());
	}

	@Test
	public void changeThePassword() throws Exception {
		String phone = newPhone();
		newUser(phone, "小钱", "1");
		F3_Activity f3 = settings(phone);
		f3.findViewById(R.id.ll_modify).performClick();
		F6_Activity f6 = follow(f3, F6_Activity.class);
		type(f6, R.id.et_old, "111111");
		type(f6, R.id.et_new, "newpass");
		type(f6, R.id.et_renew, "newpass");
		f6.findViewById(R.id.btn_confirm).performClick();
		waitUntil(() -> "原密码错误".equals(toast(f6)));
		assertFalse(f6.isFinishing());
		type(f6, R.id.et_old, "123456");
		f6.findViewById(R.id.btn_confirm).performClick();
		waitUntil(() -> f6.isFinishing());
		assertEquals("修改成功", toast(f6));
		// After the change the server refuses the old 123456 and accepts newpass, so the change
		// reached the backend and not just the device.
		assertEquals("密码错误", api("Passport", "doLogin", "mbnumber", phone, "password", "123456").getString("msg"));
		assertEquals("succ", api("Passport", "doLogin", "mbnumber", phone, "password", "newpass").getString("result"));
	}

	@Test
	public void logOut() throws Exception {
		String phone = newPhone();
		int uid = newUser(phone, "小孙", "1");
		F3_Activity f3 = settings(phone);
		f3.findViewById(R.id.btn_exit).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出登录？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(f3).peekNextStartedActivity() != null);
		follow(f3, LoginActivity.class);
		assertFalse(UserInfoData.isLogin());
		assertNull(UserInfoData.getCurrentUser());
		// Logging out clears the local user and also finishes the settings screen after starting
		// LoginActivity.
		assertTrue(f3.isFinishing());
		// The server ended the session: a UID-path call now answers the timeout.
		assertEquals("-1", api("User", "getUserInfos", "uid", "" + uid).getString("msg"));
	}

	@Test
	public void sessionTimeoutForcesANewLogin() throws Exception {
		String phone = newPhone();
		int uid = newUser(phone, "小李", "2");
		MainActivity main = login(phone);
		// Only the server-side session ends. Opening tab 4 then brings the timeout dialog, while
		// UserInfoData still counts the user as logged in until OK is tapped.
		backend.expireSession(uid);
		F1_Activity f1 = (F1_Activity) tab(main, 4);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "登录已超时，请重新登录".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(UserInfoData.isLogin());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle lets the work queued by the OK click run before the logged-out state is checked.
		idle();
		assertFalse(UserInfoData.isLogin());
		assertTrue(f1.isFinishing());
		follow(f1, LoginActivity.class);
	}
}
