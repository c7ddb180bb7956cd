/*
 * Creates one ProgressDialog per helper on first show and reuses it, updating its message on each
 * show. Hiding dismisses it only when it is showing.
 */
package com.torvero.ichat.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待框,在第一次显示时创建
 */
public class DialogUtils {
	private final Context context;
	private ProgressDialog dialog;

	public DialogUtils(Context context) {
		this.context = context;
	}

	public void showDailogLoading(String msg) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
		}
		dialog.setMessage(msg);
		dialog.show();
	}

	public void hideDailogLoading() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
