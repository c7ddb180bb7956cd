/*
 * Converts JSON to beans: subclasses map one object, and convertJsonToArrayBean applies that to
 * each element in order. It throws JSONException if an element is not an object.
 */
package com.rennevan.applib.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json转实体
 */
public abstract class BeanData<T> {

	public abstract T convertJsonToBean(JSONObject jo) throws JSONException;

	/**
	 * 数组为null时返回空列表
	 */
	public List<T> convertJsonToArrayBean(JSONArray ja) throws JSONException {
		List<T> list = new ArrayList<T>();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				list.add(convertJsonToBean(ja.getJSONObject(i)));
			}
		}
		return list;
	}
}
