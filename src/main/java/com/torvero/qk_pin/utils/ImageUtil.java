package com.torvero.qk_pin.utils;

import android.graphics.Bitmap;

import com.torvero.ichat.utils.BitDrawStreamTools;

public class ImageUtil {

	/** A copy of bitmap with its corners rounded by a tenth of its shorter side. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		return BitDrawStreamTools.getInstance().toRoundCorner(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10);
	}
}
