/*
 * Static helpers that return a new string made by appending text to a prefix, optionally as an img
 * tag carrying an id or with a trailing newline.
 */
package com.torvero.qk_pin.emoji;

public class TopicTextString {
	public static String addString(String topic1,String str){
		StringBuffer sbf = new StringBuffer(topic1);
	    sbf.append(str);
		return sbf.toString();
	}
	public static String addStringId(String topic1,int id){
		StringBuffer sbf = new StringBuffer(topic1);
		sbf.append("<img src=\"" + id + "\">");
		return sbf.toString();
	}
	public static String addString1(String topic1,String str,int type){
		StringBuffer sbf = new StringBuffer(topic1);
		sbf.append(str);
		// Only type 0 gets a newline.
		if(0 == type){
			sbf.append("\n");
		}
		return sbf.toString();
	}
	
}
