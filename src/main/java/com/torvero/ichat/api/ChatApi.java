/*
 * Process-wide chat facade built around a lazily created singleton that holds the application
 * context. onAppStart opens the chat database, restores the user number from stored XML when it is
 * empty, and forwards push refresh events to the view set through setChatView. Listener_Chat sends
 * through SendMsgDao with the current chat type, and Listener_FilePost uploads files. Message and
 * network listeners are handed to ChatListenerManager.
 */
package com.torvero.ichat.api;

import android.content.Context;

import com.torvero.ichat.dao.Yst_BaseDao;
import com.torvero.ichat.db.DBHelper;
import com.torvero.ichat.db.DBManager;
import com.torvero.ichat.listener.ChatListenerManager;
import com.torvero.ichat.msg_rec_send.ChatSendMsg;
import com.torvero.ichat.utils.FileUploadUtils;
import com.torvero.ichat.utils.FileUtils;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.NetUtils;
import com.torvero.ichat.utils.StringUtils;
import com.torvero.ichat.utils.XmlUtils;
import com.torvero.qk_pin.activity.chat.dao.SendMsgDao;
import com.torvero.qk_pin.activity.chat.tools.NotiRefreshViewTools;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 聊天接口: 消息经HTTP发到服务器(单聊User/doPost,群聊User/sendGroupMsg),
 * 收到的消息由推送(jpush.MyReceiver)转给ChatListenerManager。有用户编号即为已登录。
 */
public class ChatApi {

	public static ChatApi instance;

	Context context;
	/** 当前聊天类型 "1"单聊 "2"群聊,由聊天界面设置 */
	String mChatType = "1";
	/**
	 * Each is created once per ChatApi, so the getters return the same object every time and its
	 * login flags persist.
	 */
	private final Listener_Chat mChat = new Listener_Chat();
	private final Listener_FilePost mFilePost = new Listener_FilePost();
	/** 打开着的聊天界面,推送存下消息后经 NotiRefreshViewTools 刷新它 */
	private NotiRefreshViewTools.IListener_RefreshView mChatView;

	private ChatApi(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ChatApi getInstance(Context context) {
		if (instance == null) {
			instance = new ChatApi(context);
		}
		return instance;
	}

	/** 打开数据库、取回登录用户,并登记推送后的界面刷新 */
	public void onAppStart() {
		DBManager.initializeInstance(DBHelper.getHelper(context));
		// The stored number is read only when none is set, so a number already in memory is kept.
		if (StringUtils.isEmpty(ChatConst.sta_userNo)) {
			ChatConst.sta_userNo = XmlUtils.getFromXml(context, "my_head_no", "");
		}
		// Replaces any earlier refresh listener. The wrapper reads mChatView when a refresh
		// arrives, so setChatView can switch the target later, and null turns refreshes into
		// no-ops.
		NotiRefreshViewTools.getInstance().setListener_RefreshView(new NotiRefreshViewTools.IListener_RefreshView() {
			public void onRefresh() {
				if (mChatView != null)
					mChatView.onRefresh();
			}
		});
	}

	/** 聊天界面显示时登记,离开时传null */
	public void setChatView(NotiRefreshViewTools.IListener_RefreshView chatView) {
		mChatView = chatView;
	}

	public void setDebugModel(boolean debug) {
		ChatConst.debug = debug;
		ChatConst.info = debug;
	}

	public void setChatType(String listType) {
		mChatType = listType;
	}

	public void addMessageListener(MessageListener listener) {
		ChatListenerManager.getInstance().addMessageListener(listener);
	}

	public void addListenerNetworkStatus(ChatListenerManager.ListenerNetworkStatus listener) {
		ChatListenerManager.getInstance().addListenerNetworkStatus(listener);
	}

	public void sendMsg(String msgId, String toUser, String msgBody, SendMessageListener listener) {
		ChatSendMsg.getInstance(context).sendMsg(msgId, toUser, msgBody, listener);
	}

	public Listener_Chat getListener_Chat() {
		return mChat;
	}

	public Listener_FilePost getListener_FilePost() {
		return mFilePost;
	}

	public class Listener_Chat {
		private boolean mLoging, mClosed;

		/**
		 * Runs synchronously: mLoging is true only while onAppStart runs, and ChatListenerManager
		 * is notified before the caller's listener.
		 */
		public void autoLogin(LoginListener listener) {
			mLoging = true;
			ChatListenerManager.getInstance().notiLogining();
			onAppStart();
			// The outcome depends only on whether a user number is present, so calling this after
			// disconnect logs in again when one exists.
			mClosed = StringUtils.isEmpty(ChatConst.sta_userNo);
			mLoging = false;
			if (mClosed) {
				ChatListenerManager.getInstance().notiLoginFailed();
				if (listener != null)
					listener.onFailed(-1, "没有登录用户");
			} else {
				ChatListenerManager.getInstance().notiLoginSucess();
				if (listener != null)
					listener.onSucess();
			}
		}

		public void disconnect() {
			// Only sets a flag: hasLogin stays false until a later autoLogin finds a user number.
			mClosed = true;
		}

		public boolean hasLogin() {
			return !mClosed && !StringUtils.isEmpty(ChatConst.sta_userNo);
		}

		public boolean isLoging() {
			return mLoging;
		}

		public boolean isNetError() {
			return !NetUtils.getInstance(context).isNetworkConnected();
		}

		/** 后台发送,结果回到调用线程;未登录时抛出,由调用方重连后再发 */
		public void sendMsg(final String msgId, String from, final String toUser, final String msgBody,
				final SendMessageListener listener) throws Exception {
			if (!hasLogin())
				throw new Exception("未登录");
			// The chat type is read at send time, so setChatType must come first when sending to a
			// group.
			SendMsgDao dao = new SendMsgDao(context, mChatType);
			dao.msgId = msgId;
			dao.touid = toUser;
			dao.content = msgBody;
			dao.loadData(new Yst_BaseDao.IDaoCallback() {
				public void exec(boolean success, Object error) {
					// A null listener drops the result. The error is concatenated into text, so a
					// null error reads "null".
					if (listener == null)
						return;
					if (success)
						listener.onSucess(msgId, toUser, msgBody);
					else
						listener.onFailed(msgId, "" + error);
				}
			});
		}
	}

	/** 文件上传到 ChatConst.m_UploadServlet,返回服务器保存的文件名 */
	public class Listener_FilePost {

		public void onPreExecute() {
			Lg.debug("开始上传文件");
		}

		public String postFile(File file) throws Exception {
			// The short file name is URL-encoded into the fileName query parameter; for example, a
			// space becomes +.
			String res = new FileUploadUtils(null).uploadFile(
					ChatConst.m_UploadServlet + "?fileName="
							+ URLEncoder.encode(FileUtils.getShortName(file.getAbsolutePath()), "UTF-8"), file);
			JSONObject json = new JSONObject(res);
			// status is read as text and parsed again, so it may arrive as a nested object or as a
			// JSON string. Any succeed value other than "1" throws with error_desc.
			JSONObject status = new JSONObject(json.optString("status"));
			if (!"1".equals(status.optString("succeed")))
				throw new Exception(status.optString("error_desc"));
			return json.optString("data");
		}

		public String postImage(File file) throws Exception {
			// Images use the same upload path as other files.
			return postFile(file);
		}

		public void onEndExecute(String res) {
			Lg.debug("上传结束:" + res);
		}
	}

	public interface LoginListener {
		void onSucess();

		void onFailed(int status, String errMsg);
	}

	public interface MessageListener {
		void onSingleChatMsg(String sendUser, String msgId, String msgBody, String msgDate, String fullMsg);

		void onGroupChatMsg(String sendUser, String sendGroupID, String msgId, String msgBody, String msgDate,
				String fullMsg);

		void onOtherMsg(String type, String sendUser, String msgId, String msgBody, String msgDate, String fullMsg);

		void onFailed(String msgId, String fullMsg);
	}

	public interface SendMessageListener {
		void onBeforeSend(String msgId, String toUser, String msgBody);

		void onSucess(String msgId, String toUser, String res);

		void onFailed(String msgId, String errMsg);
	}
}
