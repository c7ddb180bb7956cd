// Stand-in for the com.photo.choosephotos album picker's PictureManageUtil: a photo's EXIF rotation and turning a bitmap upright.
package com.photo.choosephotos.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.rennevan.applib.image.ImageUtil;

public class PictureManageUtil {

	/** The clockwise rotation in degrees (0, 90, 180 or 270) the photo's EXIF asks for. */
	public static int getCameraPhotoOrientation(String path) {
		return ImageUtil.readPictureDegree(path);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
