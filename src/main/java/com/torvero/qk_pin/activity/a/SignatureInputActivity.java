/*
 * A generic single-field editor. The caller passes a "title" extra for the top bar and a "content"
 * extra to prefill the field. The right-hand text returns the trimmed text as the "content" extra
 * with RESULT_OK, and the back button returns RESULT_CANCELED. iv_delete removes one trailing
 * character per tap.
 */
package com.torvero.qk_pin.activity.a;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

/**
 * 输入页面(通用)
 * 
 * 
 */
public class SignatureInputActivity extends BaseActivity {

	private EditText et_input;
	private ImageView iv_delete;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature_input);
		et_input = (EditText) findViewById(R.id.et_input);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		// A missing "title" extra gives null, which leaves the title blank.
		title = getIntent().getStringExtra("title");
		tv_title.setText(title);
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText(R.string.register_textview_right);
		tv_right.setOnClickListener(listener);
		et_input.setText(getIntent().getStringExtra("content"));
		// Requires a "content" extra, because length() is called on it; the cursor is placed after
		// the prefilled text.
		et_input.setSelection(getIntent().getStringExtra("content").length());
		iv_delete.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.tv_right:
				Intent intent = new Intent();
				// Trimmed before returning, so "  hi " comes back as "hi".
				String content = et_input.getText().toString().trim();
				intent.putExtra("content", content);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.iv_delete:
				String temp=et_input.getText().toString();
				// nothing to delete in an empty field
				if (temp.length() > 0) {
					// Drops the last character, e.g. "abc" becomes "ab"; setText resets the
					// cursor, so the next line moves it back to the end.
					temp=temp.substring(0, temp.length()-1);
					et_input.setText(temp);
					et_input.setSelection(temp.length());
				}
				break;
			}
		}
	};
}
