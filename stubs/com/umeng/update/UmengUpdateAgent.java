// Stand-in for the Umeng update SDK's UmengUpdateAgent (com.umeng.update): there is no update server here, so every check answers "no update".
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {
	/** Status passed with a reply that holds no update. */
	public static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener sListener;
	private static boolean sOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	private static void check() {
		final UmengUpdateListener listener = sListener;
		if (UpdateConfig.sDebug) {
			Log.d("UmengUpdateAgent", "update check (only wifi: " + sOnlyWifi + "): no update");
		}
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse(false));
				}
			});
		}
	}
}
