/*
 * Maintains the yst_ChatUserList table of people the current user has chatted with, with each row
 * limited to myUID and keyed by sendUID. insertToDb replaces any existing row for a sender with a
 * fresh one, and updateLastMsg raises its count and stores the newest text. The getters read the
 * stored name and avatar, and two group variants read yst_ChatGroupMsgList instead. getData pages
 * through the rows for one sender with a cached Yst_Pager, drops rows without a full date, and
 * returns ChatUserBean objects sorted by sendDate.
 */
package com.torvero.ichat.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.torvero.ichat.db.Yst_Pager;
import com.torvero.ichat.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天过的用户名单
 */
public class ChatUserListDao extends Yst_BaseDao {

	public static final String TABLE_NAME = "yst_ChatUserList";
	public static final String FIELDS = "myUID,list_id, sendUID,sendUName,sendUImg,sendMsg, sendDate, msgCnt,listType,";

	public ChatUserListDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	/**
	 * 插入消息记录
	 */
	public void insertToDb(String sendUserNo,
			String sendUserName, String sendUserImg) {

		// Delete-then-insert keeps one row per sendUID for the current user, and the new row
		// resets sendMsg to empty, msgCnt to 0 and listType to 1.
		if (existsUsername(sendUserNo)) {
			//如果用户已存在，那么就删除重新添加
			String strSqlWhere = "myUID='" + getUserNo() + "'" + "  and sendUID=" + quote(sendUserNo);
			deleteSqlWhere(strSqlWhere);
		}
		
		String strFields = "myUID, sendUID,sendUName,sendUImg,sendMsg, sendDate, msgCnt,listType";
		// Values follow the order of strFields; sendDate is the current time.
		Object[] objVals = { getUserNo(), sendUserNo, sendUserName,
				sendUserImg, "", DateUtils.formatDateTime(new Date()), 0,1};
		insertFieldValue(strFields, objVals);
	}

	/**
	 * 判断用户是否存在
	 * @param username
	 * @return
	 */
	public boolean existsUsername(String username) {
		String strSql = "Select * from " + TABLE_NAME + " Where "
				+ "myUID='" + getUserNo() + "'" + "  and sendUID=" + quote(username) + " ";
		
		String strVal = getValue(strSql);
		return isNotEmpty(strVal);
	}

	/**
	 * 获取用户昵称
	 * @param sendUserNo
	 * @return
	 */
	public String getUserName(String sendUserNo) {
		String strSql = "Select sendUName from " + TABLE_NAME + " Where "
				+ "myUID='" + getUserNo() + "'" + "  and sendUID=" + quote(sendUserNo) + " ";
		
		String strVal = getValue(strSql);
		return strVal;
	}

	/**
	 * 获取用户头像
	 * @param sendUserNo
	 * @return
	 */
	public String getUserImg(String sendUserNo) {
		String strSql = "Select sendUImg from " + TABLE_NAME + " Where "
				+ "myUID='" + getUserNo() + "'" + "  and sendUID=" + quote(sendUserNo) + " ";
		
		String strVal = getValue(strSql);
		return strVal;
	}
	/**
	 * 获取群组用户昵称
	 * @param sendUserNo
	 * @return
	 */
	public String getGroupUserName(String sendUserNo) {
		// The group lookups query yst_ChatGroupMsgList, matching the name on groupId and the
		// avatar on sendUser. Neither query sets an order, so with several matching rows it does
		// not fix which value comes back.
		String strSql = "Select sendUName from yst_ChatGroupMsgList Where "
				+ "myUID='" + getUserNo() + "'" + "  and groupId=" + quote(sendUserNo) + " ";
		
		String strVal = getValue(strSql);
		return strVal;
	}
	/**
	 * 获取群组用户头像
	 * @param sendUserNo
	 * @return
	 */
	public String getGroupUserImg(String sendUserNo) {
		String strSql = "Select sendUImg from yst_ChatGroupMsgList Where "
				+ "myUID='" + getUserNo() + "'" + "  and sendUser=" + quote(sendUserNo) + " ";
		
		String strVal = getValue(strSql);
		return strVal;
	}
	
	
	/**
	 * 更新最新的消息记录（消息数加1，内容）
	 * @param sendUserNo
	 * @param sendMsg
	 */
	public void updateLastMsg(String sendUserNo, String sendMsg) {
	
		// msgCnt is incremented inside the SQL, so no read is needed first. If the sender has no
		// row, nothing changes; errors are logged, not thrown.
		String strSql = "Update " + TABLE_NAME + " set "
				+ " msgCnt=msgCnt+1, sendMsg=?  Where " + "myUID='" + getUserNo() + "'" + "  and sendUID=? ";
		try {
			execSQL(strSql, new Object[] { sendMsg, sendUserNo });
		} catch (Exception e) {
			error(e);
		}
	}
	
	/*-----------------------*/	
	public int mPageSize = 20;
	/**
	 * Pager and the where clause it was built for, reused while the same sender is requested.
	 */
	Yst_Pager pager;
	private String pagerWhere;

	/**
	 * 获取每页数据
	 */
	public List<ChatUserBean> getData(String sendUserNo, int page) {
		List<ChatUserBean> res = new ArrayList<ChatUserBean>();

		String sqlWhere = "myUID='" + getUserNo() + "'" + " and sendUID="+quote(sendUserNo)+" ";

		// The pager is rebuilt whenever the where clause changes, and kept for later calls otherwise.
		if(pager==null || !sqlWhere.equals(pagerWhere)) {
			pager = new Yst_Pager(TABLE_NAME, "_id", sqlWhere,
					"_id desc", mPageSize);
			pagerWhere = sqlWhere;
		}
		
		String sql = pager.getSql(page);
		
		List<HashMap<String, String>> list = findList(sql);
		for (HashMap<String, String> maps : list) {
			String _id = db.getFieldValue(maps, "_id");
			String sendUName = db.getFieldValue(maps, "sendUName");
			String sendUImg = db.getFieldValue(maps, "sendUImg");
			String sendMsg = db.getFieldValue(maps, "sendMsg");
			String sendDate = db.getFieldValue(maps, "sendDate");
			String msgCnt = db.getFieldValue(maps, "msgCnt");
			String list_type = db.getFieldValue(maps, "listType");
			
			// Rows whose sendDate is null or 10 characters or shorter, such as a date without a
			// time, are skipped.
			if(sendDate==null||sendDate.length()<=10)
				continue;
			
			ChatUserBean bean = new ChatUserBean(strToInt(_id), sendUName,
					sendUImg, sendMsg, sendDate, strToInt(msgCnt), strToInt(list_type));
			
			res.add(bean);
		}

		//根据sendDate升序排序
		Collections.sort(res, new Comparator<ChatUserBean>() {
			@Override
			public int compare(ChatUserBean c1, ChatUserBean c2) {
				// When either date fails to parse, i stays 0 and the pair counts as equal.
				int i = 0;
				try {
					i = Long.compare(
					DateUtils.parseDateTime(c1.sendDate).getTime(), DateUtils.parseDateTime(c2.sendDate).getTime());
				} catch (ParseException e) {
				}
				return i;
			}
		});

		return res;
	}





	@Override
	public void exec() throws Exception {
		
	}

	/**
	 * Same quoting as ChatMsgListDao: the value is escaped and single-quoted, and a null becomes
	 * the text null.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

}
