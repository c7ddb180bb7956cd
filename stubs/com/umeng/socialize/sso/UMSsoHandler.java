// Stand-in for the Umeng social SDK's UMSsoHandler (com.umeng.socialize.sso): a platform's sign-in handler, known to the config by its request code.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	private static final int REQUEST_CODE_BASE = 5650;
	private SHARE_MEDIA mPlatform;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	protected void setPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	public int getRequestCode() {
		return REQUEST_CODE_BASE + mPlatform.ordinal();
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/** The stand-in opens no sign-in screen, so a result that reaches here belongs to none of its requests. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.d("UMSsoHandler", mPlatform + ": no sign-in pending for request " + requestCode + ", result " + resultCode);
	}
}
