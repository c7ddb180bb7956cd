package com.torvero.qk_pin.activity.chat.dao;

import android.content.Context;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.Yst_BaseDao;
import com.torvero.ichat.db.DBHelper;
import com.torvero.ichat.db.DBManager;
import com.torvero.ichat.utils.HttpJsonUtils;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.MessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The conversation list, kept in yst_ChatUserList. exec() fetches the current user's
 * conversations from the server and stores them (a row per list_id; its unread count is left to
 * ChatListCntDao and incNum). getData() reads the rows back, newest first.
 */
public class ChatListMsgDao extends Yst_BaseDao {

	public static final String TABLE_NAME = "yst_ChatUserList";

	static final String Const_url = ChatConst.m_url_root + "?app=mobile&mod=User&act=getMsgList";

	public ChatListMsgDao(Context context) {
		super(context, TABLE_NAME, null);
		// The chat database opens on first use; these may be the first to touch it.
		DBManager.initializeInstance(DBHelper.getHelper(context));
	}

	private String myUid() {
		return String.valueOf(UserInfoData.getCurrentUser().getUid());
	}

	/**
	 * Expects info as an array of {list_id, list_type, from_uid, uname, avatar_small, content,
	 * ctime}, ctime in epoch milliseconds.
	 */
	@Override
	public void exec() throws Exception {
		info("__________url__________" + getClass().getSimpleName());
		String res = new HttpJsonUtils().getResultStr(Const_url + "&uid=" + myUid());
		JSONObject ret_json = new JSONObject(res);
		debug("__________return>>>>>" + ret_json);
		if (!"succ".equals(ret_json.optString("result")))
			throw new Exception(ret_json.optString("msg"));
		JSONArray list = ret_json.optJSONArray("info");
		// One load at a time: MyReceiver's and C1's instances load at once for a new conversation,
		// and both would insert its row.
		synchronized (ChatListMsgDao.class) {
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				String list_id = o.optString("list_id");
				Object[] vals = { o.optString("from_uid"), o.optString("uname"), o.optString("avatar_small"),
						o.optString("content"), o.optString("ctime"), o.optInt("list_type"), myUid(), list_id };
				if (db.exists("Select 1 From " + TABLE_NAME + " Where myUID=? and list_id=?", new String[] { myUid(), list_id }))
					execSQL("Update " + TABLE_NAME + " set sendUID=?, sendUName=?, sendUImg=?, sendMsg=?, sendDate=?, listType=? Where myUID=? and list_id=?", vals);
				else
					execSQL("Insert Into " + TABLE_NAME + "(sendUID, sendUName, sendUImg, sendMsg, sendDate, listType, myUID, list_id, msgCnt) values(?,?,?,?,?,?,?,?,0)", vals);
			}
		}
	}

	/** The current user's conversations, the latest message first. */
	public List<MessageInfo> getData() {
		List<MessageInfo> res = new ArrayList<MessageInfo>();
		List<HashMap<String, String>> rows = db.querySqlToList("Select * From " + TABLE_NAME
				+ " Where myUID=? order by sendDate desc", new String[] { myUid() });
		for (HashMap<String, String> maps : rows) {
			MessageInfo info = new MessageInfo();
			info.setList_id(strToInt(db.getFieldValue(maps, "list_id")));
			info.setList_type(strToInt(db.getFieldValue(maps, "listType")));
			info.setFrom_uid(strToInt(db.getFieldValue(maps, "sendUID")));
			info.setMessage_id(strToInt(db.getFieldValue(maps, "msgCnt")));
			info.setUname(db.getFieldValue(maps, "sendUName"));
			info.setAvatar_small(db.getFieldValue(maps, "sendUImg"));
			info.setContent(db.getFieldValue(maps, "sendMsg"));
			info.setCtime(db.getFieldValue(maps, "sendDate"));
			res.add(info);
		}
		return res;
	}

	/** Whether the current user has a conversation row with uid. */
	public boolean existsUser(String uid) {
		return db.exists("Select 1 From " + TABLE_NAME + " Where myUID=? and sendUID=?", new String[] { myUid(), uid });
	}

	/** A new one-to-one message from uid: one more unread, and msg becomes the row's last message. */
	public void incNum(String uid, String msg) {
		try {
			execSQL("Update " + TABLE_NAME + " set msgCnt=msgCnt+1, sendMsg=?, sendDate=? Where myUID=? and sendUID=? and listType=1",
					new Object[] { msg, String.valueOf(System.currentTimeMillis()), myUid(), uid });
		} catch (Exception e) {
			error(e);
		}
	}
}
