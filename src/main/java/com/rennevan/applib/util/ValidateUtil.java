/*
 * Whole-string match of 11 digits, where the first is 1 and the second is 3 to 9; null gives
 * false.
 */
package com.rennevan.applib.util;

/**
 * 格式校验
 */
public class ValidateUtil {

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isPhone(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
