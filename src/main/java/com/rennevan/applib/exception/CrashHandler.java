/*
 * Handles uncaught exceptions by starting a new thread that logs the exception as an error, tells
 * the optional listener, then runs that thread's own message loop.
 */
package com.rennevan.applib.exception;

import android.os.Looper;

import com.rennevan.applib.log.LogInfo;
import com.rennevan.applib.log.LogUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private OnListener mListener;
	public CrashHandler(OnListener listener) {
		mListener = listener;
	}
	
	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Gives the new thread a Looper, so listener code can create Handlers or Toasts on
				// it; Looper.loop then blocks for good.
				Looper.prepare();
				LogUtil.write(new LogInfo(LogInfo.LogType.ERROR,ex.toString()));
				if(mListener != null){
					mListener.exiting(thread,ex);
				}
				Looper.loop();
			}
		}).start();
	}
	
	public static interface OnListener{
		public void exiting(Thread thread, Throwable ex);
	}
}
