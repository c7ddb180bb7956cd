/*
 * Shows the user agreement screen: it sets the layout, titles the top bar and makes its left
 * button close the screen.
 */
package com.torvero.qk_pin.activity.a;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

/**
 * 用户协议
 * 
 */
public class ProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BillRuleActivity reuses this same layout with its own title and text.
		setContentView(R.layout.activity_protocol);

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("用户协议");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
