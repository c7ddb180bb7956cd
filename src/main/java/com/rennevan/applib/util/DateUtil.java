/*
 * Formats dates with a new SimpleDateFormat on each call, using the default locale and time zone,
 * so no formatter is shared between threads.
 */
package com.rennevan.applib.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowDateLong() {
		return dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String getNowDateShort() {
		return dateToString(new Date(), "yyyy-MM-dd");
	}
}
