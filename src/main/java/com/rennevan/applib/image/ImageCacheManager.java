/*
 * Lazy singleton whose clear deletes the cached-image directory under the data root, with its
 * contents, through FileUtil. MainApp.init must have run first, because the root comes from its
 * context.
 */
package com.rennevan.applib.image;

import com.rennevan.applib.config.FileConfig;
import com.rennevan.applib.util.FileUtil;

/**
 * 图片缓存（ImageUtil保存在缓存目录下的图片）
 */
public class ImageCacheManager {

	private static ImageCacheManager mInstance;

	public synchronized static ImageCacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCacheManager();
		}
		return mInstance;
	}

	/**
	 * 删除缓存目录下的图片
	 */
	public void clear() {
		FileUtil.deleteFile(FileUtil.getDataRootDir() + FileConfig.FILE_CACHE_IMAGE_DIR);
	}
}
