/*
 * Toast-like dialog: each show(msg) sets the text, cancels any pending hide, shows the window and
 * schedules a dismiss 2000 ms later. Repeated calls therefore keep it visible until 2 s after the
 * last one.
 */
package com.rennevan.applib.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import com.rennevan.applib.R;

/**
 * 圆角提示：不取焦点、不拦截触摸的窗口，显示一段时间后自动关闭
 */
public class RoundToast extends Dialog {

	private static final int DURATION = 2000;

	private TextView tvMsg;
	/**
	 * Bound to the constructing thread's looper, so the toast must be built on a thread with a
	 * looper, such as the main thread.
	 */
	private Handler handler = new Handler();
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			// The check skips dismiss when the dialog was already closed some other way.
			if (isShowing()) {
				dismiss();
			}
		}
	};

	public RoundToast(Activity activity) {
		super(activity, R.style.RoundToast);
		setContentView(R.layout.applib_view_round_toast);
		tvMsg = (TextView) findViewById(R.id.tv_msg);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	/**
	 * 显示消息，重新计时
	 */
	public void show(String msg) {
		tvMsg.setText(msg);
		handler.removeCallbacks(hideRunnable);
		show();
		handler.postDelayed(hideRunnable, DURATION);
	}
}
