// Stand-in for the Umeng social SDK's BaseShareContent (com.umeng.socialize.media): the text, title, link and image shared to one platform.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent implements UMediaObject {
	private final SHARE_MEDIA mPlatform;
	private String shareContent;
	private String title;
	private String targetUrl;
	private UMediaObject media;

	protected BaseShareContent(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	public SHARE_MEDIA getTargetPlatform() {
		return mPlatform;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		media = image;
	}

	public void setShareMedia(UMediaObject media) {
		this.media = media;
	}
}
