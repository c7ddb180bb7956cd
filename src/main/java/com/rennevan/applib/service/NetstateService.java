/*
 * Listens for connectivity broadcasts from service creation until destruction. The first time the
 * network is found available, it calls onNetWork once on a new background thread.
 */
package com.rennevan.applib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.rennevan.applib.log.LogUtil;
import com.rennevan.applib.util.NetUtil;

/**
 * 网络初始化服务
 */
public class NetstateService extends BaseService {

	private static final String TAG = "InitAppService";

	private NetstateReceiver mNetstateReceiver;
	/**
	 * Set once the network has been seen available and reset only in onCreate, so later
	 * connectivity changes are ignored for the rest of this instance's life.
	 */
	private boolean isFlag;

	@Override
	public void onCreate() {
		super.onCreate();
		isFlag = false;
		mNetstateReceiver = new NetstateReceiver();
		registerReceiver(mNetstateReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		LogUtil.log(TAG, TAG + "-onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mNetstateReceiver);
		LogUtil.log(TAG, TAG + "-onDestroy");
	}

	@Override
	public void run() {
		super.run();
	}

	/**
	 * Empty in this class; subclasses can override it, and it runs off the main thread.
	 */
	public void onNetWork() {
	}

	/**
	 * 网络监视器
	 * 
	 */
	private class NetstateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)
					&& !isFlag) {
				if (NetUtil.isAvailable(NetstateService.this)) {
					isFlag = true;
					LogUtil.log(TAG, TAG + "-NetstateReceiver");
					new Thread(new Runnable() {
						@Override
						public void run() {
							onNetWork();
						}
					}).start();
				}
			}
		}
	}
}
