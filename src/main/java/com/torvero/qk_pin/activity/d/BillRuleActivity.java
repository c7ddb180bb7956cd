/*
 * Shows the fare rules as fixed text in the protocol layout, with its own title and a left button
 * that closes the screen.
 */
package com.torvero.qk_pin.activity.d;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

/**
 * 计费规则：说明D20_Activity的车费算法。借用协议页的布局，只换标题和正文。
 */
public class BillRuleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the agreement layout; only the title and the tv_content text differ from
		// ProtocolActivity.
		setContentView(R.layout.activity_protocol);

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("计费规则");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_content)).setText("1. 车费以打车费为准：出发地到目的地的距离在3公里以内，打车费按13元计算；超过3公里，按路线规划估算的打车费计算。\n\n"
				+ "2. 拼车只需支付打车费的一半。\n\n"
				+ "3. 可另加感谢费，感谢费全额计入车费。\n\n"
				+ "车费 = 打车费 ÷ 2 + 感谢费\n\n"
				+ "例如：打车费约30元，感谢费5元，车费为 30 ÷ 2 + 5 = 20元。");
	}
}
