// Stand-in for the AMap map SDK's BitmapDescriptor (com.amap.api.maps.model): a marker icon, from a bitmap or an app resource.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor {
	private Bitmap mBitmap;
	private final int mResId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		mBitmap = bitmap;
		mResId = resId;
	}

	public Bitmap getBitmap(Context context) {
		if (mBitmap == null && mResId != 0) {
			mBitmap = BitmapFactory.decodeResource(context.getResources(), mResId);
		}
		return mBitmap;
	}
}
