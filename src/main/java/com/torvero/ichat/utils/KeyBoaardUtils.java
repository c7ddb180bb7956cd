/*
 * Shows and hides the soft keyboard for the activity's focused view through InputMethodManager,
 * discarding any exception.
 */
package com.torvero.ichat.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 关于虚拟键盘的管理
 */
public class KeyBoaardUtils {

	/**
	 * 键盘的显示隐藏
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isShowKeyBoard(Activity context) {

		boolean isOpenAndroidSoft = true;// 是否打开了虚拟键盘
		// The result is true exactly when peekDecorView finds the window's decor view already
		// created; the keyboard state is not read.
		View stateView = context.getWindow().peekDecorView();
		if (stateView != null) {
			isOpenAndroidSoft = true;
		} else {
			isOpenAndroidSoft = false;
		}
		return isOpenAndroidSoft;
	}

	/**
	 * 隐藏虚拟键盘
	 * 
	 * @param context
	 */
	public static void hideKeyBoard(Activity context) {

		// With no focused view getCurrentFocus returns null, and the exception is swallowed, so
		// nothing happens.
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(context.getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromInputMethod(context.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	/**
	 * 显示虚拟键盘
	 * 
	 * @param context
	 */
	public static void showKeyBoard(Activity context) {

		// As when hiding, a missing focused view makes this a silent no-op.
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.showSoftInputFromInputMethod(context.getCurrentFocus()
					.getWindowToken(), 0);
			// showSoftInput only requests showing, so a keyboard that is already shown stays shown.
			imm.showSoftInput(context.getCurrentFocus(), 0);
		} catch (Exception e) {

		}
	}
}
