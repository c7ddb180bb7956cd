/*
 * Common parent for the app's screens. Each instance registers with MainApp in onCreate and
 * removes itself in onDestroy, builds the two data access objects, and adds the WeChat share
 * platforms. While in the foreground it listens for the login-timeout broadcast and shows a
 * blocking dialog that, unless a subclass hook says otherwise, clears the stored user and opens
 * the login screen. It keeps one reusable confirm dialog, round toast and progress dialog, each
 * created on first use. Analytics and push are paused and resumed along with the activity.
 */
package com.torvero.qk_pin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.ixnezo.dao.LocalDao;
import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.common.Common;
import com.rennevan.applib.view.RoundProgressDialog;
import com.rennevan.applib.view.RoundToast;
import com.torvero.qk_pin.activity.a.LoginActivity;
import com.torvero.qk_pin.data.UserInfoData;

public class BaseActivity extends FragmentActivity {

	protected String TAG;
	protected LocalDao localDao;
	protected ServerDao serverDao;
	protected UMSocialService mController;
	/**
	 * Static, so it is overwritten in every BaseActivity's onCreate and refers to the handler of
	 * the most recently created screen.
	 */
	public static UMWXHandler wxHandler;
	// Dialog
	public RoundToast mRoundToast;
	public RoundProgressDialog mRoundProgressDialog;
	public AlertDialog mConfirmDialog;
	
	private CommonRecevier mCommonRecevier;
	private IntentFilter mIntentFilter;
	private Activity mContext;

	public BaseActivity() {
		super();
		// Set to the runtime class's full name, so each subclass gets its own name, not
		// BaseActivity's.
		TAG = this.getClass().getName();
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	public BaseActivity(Activity mContext) {
		super();
		this.mContext = mContext;
		TAG = this.getClass().getName();
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCommonRecevier = new CommonRecevier();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("action_broadcast_common_msg_login_time");
		
		MainApp.addActivity(this);

		serverDao = new ServerDaoImpl(this);
		localDao = new LocalDao(this);
		
		addWXPlatform();
	}

	private void addWXPlatform() {
		// 微信 appid appsecret
		String appId = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		// 添加微信平台
		wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		
		unregisterReceiver(mCommonRecevier);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		
		// Registered here and unregistered in onPause, so only the resumed screen receives the
		// broadcast, and a timeout raises one dialog rather than one per open screen.
		registerReceiver(mCommonRecevier, mIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRoundToast != null)
			mRoundToast.cancel();
		MainApp.removeActivity(this);
	}

	public void showConfirmDialog(String message,
			final DialogInterface.OnClickListener positive_listener,
			final DialogInterface.OnClickListener negative_listener,
			boolean cancelable,
			DialogInterface.OnCancelListener cancel_listener) {
		// The dialog is built only on the first call and reused afterwards, so a later call's
		// message, listeners and cancelable flag are ignored and the first call's values stay. A
		// button is added only when its listener is non-null.
		if (mConfirmDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			if (positive_listener != null)
				builder.setPositiveButton(getString(R.string.dialog_ok),
						positive_listener);
			if (negative_listener != null)
				builder.setNegativeButton(getString(R.string.dialog_cancel),
						negative_listener);
			builder.setCancelable(cancelable);
			if (cancelable && cancel_listener != null)
				builder.setOnCancelListener(cancel_listener);

			mConfirmDialog = builder.create();
			if (cancelable)
				mConfirmDialog.setCanceledOnTouchOutside(cancelable);
		}

		if (!mConfirmDialog.isShowing())
			mConfirmDialog.show();
	}

	/**
	 * 显示带消息的信息
	 * 
	 * @param message
	 */
	public void showMessageByRoundToast(String message) {
		mRoundToast = Common.ShowMessageByRoundToast(this, mRoundToast,
				message);
	}

	public void showDialogByProgressDialog(String msg) {
		// The first call creates the dialog as cancelable; later calls only swap the message, so a
		// cancel listener passed to the two-argument form takes effect only if that form created
		// the dialog.
		if (mRoundProgressDialog == null) {
			mRoundProgressDialog = RoundProgressDialog.getInstance(this, msg,
					true, null);
		} else {
			mRoundProgressDialog.setMessage(msg);
		}
		if (!mRoundProgressDialog.isShowing())
			mRoundProgressDialog.show();
	}

	public void showDialogByProgressDialog(String msg, DialogInterface.OnCancelListener listener) {
		if (mRoundProgressDialog == null) {
			mRoundProgressDialog = RoundProgressDialog.getInstance(this, msg,
					true, listener);
		} else {
			mRoundProgressDialog.setMessage(msg);
		}
		if (!mRoundProgressDialog.isShowing())
			mRoundProgressDialog.show();
	}

	/**
	 * cancel also fires the dialog's cancel listener, while dismiss only closes it; both do
	 * nothing when no dialog is showing.
	 */
	public void cancelByProgressDialog() {
		if (mRoundProgressDialog != null && mRoundProgressDialog.isShowing())
			mRoundProgressDialog.cancel();
	}

	public void dismissByProgressDialog() {
		if (mRoundProgressDialog != null && mRoundProgressDialog.isShowing())
			mRoundProgressDialog.dismiss();
	}
	
	/**
	 * @see 公用广播接收者
	 * 
	 */
	public class CommonRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// For a login timeout, a running progress dialog is cancelled first so it does not sit
			// over the timeout dialog, which is not cancelable and closes only through its button.
			if (action.equals("action_broadcast_common_msg_login_time")) {
				String msg = intent.getStringExtra("msg");
				
				cancelByProgressDialog();

				new AlertDialog.Builder(BaseActivity.this)
						.setTitle(getString(R.string.dialog_login_timeout_title))
						.setMessage(msg).setCancelable(false)
						.setPositiveButton(getString(R.string.dialog_login_timeout_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								// If the hook returns true, stored user info is cleared before
								// LoginActivity is started with CLEAR_TOP and isMainActivity
								// false, and then this screen finishes; on false the dialog just
								// closes.
								if (commonRecevierMsgByLoginTimeOut()){
									UserInfoData.clearUserInfo();
									startActivity(new Intent(BaseActivity.this, LoginActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("isMainActivity", false));
									finish();
								}
							}
						}).create().show();
			} else {
				// Any other action is handed to the subclass hook.
				commonRecevierMsg(action);
			}
		}
	}
	
	/**
	 * 处理接收广播action信息
	 * 
	 * @param action
	 */
	public void commonRecevierMsg(String action) { }
	
	/**
	 * 处理接收广播action之登录超时信息<br/>
	 * 返回true ==直接转登录页<br/>
	 * 返回flase ==自行处理，默认返回true<br/>
	 * 
	 * @return
	 */
	public boolean commonRecevierMsgByLoginTimeOut() { 
		return true; 
		}
}
