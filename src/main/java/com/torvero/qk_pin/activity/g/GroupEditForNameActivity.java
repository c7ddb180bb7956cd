/*
 * Lets the user edit a group name. The field is prefilled from the "group_name" extra. The right
 * top-bar button returns the trimmed text under the same extra with RESULT_OK. The left button
 * closes without setting a result, so a caller that checks for RESULT_OK ignores it.
 */
package com.torvero.qk_pin.activity.g;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

public class GroupEditForNameActivity extends BaseActivity {

	private EditText et_name;
	private String group_name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_edit_group_name);
		et_name = (EditText) findViewById(R.id.et_name);

		
		// If the extra is absent this is null, and the field starts out empty.
		group_name = getIntent().getStringExtra("group_name");
		et_name.setText(group_name);
		
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);

		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("编辑群名称");
		
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("确定");
		tv_right.setOnClickListener(listener);
	}

	/*
	 * 处理事件方法
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_right:
				// Text that is empty after trimming, such as "   ", is rejected with a toast and
				// the screen stays open. GroupEdit_Activity therefore always receives a non-empty
				// name.
				if (et_name.getText().toString().trim().length() == 0) {
					showMessageByRoundToast("请输入群名称");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("group_name", et_name.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.btn_left:

				finish();
				break;
			}
		}
	};
	
}
