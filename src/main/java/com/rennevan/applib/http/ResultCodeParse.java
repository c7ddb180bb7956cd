/*
 * Strategy that turns a response JSON object into a ResultCode; JSON errors propagate to the
 * caller.
 */
package com.rennevan.applib.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析返回码
 */
public abstract class ResultCodeParse {

	public abstract ResultCode parse(JSONObject jo) throws JSONException;
}
