/*
 * Date helpers in the yyyy-MM-dd HH:mm:ss and yyyy-MM-dd forms. They give the current time and
 * today's midnight, format through the applib DateUtil, parse, add days or seconds, and compute
 * differences in seconds.
 */
package com.torvero.ichat.utils;

import com.rennevan.applib.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具,格式 yyyy-MM-dd HH:mm:ss 与 yyyy-MM-dd
 */
public class DateUtils {
	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE = "yyyy-MM-dd";

	public static Date now() {
		return new Date();
	}

	/** 今天零点 */
	public static Date date() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static String formatDateTime(Date date) {
		return formatDateTime(date, DATE_TIME);
	}

	public static String formatDateTime(Date date, String pattern) {
		return DateUtil.dateToString(date, pattern);
	}

	public static String formatDate(Date date) {
		return formatDateTime(date, DATE);
	}

	public static Date parseDateTime(String str) throws ParseException {
		// Creates a new SimpleDateFormat on each call, since that class is not thread-safe;
		// parsing uses the default time zone.
		return new SimpleDateFormat(DATE_TIME).parse(str);
	}

	public static Date parseDate(String str) throws ParseException {
		return new SimpleDateFormat(DATE).parse(str);
	}

	public static Date addDate(Date date, int days) {
		return add(date, Calendar.DATE, days);
	}

	public static Date addSecond(Date date, int seconds) {
		return add(date, Calendar.SECOND, seconds);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.add rolls over into larger fields, so adding 90 seconds to 12:59:00 gives
		// 13:00:30.
		c.add(field, amount);
		return c.getTime();
	}

	/** 相差的秒数 (from - to) */
	public static long getDiffSecond(Date from, Date to) {
		// Integer division truncates toward zero: 1999 ms gives 1 and -1999 ms gives -1. A later
		// from gives a positive value.
		return (from.getTime() - to.getTime()) / 1000;
	}
}
