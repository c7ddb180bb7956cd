/*
 * Handles messages received from the chat server as JSON objects with type, id, from, msg, stamp
 * and mucId fields. analyseMessage routes each one to ChatListenerManager as a group message, a
 * single chat, an error or anything else, and shows a notification for group and single chats;
 * mHandler runs it for JSONObjects posted as Message.obj. saveToLocalDb does the storage side
 * separately: it inserts single-chat messages, marks error messages' ids as failed in
 * ChatMsgListDao, and for group messages keeps only each group's newest stamp in XML. One instance
 * is shared, built with the first context passed in.
 */
package com.torvero.ichat.msg_rec_send;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.ChatMsgListDao;
import com.torvero.ichat.listener.ChatListenerManager;
import com.torvero.ichat.utils.DateUtils;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.NotiListener;
import com.torvero.ichat.utils.XmlUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * 类描述：处理接收服务器的消息<br>
 * 
 */
@SuppressLint("HandlerLeak")
public class ChatPacketReg {

	private static ChatPacketReg instance = null;

	Context context;
	ChatMsgListDao dao_chat;

	private ChatPacketReg(Context context) {
		super();
		dao_chat = new ChatMsgListDao(context);
		_last_stamp = null;
		_stamp = null;
		this.context = context;
		// 用户编号为空时从本地读取
		if ((ChatConst.sta_userNo == null)
				|| ("".equals(ChatConst.sta_userNo))) {
			// The number read from XML under my_head_no is written back into the shared
			// ChatConst.sta_userNo, so later code sees it too.
			ChatConst.sta_userNo = XmlUtils.getFromXml(context, "my_head_no",
					"");
		}
	}

	/**
	 * Only the first call's context is kept; later calls return the same instance whatever context
	 * they pass.
	 */
	public static ChatPacketReg getInstance(Context context) {
		if (instance == null) {
			synchronized (ChatPacketReg.class) {
				if (instance == null) {
					instance = new ChatPacketReg(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Exceptions while routing, such as a ClassCastException when msg.obj is not a JSONObject, are
	 * logged and dropped so the handler keeps running.
	 */
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject msg_json = (JSONObject) msg.obj;
				analyseMessage(msg_json);
			} catch (Exception e) {
				Lg.error(e);
			}
		}
	};

	public void analyseMessage(JSONObject msg_json) {
		// optString returns an empty string for missing keys, so none of these fields is null;
		// msgBody and fullMsg both take the msg field.
		String type = msg_json.optString("type");
		String msgId = msg_json.optString("id");
		String sender_no = msg_json.optString("from");
		String msgBody = msg_json.optString("msg");
		String fullMsg = msg_json.optString("msg");
		String stamp = msg_json.optString("stamp");
		String mucId = msg_json.optString("mucId");

		debug(msg_json.toString());

		// A groupchat message whose mucId is missing or empty fails this test and, since its type
		// is neither chat nor error, ends in onOtherMsg.
		if (("groupchat".equals(type)) && (mucId != null)
				&& (mucId.length() > 0)) {

			// Update listeners are told before the message callback runs.
			ChatListenerManager.getInstance()
					.notiChg_MsgUpdate(msg_json, 1);

			if ("error".equals(type)) {
				ChatListenerManager.getInstance().onFailed(msgId, fullMsg);
			} else {
				ChatListenerManager.getInstance().onGroupChatMsg(sender_no, mucId,
						msgId, msgBody, stamp, fullMsg);
			}

			NotiListener.showNotification(
					this.context, sender_no, msgBody, false);
		} else if ("chat".equals(type)) {
			ChatListenerManager.getInstance()
					.notiChg_MsgUpdate(msg_json, 0);

			if ("error".equals(type)) {
				ChatListenerManager.getInstance().onFailed(msgId, fullMsg);
			} else {
				ChatListenerManager.getInstance().onSingleChatMsg(sender_no,
						msgId, msgBody, stamp, fullMsg);
			}

			NotiListener.showNotification(
					this.context, sender_no, msgBody, false);
		} else if ("error".equals(type)) {
			// error消息
			ChatListenerManager.getInstance()
					.notiChg_MsgUpdate(msg_json, 0);

			ChatListenerManager.getInstance().onFailed(msgId, fullMsg);
		} else {
			// 其他消息
			ChatListenerManager.getInstance()
					.notiChg_MsgUpdate(msg_json, 0);

			ChatListenerManager.getInstance().onOtherMsg(type, sender_no, msgId,
					msgBody, stamp, fullMsg);
		}

	}

	/**
	 * Unlike analyseMessage, this only writes to storage and calls no listener.
	 */
	public void saveToLocalDb(JSONObject msg_json) {
		String type = msg_json.optString("type");
		String msgId = msg_json.optString("id");
		String sender_no = msg_json.optString("from");
		String msgBody = msg_json.optString("msg");
		String fullMsg = msg_json.optString("msg");
		String stamp = msg_json.optString("stamp");
		String mucId = msg_json.optString("mucId");

		if (IChatProtol.isHideProtocol(msgBody)) {
			// 一些隐藏的协议不管
			return;
		}

		if (("groupchat".equals(type)) && (mucId != null)
				&& (mucId.length() > 0)) {
			// 来自群的消息
			saveToDb_GroupChat(type, msgId, sender_no, msgBody, fullMsg,
					stamp, mucId);
		} else if ("chat".equals(type)) {
			// 来自单聊联系人
			saveToDb_Chat(type, msgId, sender_no, msgBody, fullMsg, stamp);
		} else if ("error".equals(type)) {
			// 错误的消息
			saveToDb_Error(type, msgId, sender_no, msgBody, fullMsg, stamp);
		} else if (isHasRecProtocal(type, msgBody)) {
			// 对方已接收协议
			updateHasRecChatMsg(msgBody, sender_no, msgId);
		} else if (isNotEmpty(type) || isNotEmpty(msgBody)) {
			// Only messages with a non-empty type or body are logged here; fully empty ones are
			// dropped without a trace.
			Lg.debug("没定义如何处理:" + type + "," + sender_no + "," + msgBody);
		}
	}

	/**
	 * Looks the id up first and updates only a row that exists; an unknown id is logged, not
	 * inserted.
	 */
	private void updateHasRecChatMsg(String msgBody, String sender_no,
			String msgId) {
		// 更新已发送的信息为已接收
		if (dao_chat == null) {
			dao_chat = new ChatMsgListDao(context);
		}
		if (dao_chat.existsMsgId(msgId)) {
			dao_chat.updateHasRec(msgId);
		} else {
			Lg.error("没找到这个错误的消息id>>" + msgBody + ",from:" + sender_no);
		}
	}

	private boolean isHasRecProtocal(String type, String msgBody) {
		// 对方已经收到了消息
		return false;
	}

	/**
	 * Marks a stored message as failed by its id; an id that is not found is only logged.
	 */
	private void saveToDb_Error(String type, String msgId, String sender_no,
			String msgBody, String fullMsg, String stamp) {
		// 更新本条信息为错误信息
		if (dao_chat == null) {
			dao_chat = new ChatMsgListDao(context);
		}
		if (dao_chat.existsMsgId(msgId)) {
			dao_chat.updateErrorMsg(msgId);
		} else {
			Lg.error("没找到这个错误的消息id>>" + msgBody + ",from:" + sender_no);
		}
	}

	private void saveToDb_Chat(String type, String msgId, String sender_no,
			String msgBody, String fullMsg, String stamp) {

		if (dao_chat == null) {
			dao_chat = new ChatMsgListDao(context);
		}
		// Stored with the sender as from, and this user's number from ChatConst.sta_userNo as to.
		dao_chat.insertRecMsg(sender_no, ChatConst.sta_userNo, msgBody, msgId);
	}

	/**
	 * Stores nothing about the message itself; only the group's latest stamp is kept. An empty
	 * stamp, or one older than the stored one, is ignored, and a parse failure is logged and
	 * leaves the stored stamp as it was.
	 */
	private void saveToDb_GroupChat(String type, String msgId,
			String sender_no, String msgBody, String fullMsg, String stamp,
			String mucId) {
		// 保存群最后一次发言的时间
		if ((stamp != null) && (stamp.length() > 0)) {
			String _lastStamp = getLastStamp(mucId);
			if ((_lastStamp != null) && (_lastStamp.length() > 0)) {
				try {
					// 保存最新的消息时间
					Date dt1 = DateUtils.parseDateTime(_lastStamp);
					Date dt2 = DateUtils.parseDateTime(stamp);
					// An equal stamp passes this test, but saveStamp re-checks with a strict
					// comparison, so in the end only a newer stamp is written.
					if (dt2.getTime() >= dt1.getTime()) {
						// 时间新的话,就替换原来的
						saveStamp(mucId, stamp);
					}
				} catch (Exception e) {
					error(e);
				}
			} else {
				// 本地没有则直接保存
				saveStamp(mucId, stamp);
			}
		}
	}

	/**
	 * Last value read by getLastStamp; reset to null in the constructor.
	 */
	String _last_stamp;

	/**
	 * Stamps are stored per group under mucId followed by stamp, so group g1 uses the key g1stamp;
	 * null comes back when none is stored.
	 */
	private String getLastStamp(String muc_no) {
		// 从XML中取出
		_last_stamp = XmlUtils.getFromXml(context, muc_no + "stamp", null);
		return _last_stamp;
	}

	/**
	 * Last stamp read or written by saveStamp.
	 */
	String _stamp;

	/**
	 * The stamp is written to XML under muc_no + "stamp" when none is held for that group, or
	 * only when it is strictly newer than the one held for that group.
	 */
	private void saveStamp(String muc_no, String stamp) {
		_stamp = getLastStamp(muc_no);
		if ((_stamp == null) || (_stamp.length() == 0)) {
			_stamp = stamp;
			XmlUtils.saveToXml(context, muc_no + "stamp", stamp);
		} else {
			try {
				// 如果新的比旧时间大的话,就保存新的,旧的省略
				Date dt1 = DateUtils.parseDateTime(_stamp);
				Date dt2 = DateUtils.parseDateTime(stamp);
				if (dt2.getTime() > dt1.getTime()) {
					_stamp = stamp;
					XmlUtils.saveToXml(context, muc_no + "stamp", stamp);
				}
			} catch (Exception e) {
				error(e);
			}
		}
	}

	/**
	 * Both null and a zero-length string count as empty.
	 */
	private boolean isEmpty(String type) {
		return ((type == null) || (type.length() == 0));
	}

	private boolean isNotEmpty(String type) {
		return !isEmpty(type);
	}

	private void debug(String msg) {
		Lg.debug(msg);
	}

	private void info(String msg) {
		Lg.info(msg);
	}

	private void error(String msg) {
		Lg.error(msg);
	}

	private void error(Exception e) {
		Lg.error(e);
	}

}
