/*
 * Keeps process-wide listener lists in one shared instance and fans each event out to them:
 * chat-message update notices, message callbacks (single, group, other, failure), free-form change
 * notices and network or login status changes. Each noti or on method walks its list in
 * registration order and calls every listener synchronously on the caller's thread. The lists are
 * plain ArrayLists, so adding or removing a listener from inside a callback while its list is
 * being walked throws ConcurrentModificationException. Adding the same listener twice makes it
 * fire twice, and the no-argument removes clear the whole list.
 */
package com.torvero.ichat.listener;

import com.torvero.ichat.api.ChatApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatListenerManager {

	private static ChatListenerManager instance = null;

	private ChatListenerManager() {
		super();
	}

	/**
	 * Double-checked creation: the synchronized block runs only while the instance is null, and
	 * the inner check stops two threads that both saw null from each creating one.
	 */
	public static ChatListenerManager getInstance() {
		if (instance == null) {
			synchronized (ChatListenerManager.class) {
				if (instance == null) {
					instance = new ChatListenerManager();
				}
			}
		}
		return instance;
	}


	public static interface IListener_Noti {
		public void notiChg(String... notiParam);
	}

	List<ListenerMsgUpdate> mList_MsgUpdate = new ArrayList<ListenerMsgUpdate>();

	public static interface ListenerMsgUpdate extends IListener_Noti {
	}

	/** 通知聊天消息更新 */
	public void notiChg_MsgUpdate(JSONObject msg_json,int chatType) {
		// Listeners get two strings, the message's JSON text and the chat type as text; the packet
		// handler passes 1 for group messages and 0 for all others.
		for (ListenerMsgUpdate item : mList_MsgUpdate) {
			item.notiChg(""+msg_json,""+chatType);
		}
	}

	public void addListenerMsgUpdate(ListenerMsgUpdate vListener) {
		mList_MsgUpdate.add(vListener);
	}
	public void removeListenerMsgUpdate() {
		mList_MsgUpdate.clear();
	}
	
	
	List<ChatApi.MessageListener> msgListener = new ArrayList<ChatApi.MessageListener>();
	
	public void addMessageListener(ChatApi.MessageListener vListener) {
		msgListener.add(vListener);
	}
	public void removeMessageListener() {
		msgListener.clear();
	}

	/**
	 * Removes one occurrence matched by equals; a listener not in the list leaves it unchanged.
	 */
	public void removeMessageListener(ChatApi.MessageListener vListener) {
		msgListener.remove(vListener);
	}
	
	public void onSingleChatMsg(String sender_no, String msgId, String msgBody,String stamp, String fullMsg){
		for (ChatApi.MessageListener item : msgListener) {
			item.onSingleChatMsg(sender_no,msgId,msgBody,stamp,fullMsg);
		}
	}

	public void onGroupChatMsg(String sender_no, String mucId, String msgId, String msgBody,String stamp, String fullMsg){
		for (ChatApi.MessageListener item : msgListener) {
			item.onGroupChatMsg(sender_no,mucId,msgId,msgBody,stamp,fullMsg);
		}
	}

	public void onOtherMsg(String type,String sender_no, String msgId, String msgBody,String stamp, String fullMsg){
		for (ChatApi.MessageListener item : msgListener) {
			item.onOtherMsg(type, sender_no, msgId, msgBody, stamp, fullMsg);
		}
	}
	
	public void onFailed(String msgId, String errMsg){
		for (ChatApi.MessageListener item : msgListener) {
			item.onFailed(msgId, errMsg);
		}
	}
	

	List<IListener_Noti> mListenerMsgChg = new ArrayList<IListener_Noti>();

	public void addListenerMsgChg(IListener_Noti vListener) {
		mListenerMsgChg.add(vListener);
	}
	public void removeListenerMsgChg() {
		mListenerMsgChg.clear();
	}

	/** 通知其他值的改变 */
	public void notiChg_MsgChg(String... param) {
		// The same varargs array is handed to every listener in turn, so a change one listener
		// makes to it is seen by the next.
		for (IListener_Noti item : mListenerMsgChg) {
			item.notiChg(param);
		}
	}
	
	
	List<ListenerNetworkStatus> mListenerNetworkStatus = new ArrayList<ListenerNetworkStatus>();
	
	/**
	 * Status callbacks in connection order: network on or off, then socket connecting, connected
	 * or failed, then logging in, failed or succeeded. Each has a matching noti method below.
	 */
	public static interface ListenerNetworkStatus {
		
		/** 网络已打开 */
		public void onNetworkOpen();
		/** 网络被关闭 */
		public void onNetworkClose();
		
		/** 开始连接服务器socket */
		public void onConnecting();
		/** 成功连接上服务器 */
		public void onConnectSucess();
		/** 连接服务器失败 */
		public void onConnectFailed();
		
		/** 正在登录 */
		public void onLogining();
		/** 登录失败 */
		public void onLoginFailed();
		/** 登录成功 */
		public void onLoginSucess();
	}	
	
	/** 网络已打开 */
	public void notiNetworkOpen() {
		for (ListenerNetworkStatus item : mListenerNetworkStatus) {
			item.onNetworkOpen();
		}
	}
	/** 网络被关闭 */
	public void notiNetworkClose() {
		for (ListenerNetworkStatus item : mListenerNetworkStatus) {
			item.onNetworkClose();
		}
	}
	/** 开始连接服务器socket */
	public void notiConnecting() {
		for (ListenerNetworkStatus item : mListenerNetworkStatus) {
			item.onConnecting();
		}
	}
	/** 成功连接上服务器 */
	public void notiConnectSucess() {
		for (ListenerNetworkStatus item : mListenerNetworkStatus) {
			item.onConnectSucess();
		}
	}
	/** 连接服务器失败  */
	public void notiConnectFailed() {
		for (ListenerNetworkStatus item : mListenerNetworkStatus) {
			item.onConnectFailed();
		}
	}
	
	
	/** 正在登录 */
	public void notiLogining() {
		for (ListenerNetworkStatus item : mListenerNetworkStatus) {
			item.onLogining();
		}
	}
	/** 登录成功 */
	public void notiLoginSucess() {
		for (ListenerNetworkStatus item : mListenerNetworkStatus) {
			item.onLoginSucess();
		}
	}
	/** 登录失败  */
	public void notiLoginFailed() {
		for (ListenerNetworkStatus item : mListenerNetworkStatus) {
			item.onLoginFailed();
		}
	}
	
	public void addListenerNetworkStatus(ListenerNetworkStatus vListener) {
		mListenerNetworkStatus.add(vListener);
	}
	public void removeListenerNetworkStatus() {
		mListenerNetworkStatus.clear();
	}	

	public void removeListenerNetworkStatus(ListenerNetworkStatus vListener) {
		mListenerNetworkStatus.remove(vListener);
	}
	
}
