package com.torvero.qk_pin.activity.chat.dao;

import android.content.Context;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.Yst_BaseDao;
import com.torvero.ichat.db.DBHelper;
import com.torvero.ichat.db.DBManager;
import com.torvero.ichat.utils.HttpJsonUtils;
import com.torvero.qk_pin.data.UserInfoData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The unread counts of the conversation list: exec() fetches them from the server and writes
 * each into msgCnt of the current user's yst_ChatUserList row with that list_id.
 */
public class ChatListCntDao extends Yst_BaseDao {

	static final String Const_url = ChatConst.m_url_root + "?app=mobile&mod=User&act=getMsgCnt";

	public ChatListCntDao(Context context) {
		super(context, ChatListMsgDao.TABLE_NAME, null);
		// The chat database opens on first use; these may be the first to touch it.
		DBManager.initializeInstance(DBHelper.getHelper(context));
	}

	/** Expects info as an array of {list_id, num}. */
	@Override
	public void exec() throws Exception {
		info("__________url__________" + getClass().getSimpleName());
		String uid = String.valueOf(UserInfoData.getCurrentUser().getUid());
		String res = new HttpJsonUtils().getResultStr(Const_url + "&uid=" + uid);
		JSONObject ret_json = new JSONObject(res);
		debug("__________return>>>>>" + ret_json);
		if (!"succ".equals(ret_json.optString("result")))
			throw new Exception(ret_json.optString("msg"));
		JSONArray list = ret_json.optJSONArray("info");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			execSQL("Update " + mTableName + " set msgCnt=? Where myUID=? and list_id=?",
					new Object[] { o.optInt("num"), uid, o.optString("list_id") });
		}
	}
}
