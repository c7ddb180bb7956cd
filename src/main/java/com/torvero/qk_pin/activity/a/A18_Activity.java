/*
 * Lets the user pick one of three relationship statuses with radio buttons. On confirm it returns
 * the status label and a numeric id string to the caller. Back cancels the screen without any
 * data.
 */
package com.torvero.qk_pin.activity.a;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

/**
 * 情感状态
 */
public class A18_Activity extends BaseActivity {

	private RadioButton rb_secret;
	private RadioButton rb_alone;
	private RadioButton rb_love;
	
	

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_a18);

		rb_secret = (RadioButton) findViewById(R.id.rb_secret);
		rb_alone = (RadioButton) findViewById(R.id.rb_alone);
		rb_love = (RadioButton) findViewById(R.id.rb_love);

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("情感状态");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("确定");
		tv_right.setOnClickListener(listener);

	}

	/**
	 * 点击事件监听器
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_left:// 返回
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.tv_right:// 确定
				// If no button is checked, both extras stay empty strings, but the result is still
				// RESULT_OK.
				String content = "";
				String id="";
				// Mapping: rb_secret gives "保密" with id "0", rb_alone gives "单身" with "1", and
				// rb_love gives "恋爱中" with "2". The checks run in this order, so the first checked
				// button wins.
				if (rb_secret.isChecked()) {
					// The checked button's text turns white and the other two turn black, just
					// before the screen finishes.
					rb_secret.setTextColor(getResources().getColor(
							R.color.white));
					rb_alone.setTextColor(getResources().getColor(
							R.color.Black));
					rb_love.setTextColor(getResources().getColor(R.color.Black));
					content = "保密";
					id="0";
				} else if (rb_alone.isChecked()) {
					rb_secret.setTextColor(getResources().getColor(
							R.color.Black));
					rb_alone.setTextColor(getResources().getColor(R.color.white));
					rb_love.setTextColor(getResources().getColor(R.color.Black));
					content = "单身";
					id="1";
				} else if (rb_love.isChecked()) {
					rb_secret.setTextColor(getResources().getColor(
							R.color.Black));
					rb_alone.setTextColor(getResources().getColor(R.color.Black));
					rb_love.setTextColor(getResources().getColor(R.color.white));
					content = "恋爱中";
					id="2";
				}
				Intent intent = new Intent(A18_Activity.this,
						SupplyActivity.class);
				intent.putExtra("content", content);
				intent.putExtra("feel_id", id);
				setResult(Activity.RESULT_OK, intent);

				finish();
				break;
			}

		}
	};

}
