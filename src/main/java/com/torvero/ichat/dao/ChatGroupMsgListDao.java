/*
 * Stores and reads one user's group chat messages in a local table, keyed by the current user
 * number and the message id. insertSendMsg drops duplicate msgIds, then derives the gap since the
 * group's last row and a running time sum from that row before inserting and notifying listeners.
 * getData pages rows newest-first and flips each page into ascending order. The value and
 * lastValue lookups call DBManager.initializeInstance before each query.
 */
package com.torvero.ichat.dao;

import android.content.Context;

import com.torvero.ichat.db.DBHelper;
import com.torvero.ichat.db.DBManager;
import com.torvero.ichat.listener.ChatListenerManager;
import com.torvero.ichat.msg_rec_send.IChatProtol;
import com.torvero.ichat.utils.DateUtils;
import com.torvero.ichat.utils.XmlUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 群聊内容,与ChatMsgListDao对应;会话按groupId区分
 */
public class ChatGroupMsgListDao extends Yst_BaseDao {

	public static final String TABLE_NAME = "yst_ChatGroupMsgList";
	public static final String FIELDS = "myUID,msgId,sendUser,groupId,sendUName,sendUImg,message,type,sendOK,hasRec,hasRead,diffTime,soundTime,imgSoundType,modifyDate,sumTime";

	/**
	 * Rows per page in getData; also the step between page offsets.
	 */
	public int mPageSize = 15;

	public ChatGroupMsgListDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
	}

	/** 插入自己发到群里的消息(type 1);msgId已存在时不插入 */
	public void insertSendMsg(String sendUserNo, String groupId, String sendMsg, String msgId, boolean sendOK) {
		// A non-empty result means a row with this msgId already exists for the current user. The
		// send is then logged and dropped without notifying listeners.
		if (isNotEmpty(value("Select 1 from " + TABLE_NAME + " Where myUID=? and msgId=?", getUserNo(), msgId))) {
			error("出现相同id的信息:" + sendMsg + "," + msgId);
			return;
		}
		int diff = getDiffTime(sendUserNo, groupId);
		// Continues the previous row's running total. Example: last sumTime 120 and diff 40 give
		// 160; diff 70, or a total of 310, resets it to 0. With no earlier row diff is 9999, so
		// the total starts at 0.
		int sumTime = getLastSumTime(sendUserNo, groupId) + diff;
		// 超过1分钟或累计超过5分钟就重置
		if (diff > 60 || sumTime > 300)
			sumTime = 0;
		// Image takes precedence over audio when classifying, and only audio rows keep a duration
		// parsed from the message.
		int imgSoundType = IChatProtol.isImgFile(sendMsg) ? 1 : IChatProtol.isAudioFile(sendMsg) ? 2 : 0;
		int soundTime = imgSoundType == 2 ? strToInt(IChatProtol.getAudioTimes(sendMsg)) : 0;
		insertFieldValue(FIELDS, new Object[] { getUserNo(), msgId, sendUserNo, groupId,
				XmlUtils.getFromXml(context, "my_name", ""), XmlUtils.getFromXml(context, "my_head_img", ""), sendMsg, 1,
				sendOK ? 1 : 0, 0, 0, diff, soundTime, imgSoundType, DateUtils.formatDateTime(DateUtils.now()), sumTime });
		ChatListenerManager.getInstance().notiChg_MsgChg(groupId, sendMsg, "0");
	}

	public void updateErrorMsg(String msgId) {
		updateSendOK(msgId, 0);
	}

	public void updateSucessMsg(String msgId) {
		updateSendOK(msgId, 1);
	}

	private void updateSendOK(String msgId, int sendOK) {
		try {
			execSQL("Update " + TABLE_NAME + " set sendOK=? Where myUID=? and msgId=?", new Object[] { sendOK, getUserNo(), msgId });
		} catch (Exception e) {
			error(e);
		}
	}

	/** 距群里最后一条消息的秒数,没有时为9999 */
	public int getDiffTime(String sendUser, String groupId) {
		String last = lastValue("modifyDate", groupId);
		if (isEmpty(last))
			return 9999;
		try {
			// Now minus the stored time, so an older row gives a positive count. A stored date
			// that fails to parse also yields 9999.
			return (int) DateUtils.getDiffSecond(DateUtils.now(), DateUtils.parseDateTime(last));
		} catch (ParseException e) {
			error(e);
			return 9999;
		}
	}

	public int getLastSumTime(String sendUser, String groupId) {
		return strToInt(lastValue("sumTime", groupId));
	}

	private String lastValue(String field, String groupId) {
		// Takes the latest row by insertion order (_id), not by modifyDate, scoped to this user
		// and group.
		return value("Select " + field + " from " + TABLE_NAME + " Where myUID=? and groupId=? order by _id desc limit 1",
				getUserNo(), groupId);
	}

	private String value(String sql, String... args) {
		DBManager.initializeInstance(DBHelper.getHelper(context));
		Object v = db.getValue(sql, args);
		// A null result (no row or a null column) becomes an empty string, so callers only check
		// for empty.
		return v == null ? "" : v.toString();
	}

	/** 群聊记录的第page页(0、1都是第一页),按时间升序 */
	public List<ChatMsgBean> getData(String groupId, int page) {
		DBManager.initializeInstance(DBHelper.getHelper(context));
		List<HashMap<String, String>> list = db.querySqlToList("Select * from " + TABLE_NAME
				+ " Where myUID=? and groupId=? order by modifyDate desc, _id desc limit " + mPageSize + " offset "
				+ Math.max(page - 1, 0) * mPageSize, new String[] { getUserNo(), groupId });
		List<ChatMsgBean> res = new ArrayList<ChatMsgBean>();
		// Rows arrive newest first; reversing gives oldest-to-newest order within the page.
		Collections.reverse(list);
		String preDate = null;
		for (HashMap<String, String> maps : list) {
			String modifyDate = db.getFieldValue(maps, "modifyDate");
			// 与上一条记录的时间差
			int diff = 999;
			// diff stays 999 for the first row of the page and when either date is not the
			// 19-character yyyy-MM-dd HH:mm:ss form. A date that fails to parse gives 9999.
			if (preDate != null && preDate.length() == 19 && modifyDate.length() == 19) {
				try {
					diff = (int) Math.abs(DateUtils.getDiffSecond(DateUtils.parseDateTime(preDate),
							DateUtils.parseDateTime(modifyDate)));
				} catch (ParseException e) {
					diff = 9999;
				}
			}
			preDate = modifyDate;
			// 语音时长加1秒,无法转换时为1
			String soundTime = db.getFieldValue(maps, "soundTime");
			int dur = 1;
			if (isNotEmpty(soundTime)) {
				try {
					// Fractional seconds are truncated before adding 1, so a stored 3.7 gives 4.
					// Empty or non-numeric values leave it at 1.
					dur = (int) Float.parseFloat(soundTime) + 1;
				} catch (NumberFormatException e) {
					error(e);
				}
			}
			// groupId fills the recUser slot, and isDoing starts at 0.
			ChatMsgBean bean = new ChatMsgBean(strToInt(db.getFieldValue(maps, "_id")), db.getFieldValue(maps, "msgId"),
					db.getFieldValue(maps, "sendUser"), groupId, db.getFieldValue(maps, "message"),
					strToInt(db.getFieldValue(maps, "type")), strToInt(db.getFieldValue(maps, "sendOK")), diff,
					strToInt(db.getFieldValue(maps, "imgSoundType")), dur, modifyDate, 0,
					strToInt(db.getFieldValue(maps, "sumTime")));
			bean.hasRead = strToInt(db.getFieldValue(maps, "hasRead"));
			bean.sendUserName = db.getFieldValue(maps, "sendUName");
			res.add(bean);
		}
		return res;
	}
}
