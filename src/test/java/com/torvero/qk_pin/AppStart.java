package com.torvero.qk_pin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvero.qk_pin.activity.LauncherGuiderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Starts the app under Robolectric as Android would: the backend stand-in on a loopback port, the
 * server setting pointed at it, then the launcher activity. Prints what the screen holds.
 * Run it with the README's start command; the test suite leaves it out (its name is no *Test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start(0);
		System.setProperty("qkpin.server", backend.base());
		if (System.getProperty("qkpin.location") == null) {
			System.setProperty("qkpin.location", "30.2741,120.1551");
		}
		System.out.println("backend stand-in on " + backend.base());
		Activity activity = Robolectric.buildActivity(LauncherGuiderActivity.class).setup().get();
		System.out.println("screen: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "  ");
		backend.stop();
	}

	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() > 0) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				// an id made in code has no name
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
