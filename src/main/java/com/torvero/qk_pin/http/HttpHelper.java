/*
 * Turns a server reply JSON object into a ResultCode through one shared parser: the "result" field
 * sets the code, and the "msg" field sets the message.
 */
package com.torvero.qk_pin.http;

import com.rennevan.applib.MainApp;
import com.rennevan.applib.config.HttpConfig;
import com.rennevan.applib.http.ResultCode;
import com.rennevan.applib.http.ResultCodeParse;
import com.rennevan.applib.json.JsonUtil;
import com.torvero.qk_pin.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回数据的解析
 *
 */
public class HttpHelper {
	
	public static final ResultCodeParse RESULT_CODE_PARSE = new ResultCodeParse() {
		@Override
		public ResultCode parse(JSONObject jo) throws JSONException {
			ResultCode rc = new ResultCode();
			if(JsonUtil.isParseJson(jo, "result")) {
				String result = jo.getString("result");
				if(result.equals("succ")) {
					rc.setCode(HttpConfig.CODE_SUCCESS);
				}else if(result.equals("fail")) {
					rc.setCode(HttpConfig.CODE_FAILED);
				} else {
					// Any other result text gets Integer.MAX_VALUE as its code and is kept raw in
					// params under "result", e.g. "busy" gives {result=busy}.
					rc.setCode(Integer.MAX_VALUE);
					Map<String, Object> params = new HashMap<String, Object>();//定义一个params变量，用来保存result
					params.put("result", result);
					rc.setParams(params);
				}
			}
			// Read after result, so a msg of "-1" replaces whatever code was set above with login
			// timeout, e.g. "succ" plus "-1" ends as timeout.
			if(JsonUtil.isParseJson(jo, "msg")){
				String msg = jo.getString("msg");
				if(msg.equals("-1")) {
					rc.setCode(HttpConfig.CODE_LOGIN_TIMEOUT);
					rc.setMsg(MainApp.getContext().getString(R.string.dialog_login_timeout_msg));
				} else {
					rc.setMsg(msg);
				}
			}
			return rc;
		}
	};
	
}
