/*
 * Checks the first start and the login gate on the tabs. After the guide, the location, city and
 * attr prefs are set and the tab host holds tabs tab0 to tab4, with tab 0 open without a login.
 * Before a login, tab 1 gives null, a 请先登录 toast and a started LoginActivity; after one, tabs 1
 * and 4 open their screens.
 */
package com.torvero.qk_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.MainActivity;
import com.torvero.qk_pin.activity.a.LoginActivity;
import com.torvero.qk_pin.activity.b.B1_Activity;
import com.torvero.qk_pin.activity.c.C1_Activity;
import com.torvero.qk_pin.activity.f.F1_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

	@Test
	public void guideLeadsToTheFiveMainTabs() throws Exception {
		MainActivity main = startApp();
		// LOCATION is stored as "latitude,longitude" text.
		assertEquals("30.2741,120.1551", MainApp.getPref("LOCATION", ""));
		assertEquals("杭州市", MainApp.getPref("CITY_NAME", ""));
		// attr is filled later than the location, so the test waits until it contains edu.
		waitUntil(() -> MainApp.getPref("attr", "").contains("edu"));
		for (int i = 0; i < 5; i++) {
			assertNotNull(shadowOf(main.getTabHost()).getSpecByTag("tab" + i));
		}
		assertTrue(tab(main, 0) instanceof B1_Activity);
	}

	@Test
	public void tabsTwoToFiveAskForLoginFirst() throws Exception {
		MainActivity main = startApp();
		assertNull(tab(main, 1));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// The gate starts LoginActivity instead of showing the tab.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		String phone = newPhone();
		newUser(phone, "tabuser", "1");
		// login returns a fresh MainActivity, which replaces the one started before.
		main = login(phone);
		assertTrue(tab(main, 1) instanceof C1_Activity);
		assertTrue(tab(main, 4) instanceof F1_Activity);
	}
}
