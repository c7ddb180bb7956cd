/*
 * Collects a join-request message for the group id passed in the intent. A counter shows how much
 * of the 25-character allowance is left. Tapping the top-bar submit button sends the text through
 * ServerDao. On success it shows the server's description and closes with RESULT_CANCELED.
 */
package com.torvero.qk_pin.activity.g;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

public class G6_Activity extends BaseActivity{
	private EditText et_input;
	private TextView tv_count;

	private String content = "";
	private String group_id = "";
	private ServerDao serverDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g6);
		
		
		et_input = (EditText) findViewById(R.id.et_input);
		tv_count = (TextView) findViewById(R.id.tv_count);
		
		et_input.addTextChangedListener(mTextWatcher);
		serverDao = new ServerDaoImpl(this);
		group_id = getIntent().getStringExtra("group_id");
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView)il_topbar.findViewById(R.id.tv_title)).setText("申请验证");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("提交");
		tv_right.setOnClickListener(listener);
	}
	private View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch(v.getId()){
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_right:
				doApply();
				break;
			default:
				break;
			}
		}
		
	};

	/**
	 * onTextChanged stores the latest text in temp, and afterTextChanged uses its length to update
	 * the counter.
	 */
	TextWatcher mTextWatcher = new TextWatcher(){

		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = et_input.getSelectionStart();
			editEnd = et_input.getSelectionEnd();

			// 超过 25 个字时显示超出提示
			if (25 - temp.length() < 0) {
				tv_count.setTextColor(getResources().getColor(R.color.Red));
				tv_count
						.setText("您输入了" + temp.length() + "个字符,已超出"
								+ (temp.length() - 25) + "个字!");
			} else {
				tv_count.setTextColor(getResources().getColor(R.color.gray));
				tv_count.setText("还能输入" + (25 - temp.length()) + "个字");
			}

		}

	};
	
	private void doApply(){
		// The text is sent untrimmed and at any length, regardless of the counter.
		String leave_words = et_input.getText().toString();
		serverDao.doApplyJoin(group_id, leave_words, new RequestCallBack<String>(){

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				// On failure the dialog closes and the screen stays open so the user can retry.
				if(result.netMsg.success){
					showMessageByRoundToast(result.desc);
					setResult(RESULT_CANCELED);
					G6_Activity.this.finish();
				}
			}
			
		});
	}
}
