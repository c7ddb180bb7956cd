/*
 * Wraps a Context to ask the app library whether a network is available; getInstance returns a
 * fresh wrapper on every call.
 */
package com.torvero.ichat.utils;

import android.content.Context;

import com.rennevan.applib.util.NetUtil;

public class NetUtils {
	private final Context context;

	private NetUtils(Context context) {
		this.context = context;
	}

	public static NetUtils getInstance(Context context) {
		return new NetUtils(context);
	}

	public boolean isNetworkConnected() {
		return NetUtil.isAvailable(context);
	}
}
