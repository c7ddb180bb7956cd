// Stand-in for the Umeng social SDK's UMImage (com.umeng.socialize.media): an image from the app's resources.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
	private final Context context;
	private final int resId;

	public UMImage(Context context, int resId) {
		this.context = context;
		this.resId = resId;
	}
}
