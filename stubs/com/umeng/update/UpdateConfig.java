// Stand-in for the Umeng update SDK's UpdateConfig (com.umeng.update).
package com.umeng.update;

public class UpdateConfig {
	static boolean sDebug;

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}
}
