package com.torvero.qk_pin.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Camera, album and crop requests that write the picture to a temp file. Results come back to
 * the activity as request 101 (camera) and 102 (album, already cropped); a crop intent from
 * getCropImage is started by the caller, which uses 103.
 */
public class MediaUtil {
	public static final int REQUEST_CAMERA = 101;
	public static final int REQUEST_ALBUM = 102;

	/** Keeps path if one is given; otherwise a new .jpg path in the temp folder, which is created. */
	public static String createTempImage(String path) {
		if (!TextUtils.isEmpty(path))
			return path;
		File dir = new File(Environment.getExternalStorageDirectory(), "qk_pin/temp");
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	/** The file at path if it exists and is not empty, else null. */
	public static File isFileExists(String path) {
		if (TextUtils.isEmpty(path))
			return null;
		File file = new File(path);
		return file.isFile() && file.length() > 0 ? file : null;
	}

	/** Opens the camera, which saves its photo to path. */
	public static void takePhoto(Activity activity, String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** Picks a picture from the album, cropped to the given aspect and size, into out. */
	public static void takeAlbum(Activity activity, File out, int aspectX, int aspectY, int outputX, int outputY) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		cropExtras(intent, out, aspectX, aspectY, outputX, outputY);
		activity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	/** A crop of file to the given aspect and size, written back over file. */
	public static Intent getCropImage(File file, int aspectX, int aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		cropExtras(intent, file, aspectX, aspectY, outputX, outputY);
		return intent;
	}

	private static void cropExtras(Intent intent, File out, int aspectX, int aspectY, int outputX, int outputY) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}
}
