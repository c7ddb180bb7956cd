/*
 * Static helpers that load Android bitmaps from the network, assets, raw resources and local
 * files, build colour-filled bitmaps, and write bitmaps back to disk. Cached images are named by
 * the MD5 of their URL plus a fixed suffix, under a cache directory below the app's data root. The
 * two-argument saveLocalImage and getLocalImageByMD5 build that path the same way, so an image
 * saved for a URL can be read back by that URL. Most failures are logged or swallowed and reach
 * the caller as a null bitmap, a false result or a zero angle.
 */
package com.rennevan.applib.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.rennevan.applib.MainApp;
import com.rennevan.applib.common.Common;
import com.rennevan.applib.config.FileConfig;
import com.rennevan.applib.config.HttpConfig;
import com.rennevan.applib.log.LogUtil;
import com.rennevan.applib.secure.MD5;
import com.rennevan.applib.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <ul>
 * 图像处理相应方法
 * </ul>
 * 
 * 
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";
	/**
	 * Passed to Common.setHttpURLConnection for every image download.
	 */
	private static final int TIMEOUT_IMAGE = 10000;

	/**
	 * 获取图片缓存路径
	 * 
	 * @param url
	 *            图片url
	 * @return
	 */
	public static String getPathCache(String url) {
		// Unlike getLocalImageByMD5, this puts a separator before the cache directory and uses the
		// lowercased digest, so the two methods can build different strings for the same URL.
		return new StringBuilder(String.valueOf(FileUtil.getDataRootDir()))
				.append(File.separator).append(FileConfig.FILE_CACHE_IMAGE_DIR)
				.append(getFileNameCache(url)).toString();
	}

	/**
	 * 获取图片缓存文件名
	 * 
	 * @param url
	 *            图片url
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String getFileNameCache(String url) {
		// The digest is lowercased without a locale, which is why the DefaultLocale lint warning
		// is suppressed.
		return new StringBuilder(MD5.encode(url).toLowerCase())
				.append(FileConfig.SUFFIX_IMAGE).toString();
	}

	/**
	 * 获取网络图片
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getNetImage(String url) {
		Bitmap bitmap = null;
		// A null or empty URL returns null without opening any connection.
		if (TextUtils.isEmpty(url))
			return bitmap;
		HttpURLConnection conn = null;
		try {
			// MalformedURLException is a subclass of IOException, so a bad URL is logged below and
			// yields null.
			URL myurl = new URL(HttpConfig.url(url));
			conn = (HttpURLConnection) myurl.openConnection();
			conn = Common.setHttpURLConnection(conn, TIMEOUT_IMAGE);
			conn.connect();
			// decodeStream returns null when the response body is not a decodable image; the
			// connection is disconnected in finally whether decoding succeeded or not.
			bitmap = BitmapFactory.decodeStream(conn.getInputStream());
		} catch (IOException e) {
			LogUtil.log(TAG + "-getNetImage-IOException-e>" + e.getMessage());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return bitmap;
	}

	/**
	 * 读取assets文件夹下的图片
	 * 
	 * @param fileName
	 * @return
	 */
	public static Bitmap getAssetsImage(String fileName) {
		Bitmap image = null;
		InputStream is = null;
		try {
			is = MainApp.getContext().getAssets().open(fileName);
			image = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return image;
	}

	/**
	 * 检查本地图片文件是否存在
	 * 
	 * @param filePath
	 *            图片文件路径
	 */
	public static boolean isLocalExit(String filePath) {
		return FileUtil.isFileExit(filePath);
	}

	/**
	 *  根据指定的颜色创建图片
	 * 
	 * @param width
	 * @param height
	 * @param color
	 * @return
	 */
	public static Bitmap createByColor(int width, int height, String color) {
		// parseColor throws IllegalArgumentException for an unrecognised string such as "reddish",
		// and createBitmap rejects a width or height of zero or less.
		int[] pixels = new int[width * height];
		int cl = Color.parseColor(color);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = cl;
		}
		// RGB_565 has no alpha channel, so a translucent colour comes out opaque.
		return Bitmap.createBitmap(pixels, width, height,
				Bitmap.Config.RGB_565);
	}

	/**
	 * 通过IO流的方式来获取到一个bitMap对象
	 * 
	 * @param context
	 *            应用上下文
	 * @param resId
	 *            资源ID
	 * @return 位图对象
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four; inPurgeable and inInputShareable are
		// ignored on newer Android versions.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		// The stream is closed even when decoding throws; a failed close is ignored.
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * 释放bitmap对象
	 * @param bmp
	 */
	public static void recycle(Bitmap bmp) {
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			// System.gc only asks the runtime to collect; it does not force it.
			System.gc();
		}
	}
	
	/**
	 * 根据url获取本地文件
	 * 
	 * @param url
	 *            图片链接
	 * @param context
	 *            上下文
	 * @param screenSpecial
	 *            是否屏幕适配
	 * @return
	 */
	public static Bitmap getLocalImageByMD5(String url, Context context, boolean screenSpecial) {
		// Same layout as the path saveLocalImage writes to with the default directory: root, cache
		// dir, raw MD5 digest, suffix, with no separator added.
		String filePath = new StringBuilder(String.valueOf(FileUtil.getDataRootDir()))
				.append(FileConfig.FILE_CACHE_IMAGE_DIR)
				.append(MD5.encode(url))
				.append(FileConfig.SUFFIX_IMAGE).toString();
		return getLocalImage(filePath, screenSpecial);
	}

	/**
	 * 根据路径获取本地文件
	 * 
	 * @param filepath
	 *            文件名（带全路径）
	 * @param screenSpecial
	 *            是否屏幕适配
	 * @return
	 */
	public static Bitmap getLocalImage(String filepath, boolean screenSpecial) {
		String filedir = filepath;
		Bitmap bitmap = null;
		File file = new File(filedir);
		// A missing file returns null.
		if (file.exists()) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			// 根据本地资源和分辨率对图片进行适配缩放
			if (screenSpecial) {
				// First pass reads only outWidth and outHeight, then a sample size is chosen for a
				// budget of 128*128 pixels, then the real decode runs. For a 1024x768 file,
				// sqrt(786432/16384) is about 6.93, rounded up to 7 and then to 8, giving a 128x96
				// bitmap.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), options);
				options.inSampleSize = computeSampleSize(options, -1, 128 * 128);
				options.inJustDecodeBounds = false;
			}
			// 获取本地文件并生成bitmap对象
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// FileNotFoundException, for example if the file disappears after the exists
				// check, is ignored and leaves the result null.
				bitmap = BitmapFactory.decodeStream(fis, null, options);
			} catch (FileNotFoundException e) {
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return bitmap;
	}

	// 计算实际的缩放比例
	private static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		// Sizes up to 8 round up to a power of two (3 becomes 4, 5 becomes 8); larger sizes round
		// up to a multiple of 8 (9 becomes 16, 20 becomes 24).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	//根据本地资源和分辨率 来计算实际的缩放比例
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// lowerBound is the smallest factor that keeps width*height under the pixel budget;
		// upperBound is the largest that keeps both sides at least minSideLength. A value of -1
		// disables either bound.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the bounds conflict, the pixel budget wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * 本地保存图片
	 * 
	 * @param relativeDir
	 *            保存的相对路径
	 * @param url
	 *            图片链接
	 * @param bitmap
	 *            位图对象
	 * @param screenSpecial
	 *            是否屏幕适配
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static boolean saveLocalImage(String relativeDir, String url,
			Bitmap bitmap, boolean screenSpecial) {
		// 生成全路径
		boolean bRet = false;
		String filepath = FileUtil.getDataRootDir() + relativeDir;
		// relativeDir is appended without a separator, so it must carry its own; the directory is
		// created before the file name is added.
		FileUtil.createDir(filepath);
		filepath = filepath + MD5.encode(url) + FileConfig.SUFFIX_IMAGE;

		File file = new File(filepath);
		// 删除旧图片
		if (file.exists()) {
			// Any existing file for this URL is deleted and replaced.
			file.delete();
		}
		// 新建新图片文件
		FileOutputStream outStream = null;
		try {
			file.createNewFile();
			outStream = new FileOutputStream(file);
			// 保存图片为自适应屏幕大小
			if (outStream != null && bitmap != null) {
				if (screenSpecial) {
					// Each factor below works out to half-screen size divided by screen size,
					// which is always 0.5. Scaling happens only when both sides exceed half the
					// screen: on a 1080x1920 screen an 800x1000 image is zoomed by 0.5, while
					// 800x900 is kept as is.
					float scaleW = MainApp.getScreen().getWidthPixels() / 2.0f; // 默认缩放比缩放到半屏
					float scaleH = MainApp.getScreen().getHeightPixels() / 2.0f; // 默认缩放比缩放到半屏
					float scaleScreenW = 1.0f;
					float scaleScreenH = 1.0f;
					int imgWidth = bitmap.getWidth();
					int imgHeight = bitmap.getHeight();
					if (imgWidth > scaleW) {
						scaleScreenW = (float) ((double) scaleW / (double) MainApp
								.getScreen().getWidthPixels());
					}
					if (imgHeight > scaleH) {
						scaleScreenH = (float) ((double) scaleH / (double) MainApp
								.getScreen().getHeightPixels());
					}
					// 宽和高都需要缩放时处理
					if (scaleScreenW != 1.0f && scaleScreenH != 1.0f) {
						// 按宽和高中较大的一个缩放比缩放
						float scale = scaleScreenW;
						// Both factors are 0.5 whenever this branch runs, so either choice gives
						// the same scale.
						if (scaleScreenW != scaleScreenH) {
							scale = scaleScreenW > scaleScreenH ? scaleScreenW
									: scaleScreenH;
						}

						bitmap = ImageConvertUtil.zoomBitmap(bitmap, scale, scale);
					}
				}

				// The format comes from the URL suffix: ".png" gives PNG, whose quality value is
				// ignored; everything else is saved as JPEG at quality 80.
				String lcUrl = url.toLowerCase();
				if (lcUrl.endsWith(".png")) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 80, outStream);
				} else if (lcUrl.endsWith(".jpeg") || lcUrl.endsWith(".jpg")) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
				}
				outStream.flush();
			}
			// Set once the stream opens, even though compress's own result is not checked.
			bRet = true;
		} catch (IOException e) {
			LogUtil.log(TAG + "-saveLocalImage-IOException-e>" + e.getMessage());
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					LogUtil.log(TAG + "-saveLocalImage-IOException-close-e>"
							+ e.getMessage());
				}
			}
		}

		return bRet;
	}

	/**
	 * 本地保存图片并适配屏幕
	 * 
	 * @param url
	 *            图片url
	 * @param bitmap
	 *            位图对象
	 * @param screenSpecial
	 *            是否屏幕适配
	 * @return
	 */
	public static boolean saveLocalImage(String url, Bitmap bitmap,
			boolean screenSpecial) {
		// Uses the default image cache directory.
		return saveLocalImage(FileConfig.FILE_CACHE_IMAGE_DIR, url, bitmap,
				screenSpecial);
	}

	/**
	 * 保存图片到指定路径
	 * 
	 * @param src
	 *            图片
	 * @param targetPath
	 *            指定路径
	 * @param format
	 *            图片格式
	 * @return
	 */
	public static boolean saveImage(Bitmap src, String targetPath,
			Bitmap.CompressFormat format) {
		boolean rs = false;
		// No directory is created, so a missing parent makes the stream open fail, and that is
		// logged with false returned. A null src throws NullPointerException out of the method.
		File file = new File(targetPath);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100; true only when compress reports success.
			if (src.compress(format, 100, out)) {
				out.flush();
				rs = true;
			}
		} catch (FileNotFoundException e) {
			LogUtil.log(TAG + "-saveImage-FileNotFoundException-e>"
					+ e.getMessage());
		} catch (IOException e) {
			LogUtil.log(TAG + "-saveImage-IOException-e>" + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.log(TAG + "-saveImage-IOException-e>" + e.getMessage());
				}
			}
		}

		return rs;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {  
            ExifInterface exifInterface = new ExifInterface(path);  
            // A missing orientation tag reads as undefined; it and the flipped or transposed
            // orientations all leave degree at 0.
            int orientation = exifInterface.getAttributeInt(  
                    ExifInterface.TAG_ORIENTATION,   
                    ExifInterface.ORIENTATION_UNDEFINED);  
            switch (orientation) {  
            case ExifInterface.ORIENTATION_ROTATE_90:  
                degree = 90;  
                break;  
            case ExifInterface.ORIENTATION_ROTATE_180:  
                degree = 180;  
                break;  
            case ExifInterface.ORIENTATION_ROTATE_270:  
                degree = 270;  
                break;  
            }  
        } catch (IOException e) {  
        	// An unreadable file is logged and reported as 0 degrees.
        	LogUtil.log(TAG + "-readPictureDegree-IOException-e>"
					+ e.getMessage());
        }  
        return degree;  
	}
}
