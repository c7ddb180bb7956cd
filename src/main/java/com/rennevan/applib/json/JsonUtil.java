/*
 * isParseJson is false both for an absent key and for one holding JSON null.
 */
package com.rennevan.applib.json;

import org.json.JSONObject;

/**
 * json工具
 */
public class JsonUtil {

	/**
	 * 节点存在且不为null时可解析
	 */
	public static boolean isParseJson(JSONObject jo, String key) {
		return jo.has(key) && !jo.isNull(key);
	}
}
