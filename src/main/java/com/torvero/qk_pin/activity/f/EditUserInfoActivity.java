/*
 * Edits one profile field in a single text box and saves it to the server. The title extra picks
 * the field and also sets numeric input for height and weight, and the content extra pre-fills the
 * box. Saving puts the trimmed text into the matching field, sends all fifteen request fields
 * through serverDao.updateUserInfo, and on success returns the text as the content extra with
 * RESULT_OK.
 */
package com.torvero.qk_pin.activity.f;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

public class EditUserInfoActivity extends BaseActivity {
	private EditText et_input;
	private ImageView iv_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature_input);
		et_input = (EditText) findViewById(R.id.et_input);

		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		title = getIntent().getStringExtra("title");
		tv_title.setText(title);

		// Height and weight accept digits only; every other title, including an unknown one, gets
		// plain text input.
		if (title.equals("修改身高")) {
			et_input.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else if(title.equals("修改体重")){
			et_input.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else {
			et_input.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText(R.string.register_textview_right);
		tv_right.setOnClickListener(listener);

		// Places the cursor after the pre-filled text; without a content extra the length call
		// throws and the catch leaves the box as set.
		try {
			et_input.setText(getIntent().getStringExtra("content"));
			et_input.setSelection(getIntent().getStringExtra("content").length());
		} catch (Exception e) {

		}
		iv_delete.setOnClickListener(listener);
	}

	/**
	 * Set once in onCreate from the title extra and compared in updateData to choose the field.
	 */
	private String title = "";
	/**
	 * Request fields for updateUserInfo; updateData fills at most one of them, and the rest are
	 * sent as empty strings.
	 */
	private String car_brand_id = "";
	private String car_version_id = "";
	private String intro = "";
	private String marital = "";
	private String occupation = "";
	private String education = "";
	private String height = "";
	private String weight = "";
	private String hobby = "";
	private String chest = "";
	private String school = "";
	private String birthday = "";
	private String industry_id = "";
	private String uname = "";
	private String api_icon = "";

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.tv_right:
				updateData();
				break;

			case R.id.iv_delete:
				try {
					et_input.getText().clear();
					et_input.setText("");
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Nickname, signature, school and hobby refuse empty text with a toast and send nothing, while
	 * height and weight are sent even when empty. A title matching none of the six sends the
	 * request with every field empty.
	 */
	private void updateData() {
		String content = et_input.getText().toString().trim();
		if (title.equals("修改昵称")) {

			uname = content;
			if (content.length() == 0) {
				showMessageByRoundToast("内容不能为空");
				return;
			}
		} else if (title.equals("修改签名")) {
			intro = content;
			if (content.length() == 0) {
				showMessageByRoundToast("内容不能为空");
				return;
			}
		} else if (title.equals("修改学校")) {
			school = content;
			if (content.length() == 0) {
				showMessageByRoundToast("内容不能为空");
				return;
			}
		} else if (title.equals("修改身高")) {
			height = content;
		}else if (title.equals("修改体重")) {
			weight = content;
		} else if (title.equals("修改爱好")) {
			hobby = content;
			if (content.length() == 0) {
				showMessageByRoundToast("内容不能为空");
				return;
			}
		}

		serverDao.updateUserInfo(car_brand_id, car_version_id, intro, marital, occupation, education, height, weight, hobby, chest, school, birthday,
				industry_id, uname, api_icon, new RequestCallBack<String>() {
					@Override
					public void start() {
						showDialogByProgressDialog("");
					}

					@SuppressWarnings("unchecked")
					@Override
					public void finish(NetResponse<String> result) {
						cancelByProgressDialog();
						// On failure the dialog closes and the screen stays open with a message.
						if (result.netMsg.success) {
							showMessageByRoundToast("操作成功");
							// Reads the box again, so the caller receives the trimmed text; for
							// example, input " 170 " comes back as "170".
							String content = et_input.getText().toString().trim();
							Intent intent = new Intent();
							intent.putExtra("content", content);
							setResult(RESULT_OK, intent);
							EditUserInfoActivity.this.finish();
						} else {
							showMessageByRoundToast("操作失败");
						}
					}
				});
	}
}
