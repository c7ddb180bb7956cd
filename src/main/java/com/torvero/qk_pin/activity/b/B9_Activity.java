/*
 * Builds the level table in code: one row per entry of LEVELS, each an icon followed by its level
 * name and point range, under a top bar whose left button closes the screen.
 */
package com.torvero.qk_pin.activity.b;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

/**
 * 等级与积分规则。等级表每行一个等级图标(与B5_Activity的T1~T10对应)和所需积分。
 */
public class B9_Activity extends BaseActivity {
	/**
	 * Order matters: index i is level T(i+1) and covers points i*100 to i*100+99.
	 */
	private static final int[] LEVELS = { R.drawable.level_1, R.drawable.level_2, R.drawable.level_3,
			R.drawable.level_4, R.drawable.level_5, R.drawable.level_6, R.drawable.level_7,
			R.drawable.level_8, R.drawable.level_9, R.drawable.level_10 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b9);

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("等级与积分");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout ll_container = (LinearLayout) findViewById(R.id.ll_container);
		// 8dp in pixels: at density 2.0 this is 16, so rows get 32px side padding and 16px
		// vertical padding.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < LEVELS.length; i++) {
			LinearLayout row = new LinearLayout(this);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad * 2, pad, pad * 2, pad);
			ImageView iv_level = new ImageView(this);
			iv_level.setImageResource(LEVELS[i]);
			row.addView(iv_level);
			TextView tv_level = new TextView(this);
			tv_level.setPadding(pad * 2, 0, 0, 0);
			// E.g. i=0 gives "T1    0~99积分"; the last, i=9, has no upper bound and reads "T10
			// 900积分以上".
			tv_level.setText("T" + (i + 1) + "    " + (i * 100) + (i == LEVELS.length - 1 ? "积分以上" : "~" + (i * 100 + 99) + "积分"));
			row.addView(tv_level);
			ll_container.addView(row);
		}
	}
}
