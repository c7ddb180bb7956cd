/*
 * Returns the pictures directory for saved images, preferring external app storage and falling
 * back to internal storage, always ending with a separator.
 */
package com.torvero.ichat.api;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 保存到本机的图片目录
 */
public class ProViConst {

	public static String getImgRoot(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		return dir.getAbsolutePath() + File.separator;
	}
}
