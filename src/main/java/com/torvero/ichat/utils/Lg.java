/*
 * Wraps android.util.Log, tagging every message with ChatConst.mProjectName and dropping null
 * messages and levels turned off by the ChatConst flags.
 */
package com.torvero.ichat.utils;

import com.torvero.ichat.api.ChatConst;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Lg {

	public static void debug(String msg) {
		if (msg != null && ChatConst.debug) {
			android.util.Log.d(ChatConst.mProjectName, msg);
		}
	}

	public static void info(String msg) {
		if (msg != null && ChatConst.info) {
			android.util.Log.i(ChatConst.mProjectName, msg);
		}
	}

	public static void error(String msg) {
		if (msg != null && ChatConst.error) {
			android.util.Log.e(ChatConst.mProjectName, msg);
		}
	}

	/**
	 * 记录异常信息
	 * 
	 * @param e
	 */
	public static void error(Exception e) {
		if (e != null && ChatConst.error) {
			// The stack trace is rendered to a string and sent through error(String), so the same
			// flag and tag apply.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String msg = sw.toString();
			error(msg);
		}
	}
}
