/*
 * Reads device facts: the screen size in pixels from the display metrics, the Android SDK level,
 * and this app's own package info.
 */
package com.torvero.qk_pin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

public class DeviceUtil {

	/**
	 * In pixels, not dp; DisplayUtils.dip2px converts a dp value for comparison.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getSdkversion() {
		return Build.VERSION.SDK_INT;
	}

	/** This app's package info, or null if the system does not know the package. */
	public static PackageInfo getMPackageInfo(Context context) {
		try {
			// Flags 0 asks only for the basic package fields, without activities, permissions or
			// signatures.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			return null;
		}
	}
}
