// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics): keeps page and session times in the log only; nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final Map<String, Long> sStarts = new HashMap<String, Long>();

	public static synchronized void onPageStart(String page) {
		sStarts.put(page, SystemClock.elapsedRealtime());
	}

	public static synchronized void onPageEnd(String page) {
		Long start = sStarts.remove(page);
		if (start != null) {
			Log.d(TAG, "page " + page + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}

	public static void onResume(Context context) {
		onPageStart("session:" + context.getClass().getName());
	}

	public static void onPause(Context context) {
		onPageEnd("session:" + context.getClass().getName());
	}
}
