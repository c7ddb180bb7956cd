/*
 * Holds global mutable flags: a development-mode switch and the log tag string.
 */
package com.rennevan.applib.config;

public class Config {

	// =================业务常量===========================//
	// 是否为开发模式
	public static boolean ISDEVELOP = false;

	// 日志LOG标志
	public static String TAG = "XFMain";

}
