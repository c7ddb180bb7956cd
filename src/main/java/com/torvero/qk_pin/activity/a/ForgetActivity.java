/*
 * Resets a password in two steps that share the phone field. sendSMS checks the phone number and
 * network, then asks UserInfoData for a verification code. Only a server reply whose "result"
 * field is "succ" starts the 60-second timer that locks the code button. findPwd then checks the
 * code, phone and the matching password pair, and submits them through UserInfoData.findPwd. If
 * that call succeeds with a result code, the screen opens LoginActivity. Both requests use the
 * same dialog-and-toast handling for start, network, JSON and server-message outcomes.
 */
package com.torvero.qk_pin.activity.a;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rennevan.applib.http.Result;
import com.rennevan.applib.http.UIHandler;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.applib.util.ValidateUtil;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.data.UserInfoData;

import org.json.JSONObject;

public class ForgetActivity extends BaseActivity {
	/**
	 * Serves as both the request button and the countdown label; the timer disables it while a
	 * code request is cooling down.
	 */
	private TextView tv_code;
	private EditText et_code;
	private EditText et_phone;
	private EditText et_pwd;
	private EditText et_repwd;
	/**
	 * Handles the top bar's back button and the code button. The back button returns
	 * RESULT_CANCELED so a caller that started this screen for a result can tell no reset
	 * happened.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.tv_right:
				Intent intent = new Intent(ForgetActivity.this, A09_Activity.class);
				startActivity(intent);
				break;
			case R.id.tv_code:
				sendSMS();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		
		this.tv_code = (TextView) findViewById(R.id.tv_code);
		this.et_code = (EditText) findViewById(R.id.et_code);
		this.et_phone = (EditText) findViewById(R.id.et_phone);
		this.et_pwd = (EditText) findViewById(R.id.et_pwd);
		this.et_repwd = (EditText) findViewById(R.id.et_repwd);
		
		final ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.forget_title));
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		// The right-hand top bar item is hidden on this screen, so only the back button on the top
		// bar stays usable.
		tv_right.setVisibility(View.GONE);
		
		tv_code.setOnClickListener(listener);
		
	}
	
	/**
	 * Nothing in this class calls this method; its (View) signature is the form a layout onClick
	 * attribute requires.
	 */
	public void onModify(View view) {
		findPwd();
	}
	
	public void onLogin(View view) {
		Intent intent = new Intent(ForgetActivity.this, LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Checks run in order: empty input, phone format, then network. The first one that fails shows
	 * a toast and returns before any request is sent.
	 */
	private void sendSMS() {
		String phone = this.et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showMessageByRoundToast("请输入手机号");
			return;
		}
		if (!ValidateUtil.isPhone(phone)) {
			showMessageByRoundToast(getString(R.string.register_init_phone_error));
			return;
		}
		if (!NetUtil.isAvailable(this)) {
			showMessageByRoundToast(getString(R.string.error_unnet));
			return;
		}
		
		UserInfoData.sendSMSForFindPwd(phone, new UIHandler<Object>() {

			@Override
			public void onStart() {
				showDialogByProgressDialog(getString(R.string.loading_send));
			}

			@Override
			public void onJsonError(String content) {
				cancelByProgressDialog();
				showMessageByRoundToast(getString(R.string.error_json));
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onError(int statusCode, String content) {
				cancelByProgressDialog();
				showMessageByRoundToast(getString(R.string.error_net));
			}

			@Override
			public void onDone(Result<Object> rs, int code, String content) {
				cancelByProgressDialog();
				// Shows the server's own message when one is present; a missing result code or an
				// empty message falls back to the generic error text.
				if (rs.getResultCode()!=null && !TextUtils.isEmpty(rs.getResultCode().getMsg())) {
					showMessageByRoundToast(rs.getResultCode().getMsg());
				} else {
					showMessageByRoundToast(getString(R.string.error_do));
				}
			}

			@Override
			public void onSuccess(Result<Object> rs, String content) {
				cancelByProgressDialog();
				Log.e("forget", content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// optString yields "" for a missing field, so a reply without "result" takes
					// the failure branch.
					String result = jsonObject.optString("result");
					if (result.equals("succ")) {
						showMessageByRoundToast("发送成功");
						// The countdown starts only after a confirmed send, so a failed request
						// leaves the button available for an immediate retry.
						timer.start();
					} else {
						showMessageByRoundToast("发送失败");
					}
				} catch (Exception e) {
					
				}
			}

			@Override
			public void onFailure(String msg, String content) {
				cancelByProgressDialog();
				if (!TextUtils.isEmpty(msg)) {
					showMessageByRoundToast(msg);
				} else {
					showMessageByRoundToast(getString(R.string.error_do));
				}
			}
		});
	}
	
	/**
	 * Unlike sendSMS, the phone is only checked for emptiness here, not for format. Validation
	 * order is code, phone, password, match, then network.
	 */
	private void findPwd() {
		String code = this.et_code.getText().toString().trim();
		String username = this.et_phone.getText().toString().trim();
		String pwd = this.et_pwd.getText().toString().trim();
		String repwd = this.et_repwd.getText().toString().trim();
		
		if (TextUtils.isEmpty(code)) {
			showMessageByRoundToast("验证码不能为空");
			return;
		}
		if (TextUtils.isEmpty(username)) {
			showMessageByRoundToast("手机号不能为空");
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			showMessageByRoundToast("密码不能为空");
			return;
		}
		// Both passwords are trimmed before the comparison. A filled password with an empty
		// confirmation therefore fails here, as does "abc " against "abc".
		if (!pwd.equals(repwd)) {
			showMessageByRoundToast("两次密码不一致,请检查您的输入");
			return;
		}
		if (!NetUtil.isAvailable(ForgetActivity.this)) {
			showMessageByRoundToast(getString(R.string.error_unnet));
			return;
		}
		// The trimmed phone is sent twice, once as the phone argument and once as the username
		// argument.
		UserInfoData.findPwd(this.et_phone.getText().toString().trim(), code, username, pwd, repwd, 
				new UIHandler<Object>() {

			@Override
			public void onStart() {
				showDialogByProgressDialog("");
			}

			@Override
			public void onJsonError(String content) {
				cancelByProgressDialog();
				showMessageByRoundToast(getString(R.string.error_json));
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onError(int statusCode, String content) {
				cancelByProgressDialog();
				showMessageByRoundToast(getString(R.string.error_net));
			}

			@Override
			public void onDone(Result<Object> rs, int code, String content) {
				cancelByProgressDialog();
				if (rs.getResultCode()!=null && !TextUtils.isEmpty(rs.getResultCode().getMsg())) {
					showMessageByRoundToast(rs.getResultCode().getMsg());
				} else {
					showMessageByRoundToast(getString(R.string.error_do));
				}
			}

			@Override
			public void onSuccess(Result<Object> rs, String content) {
				cancelByProgressDialog();
				// Any non-null result code counts as success here, whatever its message says.
				if (rs.getResultCode()!=null) {
					showMessageByRoundToast("修改成功");
					Intent intent = new Intent(ForgetActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					showMessageByRoundToast(getString(R.string.error_do));
				}
				
			}

			@Override
			public void onFailure(String msg, String content) {
				cancelByProgressDialog();
				if (!TextUtils.isEmpty(msg)) {
					showMessageByRoundToast(msg);
				} else {
					showMessageByRoundToast(getString(R.string.error_do));
				}
			}
		});
	}
	
	/**
	 * Runs for 60000 ms with a tick every 1000 ms.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time, so 45200 ms left shows 45.
			tv_code.setText(millisUntilFinished / 1000 + "秒后可重发");
			tv_code.setEnabled(false);
		}
		
		@Override
		public void onFinish() {
			tv_code.setEnabled(true);
			tv_code.setText("获取验证码");
		}
	};
	
	@Override
	protected void onDestroy() {
		// Cancelling here stops the timer from touching the code button after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}
}
