/*
 * Scales a bitmap by separate width and height factors with filtering; for example, 0.5 and 0.5
 * turn 200x100 into 100x50.
 */
package com.rennevan.applib.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片转换
 */
public class ImageConvertUtil {

	/**
	 * 按宽、高比例缩放
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float scaleW, float scaleH) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleW, scaleH);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
