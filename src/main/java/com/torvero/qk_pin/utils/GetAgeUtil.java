/*
 * Computes ages from Date values by differencing Calendar fields in the default time zone: one
 * method returns the largest nonzero unit among years, months and days, the other returns whole
 * years up to now.
 */
package com.torvero.qk_pin.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 通过一个人的生日来算出该人现在的年龄
 *
 */
public class GetAgeUtil {

	/**
	 * 通过用户的生日和系统时间加以计算
	 * @param birthday
	 * @param today
	 * @return 年数大于0时返回年数，否则月数大于0时返回月数，否则返回天数
	 */
	public static int getAge(Date birthday, Date today) {

		Calendar birthdayCalender = Calendar.getInstance();
		birthdayCalender.setTime(birthday);

		Calendar todayCalender = Calendar.getInstance();
		todayCalender.setTime(today);

		Integer day = todayCalender.get(Calendar.DATE) - birthdayCalender.get(Calendar.DATE);
		Integer month = todayCalender.get(Calendar.MONTH) - birthdayCalender.get(Calendar.MONTH);
		Integer year = todayCalender.get(Calendar.YEAR) - birthdayCalender.get(Calendar.YEAR);

		// A negative day borrows a month, adding the length of the month before today's, e.g. Jan
		// 20 to Mar 5: day -15 + 28 (non-leap February) = 13, month 2 - 1 = 1.
		if (day < 0) {
			month -= 1;
			todayCalender.add(Calendar.MONTH, -1);
			day = day + todayCalender.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		// The returned number carries no unit, so 1 can mean one year, one month or one day.
		if (month < 0) {
			month = (month + 12) % 12;
			year--;
		}
		Integer r = 0 ;
		if (year > 0) {
			r = year;
		} else if (month > 0) {
			r = month;
		} else {
			r = day;
		}
		return r;
	}
	
	/**
	 * 根据用户的出生日期算出用户的年龄(以年为单位)
	 * @param date
	 * @return
	 */
	public static int CaculateAge(Date date){
		Calendar now = Calendar.getInstance();
		Calendar born = Calendar.getInstance();
		born.setTime(date);
		// Whole calendar years since the birth date; it goes up on the birthday itself.
		int ageInYears = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
			ageInYears--;
		}
		return ageInYears;
	}
}
