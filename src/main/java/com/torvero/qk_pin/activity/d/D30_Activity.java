/*
 * Screen that only inflates activity_d30, the layout also used as the content of D30_Dialog.
 */
package com.torvero.qk_pin.activity.d;

import android.os.Bundle;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

/**
 * 请给车主打分界面
 */
public class D30_Activity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d30);
	}
	
}
