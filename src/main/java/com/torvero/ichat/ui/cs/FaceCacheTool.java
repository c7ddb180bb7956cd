/*
 * Lazily created process-wide singleton around an LruCache of face drawables keyed by name. The
 * cache's limit is one eighth of the VM's maximum heap, counted in bytes.
 */
package com.torvero.ichat.ui.cs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

/**
 * 描述:表情解析时缓存
 */
public class FaceCacheTool {
	private FaceCacheTool() {
		init();
	}

	private static FaceCacheTool instance = null;

	public static FaceCacheTool getInstance() {
		if (instance == null) {
			synchronized (FaceCacheTool.class) {
				if (instance == null) {
					instance = new FaceCacheTool();
				}
			}
		}
		return instance;
	}

	private void init() {
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		final int mCacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<String, Drawable>(mCacheSize) {
			// Each entry counts as its bitmap's byte size so the byte limit holds; every value
			// stored must be a BitmapDrawable, or this cast throws.
			protected int sizeOf(String key, Drawable value) {
				BitmapDrawable bd = (BitmapDrawable) value;
				Bitmap bitmap = bd.getBitmap();
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	LruCache<String, Drawable> mMemoryCache;

	public void put(String key, Drawable v) {
		mMemoryCache.put(key, v);
	}

	public Drawable get(String key) {
		return mMemoryCache.get(key);
	}

	public boolean exists(String key) {
		return mMemoryCache.get(key) != null;
	}

}
