// Stand-in for the Umeng social SDK's UMSocialService (com.umeng.socialize.controller): sharing completes with status 200, the share panel is a plain list dialog, and sign-in hands back the identity in the system property qkpin.wechat ("openid|nickname|iconUrl"; unset: cancelled).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
	private static final String IDENTITY_PROPERTY = "qkpin.wechat";
	private static final int STATUS_OK = 200;
	private static final int STATUS_NO_IDENTITY = -1;
	private final SocializeEntity mEntity;
	private final Map<SHARE_MEDIA, UMediaObject> mMedia = new EnumMap<SHARE_MEDIA, UMediaObject>(SHARE_MEDIA.class);
	private UMediaObject mDefaultMedia;
	private String mShareContent;

	UMSocialService(String descriptor) {
		mEntity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	/** Platform content is kept for its platform; anything else (an image) for all. */
	public void setShareMedia(UMediaObject media) {
		if (media instanceof BaseShareContent) {
			mMedia.put(((BaseShareContent) media).getTargetPlatform(), media);
		} else {
			mDefaultMedia = media;
		}
	}

	/** A plain list of the configured platforms; picking one shares to it. */
	public void openShare(final Activity activity, boolean forceLogin) {
		final List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
		String[] names = new String[platforms.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = platforms.get(i).toString();
		}
		new AlertDialog.Builder(activity).setTitle(mShareContent)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						postShare(activity, platforms.get(which), null);
					}
				}).show();
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		if (listener == null) {
			return;
		}
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, STATUS_OK, mEntity);
			}
		});
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		final String[] identity = identity();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (identity == null) {
					listener.onCancel(platform);
					return;
				}
				Bundle value = new Bundle();
				value.putString("uid", identity[0]);
				value.putString("openid", identity[0]);
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		final String[] identity = identity();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (identity == null) {
					listener.onComplete(STATUS_NO_IDENTITY, null);
					return;
				}
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("openid", identity[0]);
				info.put("nickname", identity[1]);
				info.put("headimgurl", identity[2]);
				listener.onComplete(STATUS_OK, info);
			}
		});
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(STATUS_OK, mEntity);
			}
		});
	}

	/** {openid, nickname, iconUrl} from qkpin.wechat, or null when it is unset. */
	private static String[] identity() {
		String value = System.getProperty(IDENTITY_PROPERTY);
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		String[] parts = value.split("\\|", 3);
		String[] identity = new String[] { parts[0], "", "" };
		for (int i = 1; i < parts.length; i++) {
			identity[i] = parts[i];
		}
		return TextUtils.isEmpty(identity[0]) ? null : identity;
	}
}
