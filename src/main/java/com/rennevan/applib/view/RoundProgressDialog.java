/*
 * Loading dialog created only through getInstance, which inflates the layout and sets the message,
 * cancel behaviour and listener. Showing it also starts the icon's frame animation.
 */
package com.rennevan.applib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennevan.applib.R;

/**
 * 圆角加载框：转动的图标及可选的消息
 */
public class RoundProgressDialog extends Dialog {

	private ImageView ivIcon;
	private TextView tvMsg;

	private RoundProgressDialog(Activity activity) {
		super(activity, R.style.RoundProgressDialog_Theme);
		setContentView(R.layout.applib_view_round_progress);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		tvMsg = (TextView) findViewById(R.id.tv_msg);
	}

	public static RoundProgressDialog getInstance(Activity activity, String msg, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		RoundProgressDialog dialog = new RoundProgressDialog(activity);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		// Outside touches never cancel it, even when the back key may.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	/**
	 * 消息为空时隐藏
	 */
	public void setMessage(String msg) {
		// Null or empty text hides the message view, so the icon shows alone.
		tvMsg.setText(msg);
		tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void show() {
		// The cast requires the layout's icon drawable to be an AnimationDrawable. The animation
		// is started only after the dialog window is shown.
		super.show();
		((AnimationDrawable) ivIcon.getDrawable()).start();
	}
}
