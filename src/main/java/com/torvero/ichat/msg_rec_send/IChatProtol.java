/*
 * Reads and builds the small JSON message protocol that chat text uses to carry image and audio
 * references. A message counts as protocol text when its trimmed form is wrapped in braces; the
 * image and audio checks then look for a quoted key anywhere in the text. The getters pull the
 * nested object by that key and read its fields through getJsonValue, so each returns an empty
 * string rather than null when parsing or lookup fails. The two format templates at the end
 * produce messages these getters can read back.
 */
package com.torvero.ichat.msg_rec_send;

import com.torvero.ichat.utils.Lg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 截取消息协议等
 */
public class IChatProtol {

	/**
	 * 判断是否是协议
	 * 
	 * @return
	 */
	public static boolean isChatPro(String msg) {
		// This only checks the outer braces after trimming; the text is not parsed, so it can
		// still fail later in getJsonValue.
		return msg != null && msg.trim().startsWith("{")
				&& msg.trim().endsWith("}");// 判断Json格式
	}

	/**
	 * 根据内容判断是否要隐藏
	 * 
	 * @param msg
	 *            消息
	 * @return
	 */
	public static boolean isHideProtocol(String msg) {
		// Always false, so no message is hidden by content.
		return false;
	}

	/**
	 * 判断是否是图片协议
	 * 
	 * @param msg
	 * @return
	 */
	public static boolean isImgFile(String msg) {
		// A plain substring test, so "image" in quotes anywhere (even inside a value) makes this
		// true.
		return isChatPro(msg) && msg.indexOf("\"image\"") != -1;
	}

	/**
	 * 根据协议得到图片文件名
	 * 
	 * @param msg
	 * @return
	 */
	public static String getImgFile(String msg) {
		String ret = "";
		if (!isImgFile(msg))
			return ret;
		// optString turns the nested object back into JSON text, which the next call parses again
		// to read fileName.
		String imgStr = getJsonValue(msg, "image");
		try {
			ret = getJsonValue(imgStr, "fileName");
		} catch (Exception e) {
			Lg.error(e);
		}
		return ret;
	}

	/**
	 * 判断是否是音频协议
	 * 
	 * @param msg
	 * @return
	 */
	public static boolean isAudioFile(String msg) {
		return isChatPro(msg) && msg.indexOf("\"audio\"") != -1;
	}

	/**
	 * 根据协议得到音频文件名
	 * 
	 * @param msg
	 * @return
	 */
	public static String getAudioFile(String msg) {
		String ret = "";
		if (!isAudioFile(msg))
			return ret;
		String imgStr = getJsonValue(msg, "audio");
		try {
			ret = getJsonValue(imgStr, "fileName");
		} catch (Exception e) {
			Lg.error(e);
		}
		return ret;
	}

	/**
	 * 根据协议得到音频时常
	 * 
	 * @param msg
	 * @return
	 */
	public static String getAudioTimes(String msg) {
		String ret = "";
		if (!isAudioFile(msg))
			return ret;
		String imgStr = getJsonValue(msg, "audio");
		try {
			// A numeric times value such as 5 comes back as the string "5".
			ret = getJsonValue(imgStr, "times");
		} catch (Exception e) {
			Lg.error(e);
			ret = "0";
		}
		return ret;
	}

	/**
	 * Json值
	 * 
	 * @param jsonStr
	 * @return 不能返回NULL
	 */
	public static String getJsonValue(String jsonStr, String name)
	{
		String ret = "";
		try {
			// A parse failure is logged and the method returns "" instead of throwing.
			JSONObject imgJson = new JSONObject(jsonStr);			
			ret = getJsonValue(imgJson, name);
		} catch (JSONException e) {
			Lg.error(e);
		}
		return ret;
	}

	/**
	 * Json值
	 * 
	 * @param jsonObj
	 * @param name
	 * @return 不能返回NULL
	 */
	public static String getJsonValue(JSONObject jsonObj, String name) {
		// If the exact key is missing or empty, the upper-case key is tried next; e.g. name
		// "fileName" also finds a "FILENAME" entry. A literal "null" value is returned as "".
		String ret = jsonObj.optString(name);
		if (ret == null || ret.length() == 0) {
			if (jsonObj.has(name.toUpperCase()))
				ret = jsonObj.optString(name.toUpperCase());
			else if (jsonObj.toString().toUpperCase()
					.indexOf(name.toUpperCase()) > -1)// 键名大小写不一致
				Lg.error(jsonObj.toString() + " >>>getJsonValue/设计错误,没找到:"
						+ name);
			if ("null".equals(ret))
				ret = "";
		}
		if ("null".equals(ret))
			ret = "";
		return ret;
	}

	public static String CHAT_PRO_IMAGE_0 = "{\"image\":{\"fileName\":\"%s\"}}";

	/**
	 * times is left unquoted so it is stored as a number; formatting with "a.amr" and "5" yields a
	 * message that getAudioTimes reads back as "5".
	 */
	public static String CHAT_PRO_AUDIO_0 = "{\"audio\":{\"fileName\":\"%s\",\"times\": %s}}";

}
