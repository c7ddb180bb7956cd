/*
 * Settings screen that routes every row tap, and every button in its visibility popup, through one
 * shared click listener. Some rows open other screens, some show confirmation dialogs, and the
 * popup choice is sent to the server. onCreate registers share platforms and share content on the
 * Umeng social service before binding views, and onActivityResult passes SSO results back to that
 * service. Cache clearing runs on a worker thread, which reports its start and end through a
 * main-thread Handler that shows and hides the progress dialog. Logout calls the server first;
 * only on success does it unregister push, clear stored profile data and return to the login
 * screen.
 */
package com.torvero.qk_pin.activity.f;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.cache.UserFileCache;
import com.rennevan.applib.http.Result;
import com.rennevan.applib.http.UIHandler;
import com.rennevan.applib.image.ImageCacheManager;
import com.rennevan.applib.util.NetUtil;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.utils.XmlUtils;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.a.LoginActivity;
import com.torvero.qk_pin.activity.a.ProtocolActivity;
import com.torvero.qk_pin.activity.chat.tools.JPushRegTools;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.utils.DataCleanManager;
import com.torvero.qk_pin.view.F3_PopupWindow;

import java.util.HashSet;
import java.util.Set;

public class F3_Activity extends BaseActivity {

	// 版本更新
	private LinearLayout ll_check_update;
	// 清楚缓存
	private LinearLayout ll_clear_cache;
	// 给我们反馈
	private LinearLayout ll_user_feedback;
	// 消息和电话
	private LinearLayout ll_msg_call;
	// 隐身浏览
	private LinearLayout ll_visible;
	/**
	 * Row that opens F6_Activity.
	 */
	private LinearLayout ll_modify;
	// 黑名单
	private LinearLayout ll_black;
	// 用户协议
	private LinearLayout ll_user_protocol;
	// 关于我们
	private LinearLayout ll_about;
	/**
	 * Asks for confirmation, then ends both the app session and the WeChat authorization.
	 */
	private Button btn_exit;
	/**
	 * Bottom popup built with the shared listener, so its buttons land in the same switch below.
	 * Its menu view and VIP button are read through the F3_PopupWindow class, not through this
	 * instance.
	 */
	private F3_PopupWindow f3_menuWindow;
	/**
	 * Set to "1", "2" or "3" by a popup button just before setHideMod sends it. It stays empty
	 * until a choice is made.
	 */
	private String hideMod = "";
	private TextView tv_visible_mode;
	/**
	 * Shared social service, used for share content, the share panel, SSO callbacks and OAuth
	 * removal.
	 */
	UMSocialService mController;
	private TextView tv_clear_cache;
	/**
	 * Kept as a field because logout(SHARE_MEDIA) needs it later. The moments handler is local
	 * only.
	 */
	private UMWXHandler wxHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f3);

		// initSharePlatforms and editShareContent both call the service, so it is set before them.
		// Platforms are registered before content is attached.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");

		initSharePlatforms();

		editShareContent();

		ll_check_update = (LinearLayout) findViewById(R.id.ll_check_update);
		ll_clear_cache = (LinearLayout) findViewById(R.id.ll_clear_cache);
		ll_user_feedback = (LinearLayout) findViewById(R.id.ll_user_feedback);
		tv_visible_mode = (TextView) findViewById(R.id.tv_visible_mode);
		tv_clear_cache = (TextView)findViewById(R.id.tv_clear_cache);
		ll_visible = (LinearLayout) findViewById(R.id.ll_visible);
		ll_msg_call = (LinearLayout) findViewById(R.id.ll_msg_call);
		ll_about = (LinearLayout) findViewById(R.id.ll_about);
		ll_modify = (LinearLayout) findViewById(R.id.ll_modify);
		ll_black = (LinearLayout) findViewById(R.id.ll_black);
		ll_user_protocol = (LinearLayout) findViewById(R.id.ll_user_protocol);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		// Maps the stored mode to its label: "1" is hidden, "2" is visible to everyone, "3" is
		// VIP-only. Any other value keeps the label from the layout.
		if("3".equals(UserInfoData.getCurrentUser().getHide_mod())){
			tv_visible_mode.setText("仅对至尊VIP用户可见");
		}else if("2".equals(UserInfoData.getCurrentUser().getHide_mod())){
			tv_visible_mode.setText("对所有人可见");
		}else if("1".equals(UserInfoData.getCurrentUser().getHide_mod())){
			tv_visible_mode.setText("隐身");
		}
		// The back button goes through the shared listener, which finishes with RESULT_CANCELED.
		// The right-hand text is hidden.
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText("设置");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView ll_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		ll_right.setVisibility(View.GONE);

		ll_msg_call.setOnClickListener(listener);
		ll_visible.setOnClickListener(listener);
		ll_about.setOnClickListener(listener);
		ll_modify.setOnClickListener(listener);
		ll_black.setOnClickListener(listener);
		ll_user_protocol.setOnClickListener(listener);
		ll_user_feedback.setOnClickListener(listener);
		ll_clear_cache.setOnClickListener(listener);
		btn_exit.setOnClickListener(listener);
		ll_check_update.setOnClickListener(listener);
		// The popup must exist before its static menu view gets the touch listener below.
		f3_menuWindow = new F3_PopupWindow(this, listener);
		F3_PopupWindow.mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Closes the popup when a tap is released above the panel. The y value is in the
				// menu view's coordinates. Example: with pop_layout's top at 800, a release at
				// y=300 dismisses it, and one at y=900 does not. Returning true consumes every
				// touch on the menu view.
				int height = F3_PopupWindow.mMenuView.findViewById(
						R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						f3_menuWindow.dismiss();
					}
				}
				return true;
			}
		});
		// Only users whose is_vip is "1" see the VIP-only option.
		if("1".equals(UserInfoData.getCurrentUser().getIs_vip())){
			F3_PopupWindow.btn_vip.setVisibility(View.VISIBLE);
		}else {
			F3_PopupWindow.btn_vip.setVisibility(View.GONE);
		}
	}

	private void initSharePlatforms() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");

		// Drops the TENCENT platform from the service config.
		mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);

		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// QQ and QZone handlers use the same appId/appKey pair.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId,
				appKey);
		qZoneSsoHandler.addToSocialSDK();

		String appID = "YOUR_WEIXIN_APP_ID";
		// 添加微信平台
		wxHandler = new UMWXHandler(this, appID);
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appID);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// Sina is set as the config's SSO handler rather than added with addToSocialSDK.
		// onActivityResult later finds it by request code.
		SinaSsoHandler sinaSsoHandler=new SinaSsoHandler();
		mController.getConfig().setSsoHandler(sinaSsoHandler);

	}

	private void editShareContent() {
		String ourl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.torvero.qk_pin.activity";
		String title = "约炮神马都OUT啦，快来约拼吧！";
		String content = "神马？拼车不要钱？！只要有颜值，不怕坐车不给钱！";
		// Each platform's content below uses the same title, text, app icon image and target link.
		// Each setShareMedia call registers the content for its own platform type.
		UMImage locImg = new UMImage(F3_Activity.this, R.drawable.icon);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(locImg);
		qqShareContent.setTargetUrl(ourl);
		mController.setShareMedia(qqShareContent);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTargetUrl(ourl);
		qzone.setTitle(title);
		qzone.setShareImage(locImg);
		mController.setShareMedia(qzone);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(ourl);
		weixinContent.setShareImage(locImg);
		mController.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		circleMedia.setTitle(title);
		circleMedia.setShareImage(locImg);
		circleMedia.setTargetUrl(ourl);
		mController.setShareMedia(circleMedia);

		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setShareContent(content);
		sinaShareContent.setTitle(title);
		sinaShareContent.setShareImage(locImg);
		sinaShareContent.setTargetUrl(ourl);
		mController.setShareMedia(sinaShareContent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 处理SSO授权回调 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * One listener serves the screen and the popup. Its Intent is reused across clicks: setClass
	 * replaces the target each time, and no extras are ever added.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.ll_msg_call:
				intent.setClass(F3_Activity.this, F4_Activity.class);
				startActivity(intent);
				break;
			case R.id.ll_visible:

				// Anchors the popup at the bottom centre of the root layout.
				f3_menuWindow.showAtLocation((View) findViewById(R.id.ll_layout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.ll_black:
				intent.setClass(F3_Activity.this, F5_Activity.class);
				startActivity(intent);
				break;
			case R.id.ll_modify:
				intent.setClass(F3_Activity.this, F6_Activity.class);
				startActivity(intent);
				break;
			case R.id.ll_user_protocol:
				intent.setClass(F3_Activity.this, ProtocolActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_about:
				intent.setClass(F3_Activity.this, F7_Activity.class);
				startActivity(intent);
				break;
			// The dialog cannot be cancelled by back or an outside tap. Each confirm starts a new
			// thread running cacheRunnable.
			case R.id.ll_clear_cache:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(F3_Activity.this)
						.setMessage("是否要清除缓存？").setTitle("提示").setCancelable(false)
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new Thread(cacheRunnable).start();
							}
						});
				builder1.create().show();
				break;
			// Same confirmation flow as the ll_clear_cache row.
			case R.id.tv_clear_cache:
				AlertDialog.Builder builder = new AlertDialog.Builder(F3_Activity.this)
						.setMessage("是否要清除缓存？").setTitle("提示").setCancelable(false)
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new Thread(cacheRunnable).start();
							}
						});
				builder.create().show();
				break;
			case R.id.ll_user_feedback:
				// Opens the share panel with the content built in editShareContent.
				mController.openShare(F3_Activity.this, false);
				break;
			case R.id.ll_check_update:
				// The listener is set before forceUpdate so the result reaches it. It shows a
				// toast only when no update exists.
				UpdateConfig.setDebug(true);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int i, UpdateResponse updateResponse) {
						if(!updateResponse.hasUpdate)
							showMessageByRoundToast("当前为最新版本");
					}
				});
				UmengUpdateAgent.forceUpdate(F3_Activity.this);
				break;
			case R.id.btn_exit:
				AlertDialog.Builder builder2 = new AlertDialog.Builder(F3_Activity.this)
						.setMessage("是否退出登录？").setTitle("提示").setCancelable(false)
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Both calls start asynchronously: first the app logout, then
								// removal of the WeChat authorization.
								logout();
								logout(SHARE_MEDIA.WEIXIN);
							}
						});
				builder2.create().show();
				break;
			// Closes the popup only if it is showing.
			case R.id.btn_dismiss:
				if (f3_menuWindow.isShowing())
					f3_menuWindow.dismiss();
				break;
			case R.id.btn_invisible:
				// The label changes before the request is sent. The stored user mode changes only
				// when setHideMod's request succeeds.
				hideMod = "1";
				tv_visible_mode.setText("隐身");
				f3_menuWindow.dismiss();
				setHideMod();
				break;
			case R.id.btn_visible:
				hideMod = "2";
				tv_visible_mode.setText("对所有人可见");
				f3_menuWindow.dismiss();
				setHideMod();
				break;
			case R.id.btn_vip:
				hideMod = "3";
				tv_visible_mode.setText("仅对至尊VIP用户可见");
				f3_menuWindow.dismiss();
				setHideMod();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Created during construction on the main thread, so messages sent from the worker are handled
	 * on the UI thread. what=0 shows the progress dialog; what=1 hides it and reports success.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				showDialogByProgressDialog("");
			}else if(msg.what == 1){
				cancelByProgressDialog();
				showMessageByRoundToast("清除成功");
			}
		}
	};
	private Runnable cacheRunnable = new Runnable() {
		@Override
		public void run() {
			// The clear steps run between the show and hide messages, in this order: image cache,
			// UserFileCache release then clear, then the app's files through DataCleanManager.
			handler.sendEmptyMessage(0);
			ImageCacheManager.getInstance().clear();
			UserFileCache.getInstance().releaseCache();
			UserFileCache.getInstance().clear();
			DataCleanManager.cleanFiles(F3_Activity.this);
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * 隐身浏览
	 */
	private void setHideMod() {
		// Sends the chosen mode. On success it stores the server's returned content as the user's
		// hide_mod, not the local hideMod. On failure it only closes the progress dialog.
		serverDao.setHideMod(hideMod,
				new RequestCallBack<String>() {

					@Override
					public void start() {

						showDialogByProgressDialog("");

					}

					@Override
					public void finish(NetResponse<String> result) {

						cancelByProgressDialog();
						if (result.netMsg.success) {
							UserInfoData.getCurrentUser()
									.setHide_mod(result.content);
							showMessageByRoundToast("设置成功");
						}

					}
				});
	}

	/**
	 * 删除微信授权
	 */
	private void logout(SHARE_MEDIA platform) {
		// Removes WeChat OAuth through the service. When that completes, it removes the
		// handler-side authorization for the given platform using the returned entity. Both status
		// values are ignored.
		mController.deleteOauth(F3_Activity.this,
				SHARE_MEDIA.WEIXIN, new SocializeListeners.SocializeClientListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {

						wxHandler.deleteAuthorization(entity, platform,
								new SocializeListeners.SocializeClientListener() {
									@Override
									public void onStart() {

									}

									@Override
									public void onComplete(int status,
											SocializeEntity entity) {
									}
								});
					}
				});
	}

	// 退出登录
	private void logout() {
		// With no network it shows a toast and returns before any request, so no user data is
		// cleared.
		if (!NetUtil.isAvailable(this)) {
			showMessageByRoundToast(getString(R.string.error_unnet));
			return;
		}
		// 调用退出登录的接口，然后清除用户信息

		UserInfoData.logout(new UIHandler<Object>() {

			@Override
			public void onError(int arg0, String content) {
				// Exceptions from closing the dialog or showing the toast are swallowed here, so
				// an error callback cannot crash the app.
				try {
					cancelByProgressDialog();
					showMessageByRoundToast(getString(R.string.error_net));
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(String msgCode, String content) {
				cancelByProgressDialog();
				// An empty code falls back to the generic failure string. Otherwise the code
				// itself is shown as the message.
				if (TextUtils.isEmpty(msgCode)) {
					showMessageByRoundToast(getString(R.string.error_do));
				} else {
					showMessageByRoundToast(msgCode);
				}
			}

			@Override
			public void onSuccess(Result<Object> rs, String content) {
				// Shows the server's message if it has one, otherwise a default success text.
				if (rs.getResultCode() == null
						|| TextUtils.isEmpty(rs.getResultCode().getMsg()))
					showMessageByRoundToast("退出成功");
				else
					showMessageByRoundToast(rs.getResultCode().getMsg());
				// The uid is read before clearUserInfo below, which clears the current user.
				String uid = UserInfoData.getCurrentUser().getUid()+"";
				JPushRegTools.getInstance(getApplicationContext()).unReg(uid);
				// An empty tag set replaces the device's JPush tags. The result is only logged.
				JPushInterface.setTags(F3_Activity.this,new HashSet<String>(), new TagAliasCallback() {
					@Override
					public void gotResult(int i, String s, Set<String> set) {
						Log.e("setTags",i+","+s+","+set);
					}
				});
				// Resets the chat user number and blanks the stored head number, name and head
				// image.
				ChatConst.sta_userNo = "";
				//清除缓存
				XmlUtils.saveToXml(getApplicationContext(), "my_head_no", "");
				XmlUtils.saveToXml(getApplicationContext(), "my_name", "");
				XmlUtils.saveToXml(getApplicationContext(), "my_head_img","");
				UserInfoData.clearUserInfo();
				// The login screen is started before the login preference is emptied and
				// MainApp.finishActivity runs.
				startActivity(new Intent(F3_Activity.this, LoginActivity.class));
				MainApp.savePref("user_login", "");
				MainApp.finishActivity();
			}

			@Override
			public void onDone(Result<Object> rs, int stausCode, String content) {
				// Closes the progress dialog, then shows the server's message or the generic
				// failure string.
				cancelByProgressDialog();
				if (rs.getResultCode() == null
						|| TextUtils.isEmpty(rs.getResultCode().getMsg()))
					showMessageByRoundToast(getString(R.string.error_do));
				else
					showMessageByRoundToast(rs.getResultCode().getMsg());
			}

			@Override
			public void onStart() {
				// Shows the progress dialog that the failure, done and JSON-error paths close.
				showDialogByProgressDialog("");
			}

			@Override
			public void onJsonError(String content) {
				cancelByProgressDialog();
				showMessageByRoundToast(getString(R.string.error_json));
			}

			@Override
			public void onFinish() {
				// do nothing
			}
		});
	}
}
