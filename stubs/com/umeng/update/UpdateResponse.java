// Stand-in for the Umeng update SDK's UpdateResponse (com.umeng.update).
package com.umeng.update;

public class UpdateResponse {
	public final boolean hasUpdate;

	public UpdateResponse(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
}
