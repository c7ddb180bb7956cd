/*
 * Bitmap and stream helpers. They decode files or bytes, optionally shrunk by a power-of-two
 * sample size found in a bounds-only first pass. They also read a stream fully into bytes and save
 * a bitmap as PNG or JPEG by its extension.
 */
package com.torvero.ichat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片文件的读取、按尺寸压缩与保存
 */
public class ImageFileUtils {

	public static Bitmap getBitmap(String fileName) {
		return BitmapFactory.decodeFile(fileName);
	}

	/** 按 2 的倍数缩小,使长边不超过 size */
	public static Bitmap getBitmap(String fileName, int size) {
		BitmapFactory.Options o = bounds();
		// The first decode only fills outWidth and outHeight; sample then reuses the same options
		// for the real decode.
		BitmapFactory.decodeFile(fileName, o);
		return BitmapFactory.decodeFile(fileName, sample(o, size));
	}

	public static Bitmap getCompressByteArray(byte[] data, int size) {
		BitmapFactory.Options o = bounds();
		BitmapFactory.decodeByteArray(data, 0, data.length, o);
		return BitmapFactory.decodeByteArray(data, 0, data.length, sample(o, size));
	}

	private static BitmapFactory.Options bounds() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		return o;
	}

	private static BitmapFactory.Options sample(BitmapFactory.Options o, int size) {
		o.inJustDecodeBounds = false;
		o.inSampleSize = 1;
		// Doubles the factor until the long edge divided by it fits. For a 3000x2000 image with
		// size 720: 3000, then 1500, then 750, then 375, so the factor is 8.
		while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > size) {
			o.inSampleSize *= 2;
		}
		return o;
	}

	public static long getFileSize(String fileName) {
		return new File(fileName).length();
	}

	public static boolean isFileExists(String fileName) {
		return new File(fileName).exists();
	}

	/** 读完并关闭输入流 */
	public static byte[] readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** .png 存为PNG,其余存为JPEG */
	public static void savaBitmap(String fileName, Bitmap bitmap) throws IOException {
		new File(fileName).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(fileName);
		try {
			boolean png = fileName.toLowerCase().endsWith(".png");
			// Quality 90 affects JPEG only; PNG is lossless and ignores it.
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
