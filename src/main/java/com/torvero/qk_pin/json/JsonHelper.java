package com.torvero.qk_pin.json;

import com.rennevan.applib.json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析
 *
 */
public class JsonHelper {
	
	/**
	 * 分页查询总页数标识
	 */
	public static final String FLAG_PAGE_COUNT = "pages";
	/**
	 * 分页查询总条数标识
	 */
	public static final String FLAG_PAGE_TOTAL = "total";
	/**
	 * 分页查询当前页标识
	 */
	public static final String FLAG_PAGE_INDEX = "index";

	
	/**
	 * 解析info节点的字符串，没有该节点时返回""
	 * @param jo
	 * @return
	 * @throws JSONException
	 */
	public static String parseDataString(JSONObject jo) throws JSONException{
		// A missing info node gives "" rather than null, so callers can compare the result without
		// a null check.
		String str = "";
		if (JsonUtil.isParseJson(jo, "info")) {
			str = jo.getString("info");
		}
		return str;
	}
	
	/**
	 * 解析分页JSON (info节点)
	 * @param content
	 * @return data
	 * @throws JSONException
	 */
	public static JSONArray parseDataStringByListPager(String content) throws JSONException {
		// content must be a JSON object string, or the JSONObject constructor throws
		// JSONException.
		return parseDataStringByListPager(new JSONObject(content));
	}
	
	/**
	 * 解析分页JSON (info节点)
	 * @param jo
	 * @return data
	 * @throws JSONException
	 */
	public static JSONArray parseDataStringByListPager(JSONObject jo) throws JSONException {
		//info 节点有数据，才解析，否则返回null
		if (JsonUtil.isParseJson(jo, "info") && !jo.getString("info").trim().equals("")) {
			// A blank or whitespace-only info returns null. A non-blank info that is not an array
			// makes getJSONArray throw JSONException.
			return jo.getJSONArray("info");
		}
		return null;
	}
	
	/**
	 * 解析分页参数，总条数以及总页数
	 * @param jo "{info:"",total:"",pages:""}"
	 * @return 节点名称以及数据
	 * @throws JSONException
	 */
	public static Map<String, Object> parseDataParamsByListPager(JSONObject jo) throws JSONException {
		// A key is put only when its node exists and is not "", because getInt would throw on "".
		// Any other non-numeric value still throws JSONException.
		Map<String, Object> params = new HashMap<String, Object>();
		if(JsonUtil.isParseJson(jo, FLAG_PAGE_TOTAL) ) {	// 找到总条数节点，但需要进一步确定节点是int类型
			if( !jo.getString(FLAG_PAGE_TOTAL).equals("")){
				params.put(FLAG_PAGE_TOTAL, jo.getInt(FLAG_PAGE_TOTAL));
			}
		}
		if( JsonUtil.isParseJson(jo, FLAG_PAGE_COUNT)){ // 找到总页数节点，但需要进一步确定节点是int类型
			if(!jo.getString(FLAG_PAGE_COUNT).equals("")){
				params.put(FLAG_PAGE_COUNT, jo.getInt(FLAG_PAGE_COUNT));
			}
		}
		return params;
	}
	
	/**
	 * 查看jo的key节点是否是JSONArray类型
	 * @param jo
	 * @param key
	 * @return
	 */
	public static boolean isJSONArray(JSONObject jo, String key) {
		// A JSONException from a non-array value is swallowed and reported as false.
		try {
			if (JsonUtil.isParseJson(jo, key) && jo.getJSONArray(key) != null)
				return true;
		} catch (JSONException e) {
		}
		return false;
	}
	
}
