/*
 * Stores and queries one-to-one chat messages in the yst_ChatMsgList table. Every statement here
 * except updateHasRec is limited to the current user's myUID. The two insert methods first read
 * the newest row of the conversation to work out the seconds since it, a running sum of those
 * gaps, and the media type and duration. insertToDb then writes the row, skipping duplicate
 * msgIds, and the caller notifies ChatListenerManager. The update methods change sendOK, hasRec
 * and hasRead by msgId, and the resend queries use those flags to pick pending outgoing messages.
 * getData pages through one conversation with a cached Yst_Pager and returns ChatMsgBean objects,
 * oldest first.
 */
package com.torvero.ichat.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.torvero.ichat.db.Yst_Pager;
import com.torvero.ichat.listener.ChatListenerManager;
import com.torvero.ichat.msg_rec_send.IChatProtol;
import com.torvero.ichat.utils.DateUtils;
import com.torvero.ichat.utils.Lg;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天内容
 */
public class ChatMsgListDao extends Yst_BaseDao {

	public static final String TABLE_NAME = "yst_ChatMsgList";
	/**
	 * Column list handed to the base DAO; insertToDb spells out the same fourteen columns itself.
	 */
	public static final String FIELDS = "myUID,msgId,sendUser,recUser,message, type, sendOK, hasRec, hasRead, diffTime,soundTime,imgSoundType, modifyDate, sumTime ";

	public ChatMsgListDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	/**
	 * 插入接收消息
	 * @param sendUserNo  发送者编号
	 * @param recUserNo   接收者编号
	 * @param receiveMsg
	 * @param msgId
	 */
	public void insertRecMsg(String sendUserNo, String recUserNo, String receiveMsg,String msgId ) {		
		// Both lookups must run before the insert, since they read the newest existing row of this
		// conversation in either direction.
		int last_sumTime=getLastSumTime(sendUserNo, recUserNo);
		int diff = getDiffTime(sendUserNo, recUserNo);
		int imgSoundType = getSoundTypeValue(receiveMsg);
		int nSoundTime =  0;
		if (imgSoundType == 2) {
			nSoundTime = getAudioPlayTime(receiveMsg);
		}
		
		// Worked example: a last sumTime of 120 and a diff of 30 give 150. A diff of 90 is over 60
		// and resets the sum to 0, as does a first message, where getDiffTime returns 9999. A last
		// sumTime of 290 plus a diff of 20 gives 310, which is over 300, so it also resets.
		int sum_time=last_sumTime+diff;
		//超过1分钟，就重置
		if(diff>60)
			sum_time=0;
		//超过5分钟，就重置
		if(sum_time>300)
			sum_time=0;
		debug("  diff time:" + diff+"/"+sum_time);
		// Type 2 marks a received message and type 1 a sent one; getNoReadMsg and the resend
		// queries filter on these values.
		int type = 2;
		String modifyDate=DateUtils.formatDateTime(DateUtils.now(),"yyyy-MM-dd HH:mm:ss");
		// Received rows start with sendOK 1 and hasRead 0. A repeated msgId is logged and not
		// stored, but the listener below is still notified.
		insertToDb(sendUserNo, recUserNo, receiveMsg, type, true, modifyDate, 0 ,msgId,diff,nSoundTime,imgSoundType,sum_time);
		// The listener is keyed by the other party, the sender here, with "1" for a received
		// message; insertSendMsg passes the recipient and "0".
		ChatListenerManager.getInstance().notiChg_MsgChg(sendUserNo, receiveMsg,"1");
	}

	/**
	 * 插入发送消息
	 * @param sendUserNo
	 * @param recUserNo		接收用户编号
	 * @param sendMsg
	 */
	public void insertSendMsg(String sendUserNo, String recUserNo, String sendMsg,String cmdId,boolean sendOK ) {
		// Same timing calculation as insertRecMsg, including the 60-second and 300-second resets.
		int last_sumTime=getLastSumTime(sendUserNo, recUserNo);
		int diff = getDiffTime(sendUserNo, recUserNo);
		//检测是否为语音
		int imgSoundType = getSoundTypeValue(sendMsg);
		int nSoundTime =  0;
		if (imgSoundType == 2) {
			nSoundTime = getAudioPlayTime(sendMsg);
		}
		
		int sum_time=last_sumTime+diff;
		//超过1分钟，就重置
		if(diff>60)
			sum_time=0;
		//超过5分钟，就重置
		if(sum_time>300)
			sum_time=0;
		debug("  diff time:" + diff+"/"+sum_time);
		int type = 1;
		String modifyDate = DateUtils.formatDateTime(DateUtils.now(),"yyyy-MM-dd HH:mm:ss");
		// cmdId becomes the row's msgId, so updateErrorMsg and updateSucessMsg can later change
		// the sendOK stored here by iif as 1 or 0.
		insertToDb(sendUserNo, recUserNo, sendMsg, type, sendOK, modifyDate, 0, cmdId,diff,nSoundTime,imgSoundType,sum_time);				
		
		Lg.info("\u6210\u529f\u63d2\u5165\u53d1\u9001\u6d88\u606f:"+sendUserNo+","+recUserNo+","+sendMsg+","+modifyDate+","+sendOK+","+diff);
		ChatListenerManager.getInstance().notiChg_MsgChg(recUserNo, sendMsg,"0");
	}

	/**
	 * 插入消息记录
	 * @param sendUserNo
	 * @param recUserNo
	 * @param message
	 * @param type
	 * @param modifyDate
	 * @param hasRead
	 */
	public void insertToDb(String sendUserNo, String recUserNo,
			String message, int type, boolean sendOK, String modifyDate, int hasRead,String msgId,int diff,int soundTime,int imgSoundType,int sum_time) {
		// The duplicate check is limited to the current myUID, so the same msgId can be stored
		// once per local user.
		boolean existsMsgId = existsMsgId(msgId);
		if(!existsMsgId){
			//发送聊天消息1条
			String strFields = "myUID,msgId,sendUser, recUser, message,  type, sendOK, hasRec, hasRead, diffTime, soundTime, imgSoundType, modifyDate, sumTime";
			// Values must stay in the same order as strFields; hasRec always starts at 0.
			Object[] objVals = {getUserNo(), msgId,sendUserNo, recUserNo, message, type, iif(sendOK,1,0), 0, hasRead
					,diff,soundTime,imgSoundType,modifyDate,sum_time};
			insertFieldValue(strFields, objVals);
		}else{
			error("_______________>>>>>>>>\u51fa\u73b0\u76f8\u540cid\u7684\u4fe1\u606f:"+message+","+msgId);
		}
	}
	
	/**
	 * 判断用户名是否存在
	 * @param username
	 * @return
	 */
	public boolean existsUsername(String username) {
		// Matches any message where the user is either sender or receiver; an empty result from
		// getValue means none.
		String strSql = "Select * from " + TABLE_NAME + " Where "
				+ "myUID='" + getUserNo() + "'" + "  and (sendUser=" + quote(username)
				+ " or recUser=" + quote(username) + ") ";
		
		String strVal = getValue(strSql);
		return isNotEmpty(strVal);
	}

	/**
	 * 判断cmcId是否存在
	 * @param cmcId
	 * @return
	 */
	public boolean existsMsgId(String cmcId) {
		String strSql = "Select * from " + TABLE_NAME + " Where "
				+ "myUID='" + getUserNo() + "'" + "  and msgId=" + quote(cmcId)
				+ " limit 1";
		
		String strVal = getValue(strSql);
		return isNotEmpty(strVal);
	}
	
	/**
	 * 更新消息是否发送成功
	 * @param cmdId
	 */
	public void updateErrorMsg(String cmdId) {
	
		// Marks a sent message as failed. msgId is bound as a parameter, and exceptions are logged
		// rather than rethrown.
		String strSql = "Update " + TABLE_NAME + " set "
				+ " sendOK=0  Where " + "myUID='" + getUserNo() + "'" + " and msgId=? ";
		try {
			execSQL(strSql, new Object[] { cmdId });
		} catch (Exception e) {
			error(e);
		}
	}
	
	public void updateSucessMsg(String cmdId) {
	
		// Counterpart of updateErrorMsg that sets sendOK back to 1.
		String strSql = "Update " + TABLE_NAME + " set "
				+ " sendOK=1  Where " + "myUID='" + getUserNo() + "'" + " and msgId=? ";
		try {
			execSQL(strSql, new Object[] { cmdId });
		} catch (Exception e) {
			error(e);
		}
	}
	
	/**
	 * 根据消息ID,更新对方是否已经接收
	 * @param msgId
	 */
	public void updateHasRec(String msgId) {
	
		// Unlike the other updates, this one filters on msgId alone and not on myUID, so every row
		// carrying that id is marked received.
		String strSql = "Update " + TABLE_NAME + " set "
				+ " hasRec=1 Where  msgId=? ";
		try {
			execSQL(strSql, new Object[] { msgId });
		} catch (Exception e) {
			error(e);
		}
	}
	
	/**
	 * 更新消息是否已经阅读
	 * @param msgId
	 */
	public void updateReadStatus(String msgId, int hasReaded) {
		
		String strSql = "Update " + TABLE_NAME + " set "
				+ " hasRead=1 Where " + "myUID='" + getUserNo() + "'" + " and msgId=? ";
		
		// A msgId of "0" switches to marking every unread row of the current user, across all
		// conversations. That statement has no placeholder, so it runs through execSQL without
		// arguments.
		boolean allMsg = "0".equals(msgId);
		if(allMsg){//如果msgId是0，那么就更新该用户的所有信息
			strSql = "Update " + TABLE_NAME + " set "
					+ " hasRead=1 Where " + "myUID='" + getUserNo() + "'" + " and hasRead=0 ";
		}
		
		try {
			if (allMsg)
				execSQL(strSql);
			else
				execSQL(strSql, new Object[] { msgId });
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 获取未读的接收消息
	 * @param fromUser
	 */
	public ArrayList<HashMap<String, String>> getNoReadMsg(String fromUser) {
		// Returns _id and msgId of received (type 2) unread messages that fromUser sent to the
		// current user.
		String strSql = "Select " + "_id,msgId"
				+ " from " + TABLE_NAME + " Where "
				+ "myUID='" + getUserNo() + "'" + "  "
				+ "  and type=2 and hasRead=0 and sendUser=" + quote(fromUser) + " and recUser='" + getUserNo() + "' ";

		return findList(strSql);		
	}
	
	/**
	 * 检测是否有需要发送的消息
	 * 
	 * @return 需要重发的最小_id，无需重发时为null
	 */
	public String chkNeedResendMsg(String toUser) {
		// Finds the oldest unread message the current user sent to toUser; min(_id) gives an empty
		// value when there is none.
		String strSql = "Select min(_id) from " + TABLE_NAME + " Where "
				+ "myUID='" + getUserNo() + "'" + " and type=1  "
				+ " and hasRead=0 and sendUser='" + getUserNo() + "'  and recUser=" + quote(toUser)
				+ " limit 20";
		
		String minId = getValue(strSql);
		debug(minId);
		if (isEmpty(minId))
			return null;
		
		//如果后面有对方发来的消息，则需要重发
		strSql = "Select * from " + TABLE_NAME + " Where "
				+ "myUID='" + getUserNo() + "'" + " and _id>" + minId + "  and sendUser=" + quote(toUser)
				+ " and recUser='" + getUserNo() + "' ";
		
		// Resends only if the conversation moved on after that message. The first test is whether
		// a later message came from toUser to the current user.
		String strVal = getValue(strSql);
		if (!isNotEmpty(strVal)) {
			//否则后面要有已发送且对方已经阅读的消息才重发，不然跳过
			strSql = "Select * from " + TABLE_NAME + " Where "
					+ "myUID='" + getUserNo() + "'" + " and _id>" + minId  
					+ " and sendUser='" + getUserNo() + "' and recUser=" + quote(toUser) + " and hasRead=1 ";
			
			// Otherwise a later sent message that toUser has already read also counts; with
			// neither, null is returned. Example: an unread sent id of 40 with a reply at id 45
			// returns "40".
			strVal = getValue(strSql);
			if (!isNotEmpty(strVal))
				return null;
		}
		
		return minId;
	}

	/**
	 * 获取需要发送的消息
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getNeedResendMsg(String toUser, String minId)
	{
		
		// minId comes from chkNeedResendMsg; returns up to 20 unread sent messages from that id
		// on, including it.
		String strSql = "Select * from " + TABLE_NAME + " Where "
				+ "myUID='" + getUserNo() + "'" + " and _id>=" + minId
				+ "  "
				+ " and type=1 and hasRead=0 and sendUser='" + getUserNo() + "'  and recUser=" + quote(toUser)
				+ " limit 20 ";

		return findList(strSql);
	}

	/**
	 * 清空聊天记录
	 */
	public void clearAllMsg() {
		// Both statements share one try block, so if the delete throws, the is_del update is
		// skipped.
		String strSql = " Delete from " + TABLE_NAME + " " + " Where "
				+ "myUID='" + getUserNo() + "'" + " ";
		
		String strFlagSql = " Update " + TABLE_NAME + " set " +" is_del=1 "+ " Where "
				+ "myUID='" + getUserNo() + "'" + " ";
		try {
			execSQL(strSql);
			execSQL(strFlagSql);
		} catch (Exception e) {
			error(e);
		}
	}
	/**
	 * Variant keyed on hasRec rather than hasRead, where a null hasRec counts as not received.
	 * Returns null when nothing is pending, otherwise up to 20 rows starting at the oldest
	 * unreceived id.
	 */
	public ArrayList<HashMap<String, String>> getNeedResendMsg(String niceName) {
		String strSql = "Select min(_id) from " + TABLE_NAME + " Where "
				+ "myUID='" + getUserNo() + "'"
				+ "  and sendUser='"
				+ getUserNo()
				+ "'   and recUser="
				+ quote(niceName)
				+ "  and ifnull(hasRec,0)=0 "
				+ "";

		String minId = getValue(strSql);
		debug(minId);
		if (isEmpty(minId))
			return null;

		strSql = "Select * from " + TABLE_NAME + "  Where "
				+ "myUID='" + getUserNo() + "'" + "  and _id>=" + minId
				+ " and sendUser='" + getUserNo()
				+ "'   and recUser=" + quote(niceName)
				+ "  and ifnull(hasRec,0)=0  limit 20";

		ArrayList<HashMap<String, String>> listMsg = findList(strSql);
		return listMsg;
	}

	@Override
	public void exec() throws Exception {
		
	}

	/*--------分割线----------分割线----------分割线-----------*/
	/**
	 * 获取图片语音类型
	 * @param message 信息内容
	 * @return 0 文本, 1 图片, 2 语音
	 */
	private int getSoundTypeValue(String message) {		
		
		// The image check runs first, so a message that both tests accept counts as an image (1).
		int imgSoundType =0;
		if (IChatProtol.isImgFile(message)) {//如果是图片
			imgSoundType =  1;
		}else if (IChatProtol.isAudioFile(message)) {//如果是音频
			imgSoundType = 2;			
		}
		
		return imgSoundType;
		
	}

	/**
	 * 返回时间差
	 * @param sendUser
	 * @param recUser
	 * @return
	 */
	public int getDiffTime(String sendUser, String recUser) {

		String sLastDate = getLastDate(sendUser, recUser);

		// 9999 means there is no earlier message in either direction. It is above the 60-second
		// limit, so callers reset sumTime.
		if (isEmpty(sLastDate))
			return 9999;

		Date _lastDate = null;

		try {
			_lastDate = DateUtils.parseDateTime(sLastDate);
		} catch (ParseException e) {
			error(e);

			// A modifyDate that fails to parse is treated the same as having no earlier message.
			return 9999;
		}

		// Gap between now and the last row's modifyDate, cast from long to int.
		long lDiff = DateUtils.getDiffSecond(DateUtils.now(), _lastDate);

		return (int) lDiff;
	}

	/**
	 * 获取最后的日期
	 * @param sendUser
	 * @param recUser
	 * @return
	 */
	private String getLastDate(String sendUser, String recUser) {
		// Covers both directions of the conversation and takes the highest _id, which is the most
		// recently inserted row and not necessarily the latest modifyDate.
		String strSql = "Select modifyDate from " + TABLE_NAME + " Where "
				+ "myUID='" + getUserNo() + "'" + "  and ( (sendUser=" + quote(sendUser)
				+ " and recUser=" + quote(recUser) + ") " + "    or (recUser="
				+ quote(sendUser) + " and sendUser=" + quote(recUser) + ") " + " ) "
				+ "  order by _id desc limit 1";

		return getValue(strSql);
	}

	public int getLastSumTime(String sendUser, String recUser) {
		String strSql = "Select sumTime from " + TABLE_NAME + " Where "
				+ "myUID='" + getUserNo() + "'" + "  and ( (sendUser=" + quote(sendUser)
				+ " and recUser=" + quote(recUser) + ") " + "    or (recUser="
				+ quote(sendUser) + " and sendUser=" + quote(recUser) + ") " + " ) "
				+ "  order by _id desc limit 1";
		String value = getValue(strSql);
		// Returns 0 when the conversation has no rows or its sumTime is empty.
		if (value == null || value.length() == 0) {
			return 0;
		}
		return Integer.valueOf(value);
	}
	
	private int getAudioPlayTime(String msg){
		
		int time = 0;
		// An empty duration string gives 0; text that does not parse is logged and also gives 0.
		String sTime = IChatProtol.getAudioTimes(msg);
		
		if (isEmpty(sTime)) {
			return time;
		}
		
		try{
			time = Integer.valueOf(sTime);		
		}catch (Exception e) {
			Lg.error(e);
		}
		
		return time;
	} 
	
	private int iif(boolean bBool, int val0, int val1) {
		return bBool ? val0 : val1;
	}
	
	/**
	 * Escapes the value and wraps it in single quotes. String.valueOf turns null into the text
	 * null, so a null argument matches the literal string "null" and not SQL NULL.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	
	/*-----------------历史记录-------------*/
	public int mPageSize = 15;
	/**
	 * Pager and the where clause it was built for, reused across getData calls while the
	 * conversation stays the same.
	 */
	Yst_Pager pager;	
	private String pagerWhere;
	
	/**
	 * 获取与指定用户的聊天记录（按页）
	 * @return
	 */
	public List<ChatMsgBean> getData(String toChatUserNo, int page) {
		List<ChatMsgBean> res = new ArrayList<ChatMsgBean>();
		
		// Covers both directions between the current user and toChatUserNo.
		String sqlWhere = "myUID='" + getUserNo() + "'" + " and   ( "
				+ " ( sendUser=" + quote(toChatUserNo) + " and recUser='"+getUserNo()+"' ) or "
				+ "   ( recUser=" + quote(toChatUserNo) + "  and sendUser='" + getUserNo() + "') "
				+ ") ";

		// The pager is rebuilt whenever the where clause changes, and kept for later calls otherwise.
		if(pager==null || !sqlWhere.equals(pagerWhere)) {
			// Sorted newest first, so page numbers count back from the latest messages.
			pager = new Yst_Pager(TABLE_NAME, "_id", sqlWhere,
					"modifyDate desc, _id desc", mPageSize);
			pagerWhere = sqlWhere;
		}
		
		String sql = pager.getSql(page);
		String _preDate = null;
		List<HashMap<String, String>> list = findList(sql);
		// Reversed to oldest first so that _preDate below holds the previous message when gaps are
		// computed.
		Collections.reverse(list);
		for (HashMap<String, String> maps : list) {
			String _id = db.getFieldValue(maps, "_id");
			String msgId = db.getFieldValue(maps, "msgId");
			String sendUser = db.getFieldValue(maps, "sendUser");
			String recUser = db.getFieldValue(maps, "recUser");
			String message = db.getFieldValue(maps, "message");
			String type = db.getFieldValue(maps, "type");
			String sendOK = db.getFieldValue(maps, "sendOK");
			String hasRead = db.getFieldValue(maps, "hasRead");
			
			String diffTime = db
					.getFieldValue(maps, "diffTime");
			String sumTime=db.getFieldValue(maps, "sumTime");
			String imgSoundType=db.getFieldValue(maps, "imgSoundType");
			String soundTime = db.getFieldValue(maps, "soundTime");
			String modifyDate = db.getFieldValue(maps, "modifyDate");
			// Example: a soundTime of "3.7" gives 4. An empty value keeps 1, and an unparsable one
			// is logged and also keeps 1.
			int iDur = 1;
			if(soundTime!=null&&soundTime.length()>0){
				try {
					float fDur = Float.valueOf(soundTime);
					iDur = (int) fDur + 1;
				} catch (Exception e) {
					error("\u8f6c\u6362\u9519\u8bef\uff1a"+soundTime);
					error(e);
				}
			}
			
			int iSumTime=0;
			if(isNotEmpty(sumTime)){
				iSumTime=Integer.valueOf(sumTime);
			}
			
			//与上一条记录的时间差
			String _diffTime = "" + getDiffTimeBetweenDate(_preDate, modifyDate);
			_preDate = modifyDate;
			// The bean gets the gap computed above and the stored sumTime, parsed with a default
			// of 0.
			ChatMsgBean bean = new ChatMsgBean(strToInt(_id), msgId,
					sendUser, recUser, message, strToInt(type),
					strToInt(sendOK), strToInt(_diffTime), strToInt(imgSoundType), iDur, modifyDate, 0,iSumTime);
			bean.hasRead = strToInt(hasRead);
			
			res.add(bean);
		}
		
		//根据modifyDate升序排序，日期无法解析时按_id排序
		Collections.sort(res, new Comparator<ChatMsgBean>() {
			@Override
			public int compare(ChatMsgBean c1, ChatMsgBean c2) {
				int i;
				try {
					i = Long.compare(DateUtils.parseDateTime(c1.modifyDate)
							.getTime(), DateUtils.parseDateTime(
							c2.modifyDate).getTime());
				} catch (ParseException e) {
					i = c1._id - c2._id;
				}
				return i;
			}
		});
		
		return res;
	}

	/**
	 * 返回时间差
	 * @param fromtDate
	 * @param toDate
	 * @return
	 */
	private long getDiffTimeBetweenDate(String fromtDate, String toDate) {
		// Returns 999 when either date is null or not 19 characters long (the length of yyyy-MM-dd
		// HH:mm:ss), 9999 when parsing fails, and otherwise the gap in seconds.
		long res=999;
		if(fromtDate==null||fromtDate.length()!=19)
			return res;
		if(toDate==null||toDate.length()!=19)
			return res;

		Date _fromtDate = null;
		Date _toDate = null;
		try {
			_fromtDate = DateUtils.parseDateTime(fromtDate);
			_toDate = DateUtils.parseDateTime(toDate);
		} catch (ParseException e) {
			error(e);

			return 9999;
		}

		long lDiff = DateUtils.getDiffSecond(_fromtDate, _toDate);
		// Negated so that the order of the two dates does not matter.
		if (lDiff <= 0)
			lDiff = -lDiff;
		return lDiff;
	}

}
