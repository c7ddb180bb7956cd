/*
 * Holds a Context; getPos is an empty placeholder with no effect.
 */
package com.torvero.ichat.ui.cs;

import android.content.Context;

public class PosiGet {
	Context context;
	public PosiGet(Context context){
		this.context=context;
	}
	/**  获取自己的最新位置（空实现） */
	public void getPos(){
	}
}
