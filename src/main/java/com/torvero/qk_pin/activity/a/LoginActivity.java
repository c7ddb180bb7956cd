/*
 * Signs a user in either by phone and password or by WeChat authorization, and routes the outcome.
 * The phone route calls UserInfoData.login. The WeChat route runs OAuth verification, reads the
 * platform profile, then calls serverDao.loginOther with the openid, nickname and avatar. On a
 * full login, both routes store the user id, name and avatar via XmlUtils, register push for that
 * id, open MainActivity and finish. When the server reports the "未填写基本信息" (basic info not filled
 * in) message, the screen stores what it has and opens A09_Activity instead, leaving this screen
 * on the back stack. onActivityResult passes results to the SSO handler so the authorization flow
 * can complete.
 */
package com.torvero.qk_pin.activity.a;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.http.Result;
import com.rennevan.applib.http.UIHandler;
import com.rennevan.applib.util.NetUtil;
import com.torvero.ichat.utils.XmlUtils;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.MainActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.chat.tools.JPushRegTools;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.UserInfo;

import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText et_phone;
	private EditText et_pwd;
	private ImageView iv_wx_chat;
	private String flag = "1"; // 手机登录 1 微信登录 2
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the back button and the WeChat icon use this listener; the phone login,
			// register and forget actions come through the public (View) methods below.
			if (v.getId() == R.id.btn_left) {
				finish();
			} else if (v.getId() == R.id.iv_wx_chat) {
				loginWX(SHARE_MEDIA.WEIXIN);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		this.et_phone = (EditText) findViewById(R.id.et_phone);
		this.et_pwd = (EditText) findViewById(R.id.et_pwd);
		this.iv_wx_chat = (ImageView) findViewById(R.id.iv_wx_chat);

		// Prefills the phone number saved by a previous successful phone login, but only when one
		// is stored.
		if (!TextUtils.isEmpty(MainApp.getPref("login_phone", ""))) {
			this.et_phone.setText(MainApp.getPref("login_phone", ""));
		}

		final ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.login_title));
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		il_topbar.findViewById(R.id.tv_right).setVisibility(View.GONE);

		this.iv_wx_chat.setOnClickListener(listener);
	}

	private void loginWX(SHARE_MEDIA platform) {
		// The route is saved before authorization begins, so a cancelled or failed attempt still
		// leaves "login" set to "2".
		flag = "2";
		MainApp.savePref("login", flag);
		mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				Log.e("userInfo", "userinfo:");
				// A missing or empty uid in the authorization bundle is treated as failure, and no
				// profile request is made.
				String uid = value.getString("uid");
				if (!TextUtils.isEmpty(uid)) {
					getUserInfo(platform);
				} else {
					Toast.makeText(LoginActivity.this, "授权失败...", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void getUserInfo(SHARE_MEDIA platform) {
		mController.getPlatformInfo(this, platform, new SocializeListeners.UMDataListener() {

			@Override
			public void onStart() {

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(int status, Map<String, Object> info) {

				// A null profile map ends the flow silently. When the map is present, each of the
				// three keys must be in it, because toString is called on every value.
				if (info != null) {
					final String userName = info.get("nickname").toString();
					final String icon = info.get("headimgurl").toString();
					final String uid = info.get("openid").toString();
					// The WeChat openid is sent to the server as the uid, with the nickname and
					// avatar URL.
					serverDao.loginOther(uid, userName, icon, new RequestCallBack<UserInfo>() {

						@Override
						public void start() {
							try {
								showDialogByProgressDialog("");
								// Disabling the icon keeps a second WeChat login from starting
								// while this one is in flight; finish re-enables it in every
								// outcome.
								iv_wx_chat.setEnabled(false);
							} catch (Exception e) {
								
							}
						}

						@Override
						public void finish(NetResponse<UserInfo> result) {
							cancelByProgressDialog();
							iv_wx_chat.setEnabled(true);
							if (result.netMsg.success) {
								// The "未填写基本信息" message is checked in both the success and the
								// failure branches, and both open the profile-completion screen
								// the same way.
								if (result.desc.equals("未填写基本信息")) {
									showMessageByRoundToast(result.desc + ",请完善资料");
									MainApp.savePref("flag", "2");
									MainApp.savePref("uid", result.content.getUid() + "");
									// On the WeChat route, the password and phone are read from
									// the text fields as they stand, which may be empty.
									MainApp.savePref("pwd", et_pwd.getText().toString().trim());
									MainApp.savePref("phone", et_phone.getText().toString().trim());
									Intent intent = new Intent(LoginActivity.this, A09_Activity.class);
									intent.putExtra("uid", result.content.getUid()+"");
									intent.putExtra("nickname", userName);
									intent.putExtra("icon", icon);
									startActivity(intent);
								} else {
									showMessageByRoundToast(result.desc);
									// Stores the user id, name and avatar in the keys that the
									// phone route also fills, so later screens read one set of
									// keys whichever route was used.
									XmlUtils.saveToXml(getApplicationContext(), "my_head_no", result.content.getUid() + "");
									XmlUtils.saveToXml(getApplicationContext(), "my_name", result.content.getUname());
									XmlUtils.saveToXml(getApplicationContext(), "my_head_img",
											result.content.getAvatar_small());
									// 注册推送
									JPushRegTools.getInstance(LoginActivity.this).regPush(result.content.getUid() + "", null);
									Intent intent = new Intent(LoginActivity.this, MainActivity.class);
									startActivity(intent);
									LoginActivity.this.finish();
								}
							} else {
								if (result.desc.equals("未填写基本信息")) {
									showMessageByRoundToast(result.desc + ",请完善资料");
									try {
										MainApp.savePref("flag", "2");
										MainApp.savePref("uid", result.content.getUid() + "");
										MainApp.savePref("pwd", et_pwd.getText().toString().trim());
										MainApp.savePref("phone", et_phone.getText().toString().trim());
										Intent intent = new Intent(LoginActivity.this, A09_Activity.class);
										intent.putExtra("uid", result.content.getUid()+"");
										intent.putExtra("nickname", userName);
										intent.putExtra("icon", icon);
										startActivity(intent);
									} catch (Exception e) {
										
									}
								} else {
									showMessageByRoundToast("登录失败");
								}
							}
						}
					});
				}
			}

		});

	}

	/**
	 * The route flag is saved before input validation, so even a rejected empty input records the
	 * phone route.
	 */
	private void login() {
		flag = "1";
		MainApp.savePref("login", flag);
		String phone = this.et_phone.getText().toString().trim();
		String pwd = this.et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showMessageByRoundToast(getString(R.string.login_phone_empty));
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			showMessageByRoundToast(getString(R.string.login_pwd_empty));
			return;
		}
		if (!NetUtil.isAvailable(this)) {
			showMessageByRoundToast(getString(R.string.error_unnet));
			return;
		}

		UserInfoData.login(phone, pwd, new UIHandler<UserInfo>() {

			@Override
			public void onStart() {
				// Any dialog still showing is closed first, so only one progress dialog is on
				// screen at a time.
				cancelByProgressDialog();
				showDialogByProgressDialog("");
			}

			@Override
			public void onJsonError(String content) {
				cancelByProgressDialog();
				showMessageByRoundToast(getString(R.string.error_json));
			}

			@Override
			public void onFinish() {
				cancelByProgressDialog();
			}

			@Override
			public void onError(int statusCode, String content) {
				cancelByProgressDialog();
				showMessageByRoundToast(getString(R.string.error_net));
			}

			@Override
			public void onDone(Result<UserInfo> rs, int code, String content) {
				cancelByProgressDialog();
				if (rs.getResultCode() != null && !TextUtils.isEmpty(rs.getResultCode().getMsg())) {
					showMessageByRoundToast(rs.getResultCode().getMsg());
				} else {
					showMessageByRoundToast(getString(R.string.error_do));
				}
			}

			@Override
			public void onSuccess(Result<UserInfo> rs, String content) {
				cancelByProgressDialog();
				// Three cases are handled. A non-empty message other than "未填写基本信息" means a full
				// login. That exact message means the profile must be completed. A null result
				// code or an empty message only closes the dialog.
				if (rs.getResultCode() != null && !TextUtils.isEmpty(rs.getResultCode().getMsg())
						&& !"未填写基本信息".equals(rs.getResultCode().getMsg())) {
					// The phone is saved under "login_phone" only on a full login; onCreate reads
					// it to prefill the field.
					MainApp.savePref("login_phone", et_phone.getText().toString().trim());
					showMessageByRoundToast(rs.getResultCode().getMsg());
					XmlUtils.saveToXml(getApplicationContext(), "my_head_no", rs.getData().getUid() + "");
					XmlUtils.saveToXml(getApplicationContext(), "my_name", rs.getData().getUname());
					XmlUtils.saveToXml(getApplicationContext(), "my_head_img", rs.getData().getAvatar_small());
					// 注册推送
					JPushRegTools.getInstance(LoginActivity.this).regPush(rs.getData().getUid() + "", null);
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				} else if (rs.getResultCode() != null && "未填写基本信息".equals(rs.getResultCode().getMsg())) {
					showMessageByRoundToast(rs.getResultCode().getMsg() + ",请完善资料");
					MainApp.savePref("flag", "1");
					try {
						// The uid is read from the raw reply's "info" object. If "info" is
						// missing, optJSONObject returns null and the resulting exception skips
						// navigation.
						JSONObject jsonObject = new JSONObject(content);
						JSONObject infoObject = jsonObject.optJSONObject("info");
						String uid = infoObject.optString("uid");
						MainApp.savePref("uid", uid );
						MainApp.savePref("pwd", et_pwd.getText().toString().trim());
						MainApp.savePref("phone", et_phone.getText().toString().trim());
						Intent intent = new Intent(LoginActivity.this, A09_Activity.class);
						intent.putExtra("uid", uid);
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onFailure(String msg, String content) {
				cancelByProgressDialog();
				if (!TextUtils.isEmpty(msg)) {
					// The same marker can arrive as a failure message. In that case only the flag
					// and the uid extra are passed on; uid, password and phone are not written to
					// prefs as they are on the success path.
					if (msg.equals("未填写基本信息")) {
						MainApp.savePref("flag", "1");
						showMessageByRoundToast(msg + ",请完善资料");
						try {
							JSONObject jsonObject = new JSONObject(content);
							JSONObject infoObject = jsonObject.optJSONObject("info");
							String uid = infoObject.optString("uid");
							Intent intent = new Intent(LoginActivity.this, A09_Activity.class);
							intent.putExtra("uid", uid);
							startActivity(intent);
						} catch (Exception e) {
						}
					} else {
						showMessageByRoundToast(msg);
					}
				} else {
					showMessageByRoundToast(getString(R.string.error_do));
				}
			}
		});
	}

	public void onLogin(View view) {
		login();
	}

	/**
	 * The new screen is opened without finishing this one, so back returns to the login form;
	 * onForget does the same.
	 */
	public void onRegist(View view) {
		Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
		startActivity(intent);
	}

	public void onForget(View view) {
		Intent intent = new Intent(LoginActivity.this, ForgetActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO handler is looked up using resultCode, and the result is forwarded only when a
		// handler exists for it.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(resultCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
