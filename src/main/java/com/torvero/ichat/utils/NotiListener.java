/*
 * Routes incoming chat messages to a registered INotiCallback and activity tips to a registered
 * IActivityNotiCallback, both held in static fields. Each call checks for its callback first, so
 * calls made before registration do nothing.
 */
package com.torvero.ichat.utils;

import android.content.Context;

import com.torvero.ichat.msg_rec_send.IChatProtol;

public class NotiListener {

	static INotiCallback mNotiCallback;

	/** 聊天信息背景通知 聊天设备的Id */
	public static String mChatNotiID = null;
	/** 标识是否以经显示通知 true:要依赖mChatNotiID而变化false:全部显示为true */
	public static boolean mViewNoti = false;

	/**
	 * 显示通知
	 */
	public static void showNotification(Context context, String userid, String body, boolean view) {
		if (mNotiCallback != null) {
			if(view){
				// Once any call passes view as true, mViewNoti stays true, since nothing here
				// resets it; after that only calls with view true notify.
				mViewNoti = true;
			}
			if (!IChatProtol.isHideProtocol(body)) {// 不是需要操作的Notice协议
				// A non-empty mChatNotiID suppresses every chat notification.
				if (mChatNotiID == null || mChatNotiID.length() <= 0) {// 不是在主叫里面
					if (mViewNoti) {
						if (view) {
							// The userid is passed as both the id and the display name.
							mNotiCallback.noti(userid, userid, getFormatMsg(context,userid, body));
						}
					} else {
						mNotiCallback.noti(userid, userid, getFormatMsg(context,userid, body));
					}
				}
			}
		}
	}

	public static void setNotiListener(INotiCallback cb) {
		mNotiCallback = cb;
	}

	public static void clearNotification(Context context) {
		if (mNotiCallback != null) {
			mNotiCallback.clear();
		}
	}

	public interface INotiCallback {
		// 显示通知
		public void noti(String userid, String userName, String txt);

		// 清除通知
		public void clear();
	}

	private static String getFormatMsg(Context context,String userid,String msgBody){
		String msg = "";
		// Checked in order, e.g. "hi [smile]" becomes userid + " 发来表情"; a chat-protocol body gives
		// empty text, yet noti is still called.
		if (IChatProtol.isImgFile(msgBody)) {
			msg = userid + " 发来图片";
		} else if (IChatProtol.isAudioFile(msgBody)) {
			msg = userid + " 发来语音";
		} else if (msgBody!=null && msgBody.indexOf("[") != -1
				&& msgBody.indexOf("]") != -1) {
			msg = userid + " 发来表情";
		} else if (IChatProtol.isChatPro(msgBody)) {
			msg = "";
		} else {
			msg = userid + " 发来消息:" + msgBody;
		}
		return msg;
	}
	
	/**
	 * 当前正在打开的Activity之前需要显示的通知。
	 */
	public interface IActivityNotiCallback {
		public void onShowRegAct(String actid, String txt);

		public void onShowTips(String actid, String txt);
	}
	
	static IActivityNotiCallback mActivityNotiCallback;
	
	public static void setActivityNotiCallback(IActivityNotiCallback activityNotiCallback){
		mActivityNotiCallback = activityNotiCallback;
	}

	/**
	 * Tips 消息
	 * @param actid
	 * @param body
	 */
	public static void showActivityNotiTips(String actid,String body){
		// Tips are dropped when no activity callback is registered.
		if(mActivityNotiCallback!=null){
			mActivityNotiCallback.onShowTips(actid,body);
		}
	}
	/**
	 * 登记活动
	 * @param actid
	 * @param body
	 */
	public static void showActivityNotiReg(String actid,String body){
		if(mActivityNotiCallback!=null){
			mActivityNotiCallback.onShowRegAct(actid,body);
		}
	}
}
