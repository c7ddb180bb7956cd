/*
 * Stores and reads strings in one private SharedPreferences file named "xml_tools", so getFromXml
 * returns whatever saveToXml last stored under that key.
 */
package com.torvero.ichat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * xml 处理工具类
 * 
 */
public class XmlUtils {

	private static final String CONST_SHARE = "xml_tools";

	public static void saveToXml(Context context, String key, String value) {
		if(context==null) return;
		SharedPreferences sp = context.getSharedPreferences(CONST_SHARE, Context.MODE_PRIVATE);
		
		// commit writes synchronously on the calling thread.
		sp.edit().putString(key, value).commit();
	}

	public static String getFromXml(Context context, String key, String defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(CONST_SHARE, Context.MODE_PRIVATE);
		String str = sharedPreferences.getString(key, defValue);
		return str;
	}

}
