/*
 * Displays the activity_d7 layout and does nothing beyond inflating it.
 */
package com.torvero.qk_pin.activity.d;

import android.os.Bundle;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

public class D7_Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d7);
	}
}
