/*
 * Strategy for a response JSON object: parseDataString extracts the data text, which the other two
 * methods receive along with the whole object.
 */
package com.rennevan.applib.http;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析返回数据：先取数据字符串，再由它解析数据及参数
 */
public abstract class ResultParse<T> {

	public abstract String parseDataString(JSONObject jo) throws JSONException;

	public abstract T parseData(JSONObject jo, String data) throws JSONException;

	public abstract Map<String, Object> parseParams(JSONObject jo, String data) throws JSONException;
}
