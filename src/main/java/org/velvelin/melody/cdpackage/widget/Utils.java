/*
 * Converts dates and day numbers 0–6 to the weekday label constants, with 0 as Sunday;
 * getWeekOfDate chains both conversions.
 */
package org.velvelin.melody.cdpackage.widget;

import java.util.Calendar;
import java.util.Date;

public class Utils {

	private static final String MONDAY = "周一";
	private static final String TUESDAY = "周二";
	private static final String WEDNESDAY = "周三";
	private static final String THURSDAY = "周四";
	private static final String FRIDAY = "周五";
	private static final String SATURDAY = "周六";
	private static final String SUNDAY = "周日";
	
	public static String getWeekOfDate(Date dt) {
		return getWeekDay(getIntegerWeekNumber(dt));
	}

	public static int getIntegerWeekNumber(Date dt) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// Calendar's DAY_OF_WEEK runs 1 (SUNDAY) to 7 (SATURDAY), so subtracting 1 gives
		// getWeekDay's 0–6 order, using the default time zone.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return w;
	}

	public static String getWeekDay(int weekNum) {
		String week = null;
		switch (weekNum) {
		case 0:
			week = SUNDAY;
			break;
		case 1:
			week = MONDAY;
			break;
		case 2:
			week = TUESDAY;
			break;
		case 3:
			week = WEDNESDAY;
			break;
		case 4:
			week = THURSDAY;
			break;
		case 5:
			week = FRIDAY;
			break;
		case 6:
			week = SATURDAY;
			break;

		default:
			break;
		}
		// Null for any number outside 0–6.
		return week;
	}

}
