/*
 * Shows a share dialog as soon as it is constructed, publishes its six target buttons in static
 * fields, and configures the Umeng social service with per-platform share content. These platforms
 * are WeChat friends and Moments, QZone, Sina and Tencent Weibo. Callers attach click handlers
 * through the setter methods. Each setter reaches the buttons of the most recently constructed
 * dialog, because every new instance overwrites the shared fields. Dismissal clears the fields
 * only while they still belong to that same dialog.
 */
package com.torvero.qk_pin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareDialog {
	private AlertDialog alertDialog;
	private Window window;
	/**
	 * These are static, so they are shared by every instance and point at the views of the last
	 * dialog constructed.
	 */
	public static LinearLayout ll_wx;
	public static LinearLayout ll_circle;
	public static LinearLayout ll_sina;
	public static LinearLayout ll_qzone;
	public static LinearLayout ll_group;
	public static LinearLayout ll_person;
	private Context context;
	public ShareDialog(Context context,String text){
		this.context = context;
		final UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		// The dialog is shown first, and its window's content is then replaced with the custom
		// share layout.
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.show();
		window = alertDialog.getWindow();
		window.setContentView(R.layout.layout_share_dialog);
		ll_wx = (LinearLayout) window.findViewById(R.id.ll_wx);
		ll_circle = (LinearLayout) window.findViewById(R.id.ll_circle);
		ll_qzone = (LinearLayout) window.findViewById(R.id.ll_qzone);
		ll_sina = (LinearLayout) window.findViewById(R.id.ll_sina);
		ll_person = (LinearLayout) window.findViewById(R.id.ll_person);
		ll_group = (LinearLayout) window.findViewById(R.id.ll_group);
		// Example: dialog A is shown, then dialog B overwrites the fields. When A is dismissed,
		// ll_wx is no longer A's view, so B's buttons are left untouched.
		final LinearLayout shownWx = ll_wx;
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (ll_wx == shownWx) {
					ll_wx = null;
					ll_circle = null;
					ll_qzone = null;
					ll_sina = null;
					ll_person = null;
					ll_group = null;
				}
			}
		});
		
		String url_ready = "http://a.app.qq.com/o/simple.jsp?pkgname=com.torvero.qk_pin.activity";
		String title =  "约炮神马都OUT啦，快来约拼吧！";
		String content = "神马？拼车不要钱？！只要有颜值，不怕坐车不给钱！";
		// Default text is the title followed by the download link. Each platform object below
		// carries its own text, title, image and link.
		mController.setShareContent(title+url_ready);
		UMImage urlImage = null;
		urlImage = new UMImage(context, R.drawable.icon);
		mController.setShareMedia(urlImage);
		String appID = "YOUR_WEIXIN_APP_ID";
		UMWXHandler wxHandler = new UMWXHandler(context, appID);
		Log.e("share", "secretKey");
		wxHandler.addToSocialSDK();
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent
				.setShareContent(content);
		weixinContent.setShareImage(new UMImage(context, R.drawable.icon));
		// 设置title
		weixinContent.setTitle(title);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(url_ready);
		mController.setShareMedia(weixinContent);

		// Moments uses a second handler with the same app id, marked by setToCircle(true).
		final UMWXHandler wxCircleHandler = new UMWXHandler(context,
				appID);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia
				.setShareContent(content);
		// 设置朋友圈title
		circleMedia.setTitle(title);
		circleMedia.setShareImage(new UMImage(context, R.drawable.icon));
		circleMedia.setTargetUrl(url_ready);
		mController.setShareMedia(circleMedia);

		String qqZoneID = "YOUR_QZONE_APP_ID";
		String qqZoneKey = "YOUR_QZONE_APP_KEY";
		// The cast requires the context passed to the constructor to be an Activity, or a
		// ClassCastException is thrown.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context,
				qqZoneID, qqZoneKey);
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();

		qzone.setShareContent(content);
		qzone.setTargetUrl(url_ready);
		qzone.setTitle(title);
		qzone.setShareMedia(new UMImage(context, R.drawable.icon));
		
		mController.setShareMedia(qzone);
		mController.getConfig().setSsoHandler(new SinaSsoHandler()); // 打开新浪
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler()); // 打开腾讯微博
		// Only these four platforms are listed, in this order.
		mController.getConfig().setPlatforms(SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);

	}
	/**
	 * Each setter calls a method on its static field. After this dialog is dismissed the field is
	 * null and the call throws NullPointerException, unless another dialog has been constructed
	 * since.
	 */
	public void  wxShare(View.OnClickListener listener){
		ll_wx.setOnClickListener(listener);
	}
	public void  circleShare(View.OnClickListener listener){
		ll_circle.setOnClickListener(listener);
	}
	public void  qzoneClick(View.OnClickListener listener){
		ll_qzone.setOnClickListener(listener);
	}
	public void  sinaClick(View.OnClickListener listener){
		ll_sina.setOnClickListener(listener);
	}
	public void  personClick(View.OnClickListener listener){
		ll_person.setOnClickListener(listener);
	}
	public void  groupClick(View.OnClickListener listener){
		ll_group.setOnClickListener(listener);
	}
	
	/**
	 * This only dismisses a showing dialog and ignores any exception. A successful dismissal
	 * triggers the listener that clears the static fields.
	 */
	public void dismiss() {
		try {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		} catch (Exception e) {
			
		}
	}
}
