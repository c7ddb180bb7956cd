// Stand-in for the Umeng social SDK's UMQQSsoHandler (com.umeng.socialize.sso).
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
	private final String appId;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(SHARE_MEDIA.QQ);
		this.appId = appId;
	}
}
