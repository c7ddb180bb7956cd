// Stand-in for the Umeng update SDK's UmengUpdateListener (com.umeng.update).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse response);
}
