/*
 * Starts camera, gallery or video capture from an activity or fragment and remembers the target
 * file and name. On the matching result it copies or saves the content into that file. Still
 * images are then decoded at most IMAGE_SIZE on the long edge, optionally cropped to a centered
 * square, and written back before the callback gets the path and name. The host must forward
 * onActivityResult, and only one pending request is remembered at a time.
 */
package com.torvero.ichat.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照、选图、拍视频: 结果存到给定文件,图片按 IMAGE_SIZE 缩小(setUseCrop时取中间正方形),
 * 然后回调 exec(文件全路径, 文件名)。
 */
public class ImagePhotoCommon {
	/** 图片长边的最大像素 */
	public static int IMAGE_SIZE = 720;

	private static final int REQ_PHOTO = 11, REQ_IMAGES = 12, REQ_VIDEO = 13;

	public interface PhoImgCallback {
		void exec(String fullPath, String fileName);
	}

	private final Activity activity;
	private final Fragment fragment;
	private final PhoImgCallback callback;
	private boolean mUseCrop;
	private String mFileName;
	private File mFile;

	/** fragment 不为null时由它启动拍照/选图界面 */
	public ImagePhotoCommon(Activity activity, Fragment fragment, PhoImgCallback callback) {
		this.activity = activity;
		this.fragment = fragment;
		this.callback = callback;
	}

	public void setUseCrop(boolean useCrop) {
		mUseCrop = useCrop;
	}

	public void getPhoto(String fileName, File file) {
		start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)),
				REQ_PHOTO, fileName, file);
	}

	public void getImages(String fileName, File file) {
		start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQ_IMAGES, fileName, file);
	}

	public void getVideo(String fileName, File file) {
		start(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQ_VIDEO, fileName, file);
	}

	private void start(Intent intent, int requestCode, String fileName, File file) {
		mFileName = fileName;
		mFile = file;
		// The target's folder is created before launching so the camera or the later copy can
		// write there.
		file.getParentFile().mkdirs();
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/** 只处理本类发出的请求 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores other request codes, cancelled results, and results that arrive with no pending
		// file.
		if (requestCode < REQ_PHOTO || requestCode > REQ_VIDEO || mFile == null || resultCode != Activity.RESULT_OK)
			return;
		String path = mFile.getAbsolutePath();
		try {
			// Gallery and video results return a content uri whose bytes are copied over the
			// target file.
			if (requestCode != REQ_PHOTO && data != null && data.getData() != null) {
				byte[] bytes = ImageFileUtils.readStream(activity.getContentResolver().openInputStream(data.getData()));
				FileOutputStream out = new FileOutputStream(mFile);
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			} else if (requestCode == REQ_PHOTO && data != null && data.getExtras() != null
					&& data.getExtras().get("data") instanceof Bitmap) {
				// 相机没写文件时用它返回的缩略图
				ImageFileUtils.savaBitmap(path, (Bitmap) data.getExtras().get("data"));
			}
			// Videos are not decoded. A file that does not decode as an image leaves bmp null and
			// is passed on unchanged.
			Bitmap bmp = requestCode == REQ_VIDEO ? null : ImageFileUtils.getBitmap(path, IMAGE_SIZE);
			if (bmp != null) {
				if (mUseCrop) {
					int s = Math.min(bmp.getWidth(), bmp.getHeight());
					// Centered square crop: a 720x480 bitmap gives s=480 and a left offset of 120.
					bmp = Bitmap.createBitmap(bmp, (bmp.getWidth() - s) / 2, (bmp.getHeight() - s) / 2, s, s);
				}
				ImageFileUtils.savaBitmap(path, bmp);
			}
		} catch (IOException e) {
			Lg.error(e);
		}
		// The callback runs even if saving failed with an IOException.
		callback.exec(path, mFileName);
	}
}
