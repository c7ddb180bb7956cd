/*
 * Treats null and strings that trim to nothing, such as "  ", as empty.
 */
package com.torvero.ichat.utils;

public class StringUtils {

	/** null 或只有空白 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
