/*
 * Asks the server for the follow status between the current user and the member whose id is in
 * `to`. Set `to`, call exec, then read ret_ok, ret_msg and ret_info, where ret_info holds the
 * server's info field. A result other than "succ" makes exec throw with the server's msg.
 */
package com.torvero.qk_pin.activity.chat.dao;

import android.content.Context;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.Yst_BaseDao;
import com.torvero.ichat.utils.HttpJsonUtils;
import com.torvero.qk_pin.data.UserInfoData;

import org.json.JSONObject;

public class GetFollowStatusDao extends Yst_BaseDao {

	public GetFollowStatusDao(Context context) {
		// No table name or field list is passed, and exec here touches no local table.
		super(context, null, null);
	}

	static final String Const_url = ChatConst.m_url_root + "?app=mobile&mod=User&act=get_follow_status";

	public String ret_msg,ret_info;
	public boolean ret_ok;
	public String to; //要查询的会员id
	
	
	@Override
	public void exec() throws Exception {
		info("__________url__________"+getClass().getSimpleName());
	
		HttpJsonUtils http=new HttpJsonUtils();
		// Both ids go into the query string, with uid taken from the logged-in user at call time.
		String res=http.getResultStr(Const_url+"&to="+to+"&uid="+UserInfoData.getCurrentUser().getUid());
		JSONObject ret_json=new JSONObject(res);
		debug("__________return>>>>>"
				+ ret_json);
		
		String result= ret_json.optString("result");
		String info= ret_json.optString("info");
		String msg= ret_json.optString("msg");
		debug(result);
		debug(msg);
		debug(info);
		// Fields are stored before the throw, so ret_info and ret_msg can still be read after a
		// failure.
		ret_ok ="succ".equals(result);
		ret_msg=msg;
		ret_info=info;
		if(!ret_ok)
			throw new Exception(msg);

	}

}
