/*
 * Holds a Context; showPos is an empty placeholder with no effect.
 */
package com.torvero.ichat.ui.cs;

import android.content.Context;

public class PosiShow {
	Context context;

	public PosiShow(Context context) {
		this.context = context;
	}

	public void showPos() {// 把最新位置显示出来（空实现）
	}
}
