/*
 * Registers a new account by phone number. Tapping tv_code checks the phone number and network,
 * then asks UserInfoData.sendSMSForRegister for a code. A "succ" reply starts a 60-second
 * countdown that keeps that button disabled. The top bar's right text runs register(), which
 * checks the code, phone, password length and confirmation, then calls UserInfoData.register. A
 * success reply that carries a message stores flag, uid, phone and pwd in MainApp preferences and
 * opens A09_Activity with the uid. Each request shows a progress dialog in onStart, and each
 * outcome callback dismisses it.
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

import com.rennevan.applib.MainApp;
import com.rennevan.applib.http.Result;
import com.rennevan.applib.http.UIHandler;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.applib.util.ValidateUtil;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.data.UserInfoData;

import org.json.JSONObject;

/**
 * 注册
 * 
 */
public class RegistActivity extends BaseActivity {

	private EditText et_code, et_phone, et_pwd, et_repwd;
	/**
	 * Filled from the "uid" field of the register response's "info" object, then saved and passed
	 * on as an intent extra.
	 */
	private String uid = "";
	private TextView tv_protocol,tv_code;

	/**
	 * Binds the form fields and routes the top bar's back button, its right-hand register text,
	 * the protocol link and the code button through the shared listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);

		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
		tv_code = (TextView) findViewById(R.id.tv_code);

		et_code = (EditText) findViewById(R.id.et_code);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_repwd = (EditText) findViewById(R.id.et_repwd);


		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.register_title_bar));
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText(R.string.register_textview_right);
		tv_right.setOnClickListener(listener);

		tv_protocol.setOnClickListener(listener);
		tv_code.setOnClickListener(listener);
	}

	/**
	 * Cancelling stops the countdown from ticking and writing to tv_code after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Opens LoginActivity on top of this screen without finishing it.
	 */
	public void onLogin(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		// Reused only by the protocol case, which replaces it with a fresh intent each time.
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:// 返回
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.tv_right:// 注册
				register();
				break;
			case R.id.tv_code:// 获取验证码
				sendSMS();
				break;
			case R.id.tv_protocol:// 注册协议
				intent = new Intent(RegistActivity.this,
						ProtocolActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * 倒计时
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		// Integer division turns the remaining milliseconds into whole seconds, e.g. 45300 ms
		// shows "45秒后可重发"; disabling on every tick keeps the button unusable for the whole run.
		@Override
		public void onTick(long millisUntilFinished) {
			tv_code.setText(millisUntilFinished / 1000 + "秒后可重发");
			tv_code.setEnabled(false);
		}

		@Override
		public void onFinish() {
			// Re-enables the button and restores its label once the 60 seconds end.
			tv_code.setEnabled(true);
			tv_code.setText("获取验证码");
		}
	};

	/**
	 * 获取验证码
	 */
	private void sendSMS() {
		final String phone = et_phone.getText().toString().trim();
		// Checks run in order (empty, phone format, network), and the first failure shows a toast
		// and sends nothing.
		if (TextUtils.isEmpty(phone)) {
			showMessageByRoundToast("请输入手机号");
		} else if (!ValidateUtil.isPhone(phone)) {
			showMessageByRoundToast(getString(R.string.register_init_phone_error));
		} else {
			if (!NetUtil.isAvailable(this)) {
				showMessageByRoundToast(getString(R.string.error_unnet));
			} else {
				UserInfoData.sendSMSForRegister(phone,
						new UIHandler<Object>() {
							@Override
							public void onSuccess(Result<Object> rs, String content) {
								// Dismisses the dialog that onStart opened, whatever the JSON
								// says.
								cancelByProgressDialog();
								try {
									JSONObject jsonObject = new JSONObject(
											content);
									String result = jsonObject.optString("result");
									// Only the exact string "succ" starts the countdown; any other
									// value, including a missing field (empty string), counts as a
									// failed send.
									if (result.equals("succ")) {
										showMessageByRoundToast("发送成功");
										// While the countdown runs, tv_code is disabled, so a
										// second request cannot start until onFinish.
										timer.start();
									} else {
										showMessageByRoundToast("发送失败");
									}
								} catch (Exception e) {
								}
							}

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
								// Shows the server's message when the result code exists and its
								// message is non-empty; otherwise it falls back to the generic
								// error string.
								if (!(rs.getResultCode() == null || TextUtils.isEmpty(rs.getResultCode().getMsg()))) {
									showMessageByRoundToast(rs.getResultCode().getMsg());
								} else {
									showMessageByRoundToast(getString(R.string.error_do));
								}
							}

							@Override
							public void onFailure(String msg, String content) {
								cancelByProgressDialog();
								// An empty or null message falls back to the generic error text.
								if (!TextUtils.isEmpty(msg)) {
									showMessageByRoundToast(msg);
								} else {
									showMessageByRoundToast(getString(R.string.error_do));
								}
							}

						});
			}
		}
	}

	private void register() {
		String code = et_code.getText().toString().trim();
		String username = et_phone.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		String repwd = et_repwd.getText().toString().trim();
		// The first failing check shows a toast and stops. Lengths are taken after trimming, so
		// "abc12" (5 chars) is rejected and 6 to 16 chars pass. The confirmation is also trimmed
		// before it is compared.
		if (TextUtils.isEmpty(code)) {
			showMessageByRoundToast("验证码不能为空");
		} else if (TextUtils.isEmpty(username)) {
			showMessageByRoundToast("手机号不能为空");
		} else if (TextUtils.isEmpty(pwd)) {
			showMessageByRoundToast("密码不能为空");
		} else if (pwd.length() < 6 || pwd.length() > 16) {
			showMessageByRoundToast("密码格式不正确");

		} else {
			if (!pwd.equals(repwd)) {
				showMessageByRoundToast("两次密码不一致,请检查您的输入");
			} else {
				if (!NetUtil.isAvailable(this)) {
					showMessageByRoundToast(getString(R.string.error_unnet));
				} else {
					// The trimmed phone text is sent twice, as the first argument and as username,
					// so both always hold the same value.
					UserInfoData.register(et_phone.getText().toString()
							.trim(), code, username, pwd,
							new UIHandler<Object>() {

								@Override
								public void onSuccess(Result<Object> rs,
										String content) {
									cancelByProgressDialog();
									// Logs the raw response body at error level.
									Log.e("register", content);
									try {
										// Success needs a non-empty result-code message; that
										// message is shown before the preferences are written.
										if (rs.getResultCode() != null
												&& !TextUtils.isEmpty(rs
														.getResultCode()
														.getMsg())) {
											showMessageByRoundToast(rs
													.getResultCode().getMsg());
											// These preferences are written before the next screen
											// starts, so it can read uid, phone and pwd from
											// MainApp.
											MainApp.savePref("flag", "1");
											// If "info" is absent, optJSONObject yields null, the
											// optString call throws, and the catch below shows the
											// generic error instead of navigating.
											JSONObject jo = new JSONObject(
													content).optJSONObject("info");
											uid = jo.optString("uid");

											MainApp.savePref("uid", uid);
											MainApp.savePref("phone", et_phone
													.getText().toString()
													.trim());
											MainApp.savePref("pwd", et_pwd
													.getText().toString()
													.trim());
											// This screen stays on the back stack under
											// A09_Activity.
											Intent intent = new Intent(
													RegistActivity.this,
													A09_Activity.class);
											intent.putExtra("uid", uid);
											startActivity(intent);
										} else {
											showMessageByRoundToast(rs
													.getResultCode().getMsg());
										}
									} catch (Exception e) {
										showMessageByRoundToast(getString(R.string.error_do));
									}
								}

								@Override
								public void onStart() {

									// Opens the progress dialog with empty text, unlike the SMS
									// request.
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
								public void onError(int statusCode,
										String content) {
									cancelByProgressDialog();
									showMessageByRoundToast(getString(R.string.error_net));
								}

								@Override
								public void onDone(Result<Object> rs, int code,
										String content) {
									// Uses the same message rule as the SMS request: the server
									// text when present, else the generic error.
									cancelByProgressDialog();

									if (!(rs.getResultCode() == null || TextUtils
											.isEmpty(rs.getResultCode().getMsg()))) {
										showMessageByRoundToast(rs
												.getResultCode().getMsg());
									} else {
										showMessageByRoundToast(getString(R.string.error_do));
									}
								}

								@Override
								public void onFailure(String msg, String content) {
									// Dismisses the dialog before showing msg, or the generic
									// error when msg is empty.
									cancelByProgressDialog();

									if (!TextUtils.isEmpty(msg)) {
										showMessageByRoundToast(msg);
									} else {
										showMessageByRoundToast(getString(R.string.error_do));
									}
								}

							});

				}
			}
		}
	}
}
