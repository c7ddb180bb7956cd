// Stand-in for the Umeng social SDK's SHARE_MEDIA (com.umeng.socialize.bean): the share and sign-in platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ"), QZONE("QQ空间"), SINA("新浪微博"), TENCENT("腾讯微博");

	private final String mName;

	SHARE_MEDIA(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
