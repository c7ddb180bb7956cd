// Stand-in for the Umeng social SDK's SocializeConfig (com.umeng.socialize.bean): the platforms the share panel offers and the sign-in handlers by request code.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private static final SocializeConfig sConfig = new SocializeConfig();
	private final List<SHARE_MEDIA> mPlatforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
	private final SparseArray<UMSsoHandler> mHandlers = new SparseArray<UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return sConfig;
	}

	public synchronized void setPlatforms(SHARE_MEDIA... platforms) {
		mPlatforms.clear();
		mPlatforms.addAll(Arrays.asList(platforms));
	}

	public synchronized void removePlatform(SHARE_MEDIA... platforms) {
		mPlatforms.removeAll(Arrays.asList(platforms));
	}

	public synchronized List<SHARE_MEDIA> getPlatforms() {
		return new ArrayList<SHARE_MEDIA>(mPlatforms);
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		mHandlers.put(handler.getRequestCode(), handler);
	}

	/** The handler registered for this activity request code, or null. */
	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		return mHandlers.get(requestCode);
	}
}
