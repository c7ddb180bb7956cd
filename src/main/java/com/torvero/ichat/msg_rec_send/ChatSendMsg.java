/*
 * Sends a message to a user and handles the no-network and send-failure cases, reporting through
 * ChatApi.SendMessageListener. The path is: check the device network, call onBeforeSend, then send
 * through a new ChatSendListener bound to the recipient. If that throws, needConnAndSendMsg
 * decides what happens; it returns true, so connAndSendMsg disconnects, logs in again with
 * autoLogin and, on success, sends once more with the same id. A failure ends in onFailed with the
 * id, or in the log when no listener is given.
 */
package com.torvero.ichat.msg_rec_send;

import android.content.Context;

import com.torvero.ichat.api.ChatApi;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.NetUtils;

public class ChatSendMsg {
	Context context;
	private static ChatSendMsg instance = null;

	private ChatSendMsg(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Only the first call's context is kept for the shared instance.
	 */
	public static ChatSendMsg getInstance(Context context) {
		if (instance == null) {
			synchronized (ChatSendMsg.class) {
				if (instance == null) {
					instance = new ChatSendMsg(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Makes a millisecond-time id and delegates; both sendMsg methods lock this shared instance,
	 * so sends through it run one at a time.
	 */
	public synchronized void sendMsg(String toUser, String msgBody,
			ChatApi.SendMessageListener messageListener) {
		String msgId = "" + System.currentTimeMillis();
		sendMsg(msgId, toUser, msgBody, messageListener);
	}

	public synchronized void sendMsg(String msgId, String toUser,
			String msgBody, ChatApi.SendMessageListener messageListener) {

		// 本地网络异常,就直接返回
		if (!NetUtils.getInstance(context).isNetworkConnected()) {
			// With no network, onBeforeSend is never called and nothing is sent.
			if (messageListener != null) {
				messageListener.onFailed(msgId, "本地网络异常");
			} else {
				Lg.error("本地网络异常");
			}
			return;
		}

		// 发送之前的回调
		if (messageListener != null) {
			messageListener.onBeforeSend(msgId, toUser, msgBody);
		}

		// 发送消息
		try {
			sendMsgToServer(msgId, toUser, msgBody, messageListener);
		} catch (Exception err) {
			Lg.error(err);
			// The exception's toString text becomes the error message passed on to onFailed.
			String errMsg = "" + err;

			// 判断是否需要连接做处理
			if (needConnAndSendMsg(errMsg)) {
				// 需要发送消息
				connAndSendMsg(msgId, toUser, msgBody, messageListener);
			} else {
				if (messageListener != null) {
					messageListener.onFailed(msgId, "" + errMsg);
				} else {
					Lg.error("" + errMsg);
				}
			}
		}
	}

	private void sendMsgToServer(String msgId, String toUser, String msgBody,
			ChatApi.SendMessageListener messageListener) throws Exception {

		// A new ChatSendListener per send; it throws when ChatApi has no chat listener, which
		// sends control to the reconnect path.
		ChatSendListener chat = new ChatSendListener(context, toUser);
		chat.sendMsg(msgBody, msgId, messageListener);

		Lg.debug("发送消息end>>>>" + toUser + "," + msgId + "," + msgBody);
	}

	private void connAndSendMsg(final String msgId, final String toUser,
			final String msgBody, final ChatApi.SendMessageListener messageListener) {

		Lg.info("重新连接再发...");
		if (ChatApi.getInstance(context).getListener_Chat() == null) {
			Lg.error("getListener_Chat() is null!");
			if (messageListener != null) {
				messageListener.onFailed(msgId, "getListener_Chat() is null!");
			}
		} else {
			// The connection is dropped first, so the retry below always runs after a fresh
			// autoLogin.
			ChatApi.getInstance(context).getListener_Chat().disconnect();

			ChatApi.getInstance(context).getListener_Chat()
					.autoLogin(new ChatApi.LoginListener() {
						@Override
						public void onSucess() {
							Lg.debug("连接成功,开始发送消息...");
							// The retry runs outside sendMsg, so it takes no lock and repeats
							// neither the network check nor onBeforeSend; a second failure goes
							// straight to onFailed, giving at most one retry per message.
							try {
								sendMsgToServer(msgId, toUser, msgBody,
										messageListener);
							} catch (Exception err) {
								if (messageListener != null) {
									messageListener.onFailed(msgId, "" + err);
								} else {
									Lg.error("" + err);
								}
							}
						}

						@Override
						public void onFailed(int errId, String errMsg) {
							if (messageListener != null) {
								messageListener.onFailed(msgId, errMsg);
							} else {
								Lg.error("" + errMsg);
							}
						}

					});
		}
	}

	/** 返回true的话表示需要连接后发送消息,返回false的话表示失败 */
	private boolean needConnAndSendMsg(String errMsg) {
		// Always true, so every send exception leads to one reconnect and retry.
		return true;
	}
}
