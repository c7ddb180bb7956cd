/*
 * Lazily created singleton that clears the image loader's memory cache or disk cache on request;
 * getInstance is synchronized so concurrent first calls share one instance.
 */
package com.rennevan.applib.cache;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用户图片缓存（图片加载器的内存及磁盘缓存）
 */
public class UserFileCache {

	private static UserFileCache mInstance;

	public synchronized static UserFileCache getInstance() {
		if (mInstance == null) {
			mInstance = new UserFileCache();
		}
		return mInstance;
	}

	/**
	 * 释放内存缓存
	 */
	public void releaseCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * 清除磁盘缓存
	 */
	public void clear() {
		ImageLoader.getInstance().clearDiskCache();
	}
}
