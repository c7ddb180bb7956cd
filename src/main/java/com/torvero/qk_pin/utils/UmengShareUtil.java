/*
 * Sets up a UMSocialService with the same text, icon image and link for WeChat friends, WeChat
 * Moments and QQ Zone, adds SSO handlers for Sina and Tencent Weibo, sets the panel's platforms
 * and then opens the share panel. The panel opens by binding a click listener to the given view
 * and firing it at once.
 */
package com.torvero.qk_pin.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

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
import com.torvero.qk_pin.activity.R;

/*
 *  友盟分享
 */
public class UmengShareUtil {
	public static void share(final Activity context, final String content,
			String imgUrl, int feed_id, View v) {

	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	// 设置默认分享内容
	String approperUrl="http://a.app.qq.com/o/simple.jsp?pkgname=com.torvero.qk_pin.activity";
	// Each share text is content followed directly by the download link with no separator, while
	// titles use content alone.
	mController.setShareContent(content+approperUrl);
	mController.setShareMedia(new UMImage(context, R.drawable.icon));

	String appID = "YOUR_WEIXIN_APP_ID";
	UMWXHandler wxHandler = new UMWXHandler(context, appID,"YOUR_WEIXIN_APP_SECRET");
	Log.e("share", "secretKey");
	wxHandler.addToSocialSDK();

	// 设置微信好友分享
	WeiXinShareContent weixinContent = new WeiXinShareContent();
	// 设置分享内容
	weixinContent.setShareContent(content+approperUrl);
	// 设置分享图片
	weixinContent.setShareImage(new UMImage(context, R.drawable.icon));
	// 设置分享title
	weixinContent.setTitle(content);
	// 设置点击分享内容的跳转链接
	weixinContent.setTargetUrl(approperUrl);
	mController.setShareMedia(weixinContent);

	// 设置朋友圈分享
	UMWXHandler wxCircleHandler = new UMWXHandler(context, appID,
			"YOUR_WEIXIN_APP_SECRET");
	// 设置为朋友圈
	wxCircleHandler.setToCircle(true);
	// Moments uses a second UMWXHandler with the same app ID, marked by setToCircle(true) before
	// it is added.
	wxCircleHandler.addToSocialSDK();
	CircleShareContent circleMedia = new CircleShareContent();
	// 设置朋友圈分享内容
	circleMedia.setShareContent(content+approperUrl);
	circleMedia.setTitle(content);
	circleMedia.setShareImage(new UMImage(context, R.drawable.icon));
	circleMedia.setTargetUrl(approperUrl);
	mController.setShareMedia(circleMedia);

	// QQ sso 配置
	QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(context,
			"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	qZoneSsoHandler.addToSocialSDK();
	QZoneShareContent qzone = new QZoneShareContent();
	// 设置qq空间分享内容
	qzone.setShareContent(content+approperUrl);
	qzone.setTargetUrl(approperUrl);
	qzone.setTitle(content);
	qzone.setShareMedia(new UMImage(context, R.drawable.icon));
	mController.setShareMedia(qzone);

	// 新浪微博sso分享
	mController.getConfig().setSsoHandler(new SinaSsoHandler());
	// 腾讯微博sso分享
	mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	// Sets the panel's platforms to QQ Zone, Sina Weibo, WeChat and WeChat Moments, in that order.
	mController.getConfig().setPlatforms(SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
	// The listener captures context and the controller, so later taps on v reopen the same panel.
	v.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mController.openShare(context, false);
		}
	});
	
	// performClick runs the listener just set, so the panel opens before share returns.
	v.performClick();
   }
}
