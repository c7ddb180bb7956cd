/*
 * Screen that collects a short message. It reuses the group-name edit layout with its hint hidden,
 * and returns the trimmed text to the caller as the "message" extra with RESULT_OK.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

public class BindMessageActivity extends BaseActivity {
	private EditText et_name;
	private TextView tv_hint;
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				
				break;
			case R.id.tv_right:
				Intent intent = new Intent();
				// Text that is empty after trimming shows a toast and keeps the screen open, so
				// the caller never receives a blank message.
				if (et_name.getText().toString().trim().length() == 0) {
					showMessageByRoundToast("请填写内容");
					return;
				}
				intent.putExtra("message", et_name.getText().toString().trim());
				// The caller reads this in its onActivityResult; leaving through btn_left finishes
				// without setting a result, so the caller sees RESULT_CANCELED.
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_group_name);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_hint.setVisibility(View.GONE);
		et_name.setHint("20字以内");
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("捎句话");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("保存");
		tv_right.setOnClickListener(listener);
	}
}
