/*
 * Deletes one chat conversation on the server and locally. Callers set list_id and list_type, then
 * call exec, which sends the delete request for the current user and records the outcome in ret_ok
 * and ret_msg. deleteListId removes the local copies: the current user's row for that list through
 * this DAO, then the messages exchanged with uid through dao_msg.
 */
package com.torvero.qk_pin.activity.chat.dao;

import android.content.Context;
import android.util.Log;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.ChatMsgListDao;
import com.torvero.ichat.dao.Yst_BaseDao;
import com.torvero.ichat.utils.HttpJsonUtils;
import com.torvero.qk_pin.data.UserInfoData;

import org.json.JSONObject;

public class DelMsgDao extends Yst_BaseDao {

	ChatMsgListDao dao_msg;
	public DelMsgDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
		// dao_msg is built with the same context so deleteListId can clear message rows as well as
		// list rows.
		dao_msg=new ChatMsgListDao(context);
	}

	public static final String FIELDS = "myUID,list_id, sendUID,sendUName,sendUImg,sendMsg, sendDate, msgCnt,listType,";

	public static final String TABLE_NAME = "yst_ChatUserList";

	static final String Const_pos_url = ChatConst.m_url_root + "?app=mobile&mod=User&act=messageDel";

	public String ret_msg;
	public boolean ret_ok;
	public int list_id;
	public int list_type;
	@Override
	public void exec() throws Exception {
		info("__________post url__________");
		// The current user comes from UserInfoData at call time, so a user must be logged in or
		// getUid fails.
		String url=Const_pos_url+"&list_id="+list_id+"&uid="+UserInfoData.getCurrentUser().getUid()+"&list_type="+list_type;
		Log.e("delMessage",url);
		HttpJsonUtils http=new HttpJsonUtils();
		String res=http.getResultStr(url);
		JSONObject ret_json=new JSONObject(res);
		debug("__________return>>>>>"
				+ ret_json);
		
		String result= ret_json.optString("result");
		String msg= ret_json.optString("msg");
		debug(result);
		debug(msg);
		// Only the exact text "succ" counts as success. A missing result field reads as an empty
		// string, so exec throws with msg, which may itself be empty.
		ret_ok ="succ".equals(result);
		ret_msg=msg;
		if(!ret_ok)
			throw new Exception(msg);

	}
	public void deleteListId(int list_id,int uid,int list_type){
		
		deleteSqlWhere("myUID='" + UserInfoData.getCurrentUser().getUid() + "' and list_id="+list_id);
		// Messages in both directions are removed, for example with current uid 7 and uid 9: rows
		// where myUID='7' and either sendUser='7', recUser='9' or sendUser='9', recUser='7'.
		dao_msg.deleteSqlWhere("myUID='" + UserInfoData.getCurrentUser().getUid() +  "' and ((sendUser='"+UserInfoData.getCurrentUser().getUid()+"' and recUser='"+uid+"') or (sendUser='"+uid+"' and recUser='"+UserInfoData.getCurrentUser().getUid()+"'))");
	}

}
