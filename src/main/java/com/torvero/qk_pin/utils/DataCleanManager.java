package com.torvero.qk_pin.utils;

import android.content.Context;

import java.io.File;

/**
 * Clears what the app keeps on the device.
 */
public class DataCleanManager {

	/** Deletes everything under the app's files folder, keeping the folder itself. */
	public static void cleanFiles(Context context) {
		deleteChildren(context.getFilesDir());
	}

	private static void deleteChildren(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			deleteChildren(f);
			f.delete();
		}
	}
}
