/*
 * Throttles actions by storing, per key, the time each one last ran, through XmlUtils under
 * "runTime_" plus the key. Checking and recording happen in one call: a call that finds no recent
 * run stores the current time and returns false, so a later call within the window returns true.
 */
package com.torvero.ichat.utils;

import android.content.Context;

import java.util.Date;

/**
 * 最近运行过的类记忆
 */
public class JustRunUtils {

	protected static Date preRunTime = null;
	protected static String RUN_TIME = "runTime_";

	public static boolean justHasRun(Context context, int minute) {
		return justHasRunSec(context, context.getClass().getSimpleName(),
				minute * 60);
	}

	/**
	 * The time argument is in minutes and is converted to seconds.
	 */
	public static boolean justHasRun(Context context, String key, int time) {
		return justHasRunSec(context, key, time * 60);
	}

	public static boolean justHasRunSec(Context context, int second) {
		return justHasRunSec(context, context.getClass().getSimpleName(), second);
	}

	public static boolean justHasRunSec(Context context,
			final String key, int second) {
		boolean res = false;
		// A key that has never run reads as 1900-01-01, far outside any window.
		String tmp = XmlUtils.getFromXml(context, RUN_TIME + key, "1900-01-01");
		if (tmp != null && tmp.length() > 0) {
			try {
				preRunTime = DateUtils.parseDateTime(tmp);
			} catch (Exception e) {
				preRunTime = null;
			}

		}
		if (preRunTime == null) {
			res = false;
		} else {
			long minute = DateUtils.getDiffSecond(DateUtils.now(),
					preRunTime);
			// E.g. a 300-second window with a stored time 120 seconds ago returns true.
			if (minute < second) {
				res = true;
			}
		}
		if (res == true) {
			return true;
		} else {
			// The time is stored only when returning false, so repeated calls within the window do
			// not extend it.
			preRunTime = DateUtils.now();
			setJustHasRun(context, key, DateUtils.now());
			return false;
		}
	}

	public static void setJustHasRun(
			Context context, final String key, final Date dt) {
		XmlUtils.saveToXml(context, RUN_TIME + key, DateUtils.formatDateTime(dt));
	}
}
