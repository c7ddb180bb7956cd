/*
 * Only runs the base class setup; it sets no layout and adds no behaviour.
 */
package com.torvero.qk_pin.activity.a;

import android.os.Bundle;

import com.torvero.qk_pin.activity.BaseActivity;

public class A19_Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
