/*
 * Static helpers that show a reusable round toast, compute a percentage and apply timeouts to an
 * HttpURLConnection.
 */
package com.rennevan.applib.common;

import android.app.Activity;

import com.rennevan.applib.view.RoundToast;

import java.net.HttpURLConnection;

/**
 * 公用方法
 */
public class Common {

	/**
	 * 显示圆角提示，toast为空时新建，返回所用的toast
	 */
	public static RoundToast ShowMessageByRoundToast(Activity activity, RoundToast toast, String msg) {
		if (toast == null) {
			toast = new RoundToast(activity);
		}
		// Does not show a dialog for an activity that is already finishing.
		if (!activity.isFinishing()) {
			toast.show(msg);
		}
		return toast;
	}

	/**
	 * 百分比，总数未知(<=0)时为0
	 */
	public static int getPercent(int current, int total) {
		if (total <= 0) {
			return 0;
		}
		// Multiplying as long avoids int overflow; for example, 3 of 8 gives 300 / 8 = 37,
		// truncated.
		return (int) (current * 100L / total);
	}

	/**
	 * 设置连接的超时时间
	 */
	public static HttpURLConnection setHttpURLConnection(HttpURLConnection conn, int timeout) {
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		return conn;
	}
}
