package com.torvero.qk_pin.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torvero.qk_pin.activity.R;

/**
 * Display options for Universal Image Loader, cached in memory and on disk: options for user
 * avatars, normal for icons and logos, group for group logos, photos for album photos and opt for
 * feed pictures.
 */
public class ImageLoaderConfig {
	public static DisplayImageOptions options = withStub(R.drawable.user_default).build();
	public static DisplayImageOptions normal = cached().build();
	public static DisplayImageOptions group = withStub(R.drawable.group_default).build();
	public static DisplayImageOptions photos = withStub(R.drawable.photo_default).imageScaleType(ImageScaleType.EXACTLY).build();
	public static DisplayImageOptions opt = cached().resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).build();

	private static DisplayImageOptions.Builder cached() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	private static DisplayImageOptions.Builder withStub(int drawable) {
		return cached().showImageOnLoading(drawable).showImageForEmptyUri(drawable).showImageOnFail(drawable);
	}
}
