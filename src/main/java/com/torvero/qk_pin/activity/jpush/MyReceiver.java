/*
 * Handles JPush broadcasts for the chat app: it logs the registration ID, turns pushed custom
 * messages and notifications into stored chat records, and opens the matching chat screen when the
 * user taps a notification. onReceive saves the Context in a field and then sends each action to
 * processCustomMessage or showChatView. Those methods parse the JSON in EXTRA_EXTRA and read short
 * keys from it. The DAO getters create their DAOs on first use from that saved Context, so they
 * only work after onReceive has run. Listeners from NotiRefreshViewTools and ChatListenerManager
 * are then told to refresh.
 */
package com.torvero.qk_pin.activity.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.torvero.ichat.api.ChatApi;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.ChatUserListDao;
import com.torvero.ichat.dao.Yst_BaseDao;
import com.torvero.ichat.listener.ChatListenerManager;
import com.torvero.ichat.msg_rec_send.IChatProtol;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.NotiListener;
import com.torvero.ichat.utils.XmlUtils;
import com.torvero.qk_pin.activity.chat.ChatDtlActivity;
import com.torvero.qk_pin.activity.chat.dao.ChatListCntDao;
import com.torvero.qk_pin.activity.chat.dao.ChatListMsgDao;
import com.torvero.qk_pin.activity.chat.dao.SendGroupMsgDao;
import com.torvero.qk_pin.activity.chat.dao.SendMsgDao;
import com.torvero.qk_pin.activity.chat.tools.NotiRefreshViewTools;
import com.torvero.qk_pin.activity.d.D27_Activity;
import com.torvero.qk_pin.activity.d.D27_Dialog;
import com.torvero.qk_pin.data.UserInfoData;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "jpush";
	/**
	 * Passed to the message DAO constructors; the tp parsed from JSON is a separate local and does
	 * not change this field.
	 */
	private String tp = "";
	/**
	 * Holds the message kind from key "p" and may be overwritten from the content prefix;
	 * insertRecMsg reads it afterwards.
	 */
	private String type = "";
	Context context;
	
	SendMsgDao dao_msgDtl;
	SendGroupMsgDao dao_GroupMsgDao;
	ChatListMsgDao dao_msglist;

	ChatUserListDao dao_user;
	private D27_Dialog dialog;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field because initApp and the lazy DAO getters read this field rather than
		// taking a parameter.
		this.context = context;
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[JpushReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.e(TAG, "[JpushReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[JpushReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// Custom messages and displayed notifications both go through the same storage path.
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知"
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "[JpushReceiver] 用户点击打开了通知");
			showChatView(context, bundle);
			
			// Clears every notification from this app, not just the one that was tapped.
			JPushInterface.clearAllNotifications(context);

		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// Notification ID and connection change are read with their own getters because they
			// are not stored as strings.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
		// If EXTRA_EXTRA is missing, the JSONObject constructor throws and the outer catch only
		// logs the error, so nothing is stored.
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		initApp();
		Lg.debug("----------process CustomMessage----------");
		try {
			Lg.info(extras);
			JSONObject ejson = new JSONObject(extras);
			if (ejson != null && ejson.length() > 0) {
				Lg.debug(ejson.toString());

				// Key "t" is read twice, as t and as to, and key "i" is read as both i and time,
				// which also becomes msgId.
				String tp = ejson.optString("tp");
				String t = ejson.optString("t");
				ejson.optString("a");
				String s = ejson.optString("s");
				String b = ejson.optString("b");
				String q = ejson.optString("q");
				String n = ejson.optString("n");
				String sc = ejson.optString("sc");
				String m = ejson.optString("m");
				String i = ejson.optString("i");

				String from = ejson.optString("f");
				String to = ejson.optString("t");
				String content = ejson.optString("c");
				String time = ejson.optString("i");
				type = ejson.optString("p");
				String duration = ejson.optString("d");
				String msgId = time;
				String sdate = convertTimeMillisToDate(time);
				String msg = content;

				// tp "3" opens D27_Activity with the order fields and skips all chat storage.
				if ("3".equals(tp)) {
					Intent intent = new Intent(context, D27_Activity.class);
					intent.putExtra("time", t);
					intent.putExtra("status", s);
					intent.putExtra("car_brand", b);
					intent.putExtra("car_version", m);
					intent.putExtra("order_id", q);
					intent.putExtra("score", sc);
					intent.putExtra("name", n);
					intent.putExtra("id", i);

					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				} else {
					if ("img".equals(type)) {
						msg = String.format(IChatProtol.CHAT_PRO_IMAGE_0,
								content);
					} else if ("sound".equals(type)) {
						// The duration is rounded up by truncating and adding one, so "2.4" gives
						// 3 and the default "3" gives 4. If parsing fails, iDur stays 1.
						if (isEmpty(duration)) {
							duration = "3";
						}
						int iDur = 1;
						try {
							float dur = Float.valueOf(duration);
							iDur = (int) dur + 1;
						} catch (Exception e) {
							e.printStackTrace();
						}
						msg = String.format(IChatProtol.CHAT_PRO_AUDIO_0,
								content, "" + iDur);
					} else if (content.contains("|")) {
						// Only the text before the first "|" is checked. For "group|42" type
						// becomes "group", and msg stays the raw content.
						String typeStr = content.substring(0, content.indexOf("|"));
						if ("user".equals(typeStr)) {
							type = "user";

						} else if ("activity".equals(typeStr)) {
							type = "activity";

						} else if ("group".equals(typeStr)) {
							type = "group";

						} else {
							type = "str";
						}
					}

					// Fills the current user number from XML storage only when it has not been set
					// yet.
					if (ChatConst.sta_userNo == null) {
						ChatConst.sta_userNo = XmlUtils.getFromXml(context,
								"my_head_no", "");
					}

					// Records are stored only when sender, receiver and message are all non-empty.
					if (!isEmpty(from) && !isEmpty(to) && !isEmpty(msg)
							&& !isEmpty(msg)) {

						// One-to-one chat: the message is stored, the sender is marked read, and
						// the list is reloaded if the sender has no row yet.
						if ("1".equals(tp)) {
							Log.e("receiver", "from:" + from + ",to:" + to
									+ ",type:" + type);
							getDaoMsgDtl().insertRecMsg(msgId, from, to, msg,
									type, duration);
							getDaoMsgDtl().updateHasRead(from);

							// 更新消息列表
							if (!getDaoMsgList().existsUser(from))
								getDaoMsgList().loadData(null);

							// The unread count is not raised while the chat with this sender is
							// already open.
							if (!from.equals(NotiListener.mChatNotiID)){
								getDaoMsgList().incNum(from, msg);
							}
						} else if ("2".equals(tp)) {
							// 接受群聊
							if (from.equals(UserInfoData.getCurrentUser()
									.getUid() + ""))// from:当前登录的用户，不推送
							{
								// A group message sent by the logged-in user clears notifications,
								// but it is still stored below.
								JPushInterface.clearAllNotifications(context);
							}

							// The sender's name and image are looked up from the user DAO at
							// receive time and saved with the group message.
							getDaoGroupMsgDtl().insertRecMsg(
									msgId,
									from,
									to,
									getDaoUser().getUserName(from),
									getDaoUser().getUserImg(from),
									msg,
									type,
									duration);
							// 更新群消息列表
							if (!getDaoMsgList().existsUser(from))
								getDaoMsgList().loadData(null);

							// 消息列表未打开过时没有监听
							if (NotiRefreshViewTools.getInstance().getListener_MsgList() != null)
								NotiRefreshViewTools.getInstance()
										.getListener_MsgList().onRefresh();
							// Unlike the message-list listener above, this listener is called
							// without a null check.
							NotiRefreshViewTools.getInstance()
									.getListener_RefreshView().onRefresh();

						}

						// 通知服务
						if ("1".equals(tp))
							ChatListenerManager.getInstance().onSingleChatMsg(from, msgId, msg, sdate,"");
						// This refresh runs for every tp that reaches here, not only "1" and "2".
						NotiRefreshViewTools.getInstance()
								.getListener_RefreshView().onRefresh();
						if ("2".equals(tp))
							ChatListenerManager.getInstance().onGroupChatMsg(from,
									 "", msgId, msg, sdate,"");

						// If the open chat belongs to this sender, every notification from this
						// app is cleared.
						if (NotiListener.mChatNotiID != null
								&& NotiListener.mChatNotiID.equalsIgnoreCase(from)) {
							bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
							JPushInterface.clearAllNotifications(context);
						}

					}
				}
			}
			// Runs after any parsed message, including tp "3" and messages that fail the empty
			// checks, so the count list reloads each time.
			ChatListCntDao dao_msgcnt = new ChatListCntDao(context);
			dao_msgcnt.loadData(new Yst_BaseDao.IDaoCallback() {

				@Override
				public void exec(boolean isOK, Object obj) {
					System.out.println("onrefresh---receiver");
					// Exceptions are swallowed here, which includes the case where the message
					// list was never opened and has no listener.
					try {
						NotiRefreshViewTools.getInstance()
								.getListener_MsgList().onRefresh();
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
			Lg.error(e);
		}
	}

	/**
	 * Called on every message and every tap, so ChatApi start-up runs again each time.
	 */
	private void initApp() {
		ChatApi.getInstance(context).setDebugModel(true);
		ChatApi.getInstance(context).onAppStart();
	}

	/**
	 * Reads the same extras as processCustomMessage but only opens a screen; it stores nothing.
	 */
	private void showChatView(Context context, Bundle bundle) {
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Lg.debug("----------process CustomMessage----------");
		try {
			Lg.info(extras);
			JSONObject ejson = new JSONObject(extras);
			if (ejson != null && ejson.length() > 0) {
				String from = ejson.optString("f");
				String tp = ejson.optString("tp");
				String t = ejson.optString("t");

				new Intent();
				initApp();

				// optString returns an empty string, not null, for a missing key, so equals is
				// safe to call here; any tp other than "1" or "2" opens nothing.
				if (tp.equals("1")) {
					Intent intent1 = new Intent(context, ChatDtlActivity.class);
					intent1.putExtra("uid", from);
					intent1.putExtra("uname", getDaoUser().getUserName(from));
					System.out.println("myreceiver:"
							+ getDaoUser().getUserName(from) + "...." + from);
					intent1.putExtra("uimg", getDaoUser().getUserImg(from));
					intent1.putExtra("list_type", tp);
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent1);

				} else if (tp.equals("2")) {
					Log.e("receiver", "group:" + t + ">>>" + getDaoUser());
					Intent intent2 = new Intent(context, ChatDtlActivity.class);
					// For a group, "t" is the group ID and becomes uid, while the image is looked
					// up through the sender in "f".
					intent2.putExtra("uid", t);
					intent2.putExtra("uname", getDaoUser().getUserName(t));
					intent2.putExtra("uimg", getDaoUser().getGroupUserImg(from));
					intent2.putExtra("list_type", tp);
					intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent2);
				}

			}
		} catch (Exception e) {
			Lg.error(e);
		}
	}

	/**
	 * Formats an epoch-millisecond string in the default time zone. In UTC, "1000" becomes
	 * "1970-01-01 00:00:01"; text that cannot be parsed is returned unchanged.
	 */
	public static String convertTimeMillisToDate(String source_unixDate) {
		String source2String_Date = "yyyy-MM-dd HH:mm:ss";

		SimpleDateFormat fm2String = new SimpleDateFormat(source2String_Date);
		String unixDate2String = source_unixDate;
		Date unixDate2Date = null;
		long unixMillis = 0;
		try {
			unixMillis = Long.parseLong(source_unixDate);
		} catch (Exception e) {
			System.out.println("String转换Long错误，请确认数据可以转换！");
			return source_unixDate;
		}

		// 再将unixMillis 转换成Date 类型，再转成String类型
		try {
			unixDate2Date = new java.util.Date(unixMillis);
			unixDate2String = fm2String.format(unixDate2Date);
		} catch (Exception e) {
			System.out.println("String转换Date错误，请确认数据可以转换！");
		}
		return unixDate2String;
	}

	public static Date convertLongToDate(long longTime) {
		Date fullDate = null;
		try {
			// The input is treated as seconds and 129000 ms is added, so 1 becomes 130000 ms after
			// the epoch.
			fullDate = new java.util.Date(longTime * 1000L + 129000L);
		} catch (Exception e) {
		}
		return fullDate;
	}

	/**
	 * Built on first use and kept for the life of this receiver instance.
	 */
	private SendMsgDao getDaoMsgDtl() {
		if (dao_msgDtl == null)
			dao_msgDtl = new SendMsgDao(context, tp);
		return dao_msgDtl;
	}

	/**
	 * Same lazy pattern as getDaoMsgDtl, also built with the field tp.
	 */
	private SendGroupMsgDao getDaoGroupMsgDtl() {
		if (dao_GroupMsgDao == null)
			dao_GroupMsgDao = new SendGroupMsgDao(context, tp);
		return dao_GroupMsgDao;
	}

	private ChatListMsgDao getDaoMsgList() {
		if (dao_msglist == null)
			dao_msglist = new ChatListMsgDao(context);
		return dao_msglist;
	}

	/**
	 * Used for names and images in both processCustomMessage and showChatView.
	 */
	private ChatUserListDao getDaoUser() {
		if (dao_user == null)
			dao_user = new ChatUserListDao(context);
		return dao_user;
	}

	/**
	 * 字符串为空
	 * 
	 * @param val
	 * @return
	 */
	private boolean isEmpty(String val) {
		// A string of only spaces counts as non-empty.
		boolean is = false;
		if (val == null || val.length() == 0) {
			is = true;
		}
		return is;
	}

}
