/*
 * Sends chat text from the current user to one fixed recipient through ChatApi's chat listener,
 * and reports whether that listener is logged in. The sender number comes from
 * ChatConst.sta_userNo, or from XML under my_head_no when that is empty, in which case the shared
 * value is also set. Both send methods throw when ChatApi has no chat listener, while hasLogin
 * returns false instead.
 */
package com.torvero.ichat.msg_rec_send;

import android.content.Context;

import com.torvero.ichat.api.ChatApi;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.XmlUtils;

public class ChatSendListener {
	Context context;
	String mFrom;
	String mChatToUser;

	public ChatSendListener(Context context, String mChatToUser) {
		super();
		this.context = context;
		this.mChatToUser = mChatToUser;
		this.mFrom = ChatConst.sta_userNo;
		if ((mFrom == null) || (mFrom.length() == 0)) {
			mFrom = XmlUtils.getFromXml(context, "my_head_no", "");
			ChatConst.sta_userNo = mFrom;
		}
	}

	public void sendMsg(String msgBody, ChatApi.SendMessageListener sendMessageListener)
			throws Exception {
		if (ChatApi.getInstance(context).getListener_Chat() == null) {
			throw new Exception("getListener_Chat() is null!");
		}

		// The id is the current time in milliseconds as a string, so two sends in the same
		// millisecond share an id.
		final String msgId = "" + System.currentTimeMillis();
		ChatApi.getInstance(context)
				.getListener_Chat()
				.sendMsg(msgId, mFrom, mChatToUser, msgBody, sendMessageListener);
	}

	/**
	 * Same as the other sendMsg, but with an id chosen by the caller, which lets ChatSendMsg
	 * resend under the same id.
	 */
	public void sendMsg(String msgBody, String msgId,
			ChatApi.SendMessageListener sendMessageListener) throws Exception {
		if (ChatApi.getInstance(context).getListener_Chat() == null) {
			throw new Exception("getListener_Chat() is null!");
		}

		// 使用调用方指定的消息id
		ChatApi.getInstance(context)
				.getListener_Chat()
				.sendMsg(msgId, mFrom, mChatToUser, msgBody, sendMessageListener);
	}

	/** 判断是否已登录 */
	public boolean hasLogin() {
		boolean bConn = false;
		if (ChatApi.getInstance(context).getListener_Chat() == null) {
			error("getListener_Chat() is null!");
		} else {
			bConn = ChatApi.getInstance(context).getListener_Chat().hasLogin();
		}
		return bConn;
	}

	private static void debug(String msg) {
		Lg.debug(msg);
	}

	/**
	 * Logs the text at both debug and error level.
	 */
	private static void error(String msg) {
		Lg.debug(msg);
		Lg.error(msg);
	}
}
