/*
 * Returns the package name of the given activity.
 */
package com.torvero.ichat.utils;

import android.app.Activity;

public class ApkUtils {

	public static String getPackageName(Activity activity) {
		return activity.getPackageName();
	}
}
