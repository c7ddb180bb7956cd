/*
 * Links the device's JPush registration ID to a user id by posting both through PostJpushAliasDao,
 * and posts the same ID with a "_1_" prefix to undo that link. One lazily created instance keeps
 * the Context it was first given. Each call reads the registration ID from JPushInterface at call
 * time. A Handler and TagAliasCallback pair can also set an alias through JPushInterface on the
 * handler's thread and log the result code.
 */
package com.torvero.qk_pin.activity.chat.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torvero.ichat.dao.Yst_BaseDao;
import com.torvero.ichat.utils.Lg;
import com.torvero.qk_pin.activity.chat.dao.PostJpushAliasDao;

import java.util.Set;

/**
 * 
 * Class: JPushRegTools 注册到Jpush
 * 
 */
public class JPushRegTools {
	Context context;
	static JPushRegTools instance;

	private JPushRegTools(Context context) {
		this.context = context;
	}

	/**
	 * Not synchronized; the first caller's Context is kept in the static instance and Context
	 * arguments on later calls are ignored.
	 */
	public static JPushRegTools getInstance(Context context) {
		if (instance == null) {
			instance = new JPushRegTools(context);
		}
		return instance;
	}

	public void regPush(String uid,
			final Yst_BaseDao.IDaoCallback callback) {
		// 推送服务注册与绑定
		String regId = JPushInterface.getRegistrationID(context);
		Lg.info("------------->>>注册用户到jpush:" + uid + "," + regId);

		// 注册
		PostJpushAliasDao dao_jpush = new PostJpushAliasDao(
				context);
		dao_jpush.regId = regId;
		dao_jpush.uid = uid;
		dao_jpush.loadData(new Yst_BaseDao.IDaoCallback() {

			@Override
			public void exec(boolean result, Object ret) {
				// The caller's callback runs first, on success and on failure alike; a null
				// callback is simply skipped.
				if (callback != null) {
					callback.exec(result, ret);
				}
				if (!result) {
					Lg.error("注册推送失败!");
					return;
				}
			}
		});

	}
	
	public void unReg(String uid){
		// 取消注册：regId 加 "_1_" 前缀

		String regId = "_1_"+JPushInterface.getRegistrationID(context);
		Lg.info("------------->>>增加取消注册用户到jpush:" + uid + "," + regId);

		PostJpushAliasDao dao_jpush = new PostJpushAliasDao(
				context);
		dao_jpush.regId = regId;
		dao_jpush.uid = uid;
		dao_jpush.loadData(new Yst_BaseDao.IDaoCallback() {

			@Override
			public void exec(boolean result, Object ret) {
				if (!result) {
					Lg.error("取消注册推送失败!");
					return;
				}
			}
		});
	}

	@SuppressWarnings("unused")
	private void bindTag(String tag) {
	}

	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only MSG_SET_ALIAS is acted on, and msg.obj must be the alias String that setAlias
			// put in the message.
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Lg.debug("Set alias in handler.");
				JPushInterface.setAliasAndTags(context, (String) msg.obj, null,
						mAliasCallback);
				break;

			default:
				Lg.error("Unhandled msg - " + msg.what);
			}
		}
	};
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Code 0 is logged as success and 6002 is logged as a timeout, together with the
			// alias.
			switch (code) {
			case 0:
				String logs = "__________Set tag and alias success:" + alias;
				Lg.info(logs);
				break;
			case 6002:
				logs = "" + alias + ":"
						+ "Failed to set alias and tags due to timeout. Try again after 60s.";
				Lg.error(logs);
				break;
			default:
				logs = "Failed with errorCode = " + code;
			}
		}
	};

	@SuppressWarnings("unused")
	private void setAlias(String alias) {
		Lg.debug("调用JPush API设置Alias...");
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}
}
