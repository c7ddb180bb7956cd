/*
 * Started service that runs itself on a new thread for each start request and returns START_STICKY
 * so the system may restart it. Binding returns null. Subclasses override run for their work.
 */
package com.rennevan.applib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rennevan.applib.log.LogUtil;

/**
 * 服务基类：每次启动时在新线程中执行run()
 */
public class BaseService extends Service implements Runnable {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(this).start();
		return START_STICKY;
	}

	@Override
	public void run() {
		LogUtil.log(getClass().getSimpleName() + "-run");
	}
}
