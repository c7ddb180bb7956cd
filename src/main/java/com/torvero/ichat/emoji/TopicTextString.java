/*
 * Static string helpers for composing message text: plain appends, an img tag whose src is an
 * integer id, and an append that adds a newline only when its flag is 0.
 */
package com.torvero.ichat.emoji;

public class TopicTextString {
	public static String addString(String text, String addText) {
		StringBuffer buffer = new StringBuffer(text);
		buffer.append(addText);
		return buffer.toString();
	}
	
	public static String addStringId(String text, int i) {
		StringBuffer buffer = new StringBuffer(text);
		buffer.append("<img src=\""+i+"\">");
		return buffer.toString();
	}
	
	/**
	 * The newline is added after addText, and only when i is exactly 0.
	 */
	public static String addString1(String text, String addText, int i) {
		StringBuffer buffer = new StringBuffer(text);
		buffer.append(addText);
		if (0 == i)
			buffer.append("\n");
		return buffer.toString();
	}
}
