/*
 * Registers a JPush registration id for a user on the server with a form POST of regId and uid.
 * Both fields must be filled before exec. An empty value throws before any request is made. ret_ok
 * is true only when result is "succ", and ret_msg takes the server's msg. Any other result throws.
 */
package com.torvero.qk_pin.activity.chat.dao;

import android.content.Context;
import android.util.Log;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.Yst_BaseDao;
import com.torvero.ichat.utils.HttpJsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostJpushAliasDao extends Yst_BaseDao {

	public PostJpushAliasDao(Context context) {
		super(context, null, null);
	}

	static final String Const_pos_url = ChatConst.m_url_root + "?app=mobile&mod=User&act=setRegId";

	public String ret_msg;
	public boolean ret_ok;
	public String regId; // jpush的id
	public String uid;
	@Override
	public void exec() throws Exception {
		info("__________post url__________");
		// Checked before building the request, so no network call happens without both values.
		if (isEmpty(regId) || isEmpty(uid))
			throw new Exception("regId or uid is null");
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("regId", regId);
		maps.put("uid", uid);
		String res=HttpJsonUtils.post(Const_pos_url, maps);
		// The log runs after the post returns, so it is skipped when the post itself throws.
		Log.e("postJpush",Const_pos_url+maps.toString());
		JSONObject ret_json=new JSONObject(res);
		debug("__________return>>>>>"
				+ ret_json);
		String result= ret_json.optString("result");
		String info= ret_json.optString("info");
		String msg= ret_json.optString("msg");
		debug(result);
		debug(msg);
		debug(info);
		// info is parsed and logged but not kept, unlike in the other DAOs.
		ret_ok ="succ".equals(result);
		ret_msg=msg;
		if(!ret_ok)
			throw new Exception(msg);

	}

}
