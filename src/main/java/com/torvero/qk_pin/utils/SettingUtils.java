package com.torvero.qk_pin.utils;

import android.content.Context;

/**
 * The message-alert switches (receive, VOICE, SHARK), kept in the "settings" preferences.
 */
public class SettingUtils {
	private static final String PREFS = "settings";

	public static void set(Context context, String key, boolean value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
