/*
 * Lets the user sign up for an activity with a message, taking the activity id from the launching
 * intent and the car status from stored preferences. The stored status decides whether the driver
 * checkbox row is shown. Submitting sends the trimmed message and an identity code to the server.
 * On a successful response the screen returns RESULT_OK and closes.
 */
package com.torvero.qk_pin.activity.d;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

/**
 * 
 * 页面 报名参加
 *
 */
public class D6_Join_Activity extends BaseActivity {
	
	private EditText et_input;
	
	private CheckBox cb_driver;
	
	private LinearLayout ll_driver;
	
	/**
	 * Read from the "a_id" intent extra in onCreate, so it becomes null when the caller passes no
	 * such extra.
	 */
	private String a_id = "";   // 需要从之前的页面得到
	
	private String identity = "";// 身份
	
	private String leave_words ; // 留言
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d6_join);

		et_input = (EditText)findViewById(R.id.et_input);
		cb_driver = (CheckBox)findViewById(R.id.cb_driver);
		ll_driver = (LinearLayout)findViewById(R.id.ll_driver);
		
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tvTitle = (TextView) il_topbar.findViewById(R.id.tv_title);
		tvTitle.setText("报名参加");
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("提交");
		tv_right.setOnClickListener(listener);
		
		a_id = getIntent().getStringExtra("a_id");
		identity = MainApp.getPref("car_status", "");
		System.out.println("========"+identity);
		
		// An empty, "0" or "1" stored status hides the driver row, and any other status shows it;
		// the identity sent is decided again in doJoin.
		if(TextUtils.isEmpty(identity) || "0".equals(identity) || "1".equals(identity)){
			ll_driver.setVisibility(View.GONE);
			identity = "0";
		}else{
			ll_driver.setVisibility(View.VISIBLE);
		}
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_right:
				doJoin();
			default:
				break;
			}
		}
	};

	/**
	 * 报名参加活动
	 */
	private void doJoin() {
		// Trimming means a message of only spaces counts as empty and is refused with a toast
		// before any request is made.
		leave_words = et_input.getText().toString().trim();
		if (TextUtils.isEmpty(leave_words)) {
			showMessageByRoundToast("请输入内容");
		} else {
			// A hidden driver row always sends "1". A visible row sends "1" when the box is
			// checked and "2" when it is not.
			if(ll_driver.getVisibility() == View.GONE){
				identity = "1";
			}else{
				if(cb_driver.isChecked()){
					identity = "1";
				}else{
					identity = "2";
				}
			}
			serverDao.doJoinAct(a_id, leave_words, identity,
					new RequestCallBack<String>() {

						@Override
						public void start() {
							showDialogByProgressDialog("");
						}

						@Override
						public void finish(NetResponse<String> result) {
							cancelByProgressDialog();
							// On failure the progress dialog is closed but the screen stays open
							// and no message is shown here.
							if (result.netMsg.success == true) {
								showMessageByRoundToast("报名成功");
								setResult(RESULT_OK);
								D6_Join_Activity.this.finish();
							}
						}
					});
		}
	}
}
