/*
 * Loads images into ImageViews through two caches: an in-memory LruCache of decoded bitmaps and
 * image files on local storage. When both miss, it downloads over HTTP on a small fixed thread
 * pool. Each request maps the image name to a local file path, checks memory, then the file
 * (decoding, shaping and caching it), and only then queues a download for an http url. The
 * download hands its bitmap to the caller's listener through a Handler, then saves it to the file
 * and the cache. The size, corner and circle settings are fields shared by both paths, so set them
 * before loading.
 */
package com.torvero.ichat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.torvero.ichat.api.ChatConst;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageDownladUtils {

	private boolean mImageCircle;
	/**
	 * Drawable resource shown for empty or failed images; a value of 0 or below clears the image
	 * instead.
	 */
	public int mDefImgId = 0;
	/**
	 * Passed to ImageFileUtils.getBitmap when decoding a cached file; downloads pass their own
	 * fixed 1280.
	 */
	private int mImageSize = 1280;
	/**
	 * When above zero this takes precedence over mImageCircle on both the file and the download
	 * path.
	 */
	private int mImageRound = 0;// 圆角
	private static final int MAX_DOWN_THREAD = 3;
	private ExecutorService mImageThreadPool = null;
	/**
	 * Download tasks hold this lock for their url while they fetch and shape the bitmap.
	 */
	private final KeyedLock<String> mDownloading = new KeyedLock<String>();

	Context context;

	public ImageDownladUtils(Context c) {
		this.context = c;
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The cache capacity is counted in bytes, an eighth of the heap limit, e.g. a 256 MB heap
		// gives 32 MB.
		int mCacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Byte size of the pixel data, e.g. a 100x100 ARGB_8888 bitmap has 400 row bytes,
				// giving 40000.
				return value.getRowBytes() * value.getHeight();
			}

		};
		// Every key put into the memory cache is appended here so freeBmp can walk them; this
		// list is cleared only by freeBmp, and a key can appear more than once.
		mMemoryCacheList = Collections.synchronizedList(new ArrayList<String>());
	}

	/**
	 * 设置图片的大小
	 * 
	 * @param size
	 */
	public void setImageSize(int size) {
		// Only bitmaps decoded from files after this call use the new size; bitmaps already in
		// memory keep theirs.
		this.mImageSize = size;
	}

	/**
	 * 设置图片的圆角
	 * 
	 * @param round
	 */
	public void setImageRound(int round) {
		this.mImageRound = round;
	}

	public void setImageCircle(boolean mImageCircle2) {
		// Has effect only while mImageRound is 0.
		this.mImageCircle = mImageCircle2;
	}

	/*
	 * 内存缓存
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	private List<String> mMemoryCacheList;


	/**
	 * Recycles every bitmap still held in the memory cache, then empties the cache and the key
	 * list.
	 */
	public void freeBmp() {
		if (mMemoryCache != null) {
			debug("   size=" + mMemoryCache.size());
			// A synchronizedList must be iterated under its own lock, so download threads adding
			// keys wait until the walk ends.
			synchronized (mMemoryCacheList) {
				for (String s : mMemoryCacheList) {
					debug("______Free Cache:" + s);
					// Keys the LRU has already evicted return null, and a key listed twice is
					// skipped the second time by the isRecycled check.
					Bitmap bmp = mMemoryCache.get(s);
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
				// Any ImageView still showing one of these bitmaps now holds a recycled bitmap.
				mMemoryCache.evictAll();
				mMemoryCacheList.clear();
			}
		}
	}

	/**
	 * 取一个线程池
	 */
	public ExecutorService getThreadPool() {
		// The pool is created on first use and again after cancelTask has set it back to null.
		if (mImageThreadPool == null) {
			synchronized (ExecutorService.class) {
				if (mImageThreadPool == null) {
					mImageThreadPool = Executors
							.newFixedThreadPool(MAX_DOWN_THREAD);
				}
			}
		}
		return mImageThreadPool;
	}

	/**
	 * 设置一cache缓存图片到imageview;
	 * 
	 * @param imgFile
	 * @param imageView
	 */
	public void setImageView(final String imgFile, final ImageView imageView) {
		// Looks only in memory and the local file, never downloading; on a miss it shows the
		// default image.
		String locaFile = getLocalFile(imgFile);
		Bitmap bmp = getBitmapFromMemoryCache(locaFile);
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
		} else {
			if (mDefImgId > 0) {
				imageView.setImageResource(mDefImgId);
			} else {
				imageView.setImageDrawable(null);
			}
			imageView.setBackgroundDrawable(null);
		}
	}

	// 保存图片到缓存
	public void addBitmapToMemoryCache(final String locaFile,
			final Bitmap bitmap) {
		String subUrl = locaFile;
		// This lookup also reads the local file, so when the file already exists its decoded,
		// shaped copy is cached and the passed bitmap is neither saved nor cached.
		if (getBitmapFromMemoryCache(subUrl) == null) {
			try {
				ImageFileUtils.savaBitmap(subUrl, bitmap);
			} catch (IOException e) {
				error(e);
			}
			mMemoryCache.put(subUrl, bitmap);
			mMemoryCacheList.add(subUrl);
		}
	}

	// 取缓存
	public Bitmap getBitmapFromMemoryCache(String locaFile) {
		// A null path returns null without touching either cache.
		if (locaFile != null) {
			String subUrl = locaFile;
			if (mMemoryCache.get(subUrl) != null) {
				return mMemoryCache.get(subUrl);
			} else if (ImageFileUtils.isFileExists(subUrl)
					&& ImageFileUtils.getFileSize(subUrl) != 0) {
				Bitmap bmp = ImageFileUtils.getBitmap(subUrl, mImageSize);
				// If decoding fails, control falls through to the final return null.
				if (bmp != null) {
					if (mImageRound > 0) {
						bmp = BitDrawStreamTools.getInstance().toRoundCorner(
								bmp, mImageRound);
					} else if (mImageCircle) {
						bmp = BitDrawStreamTools.getInstance().toCircle(bmp);
					} else {
						// Unlike the download path, a file decoded with no round or circle setting
						// still gets a default corner radius of 15.
						bmp = BitDrawStreamTools.getInstance().toRoundCorner(bmp, 15);
					}
					// The key is listed again even when it is already in the list.
					mMemoryCache.put(subUrl, bmp);
					mMemoryCacheList.add(subUrl);
					return bmp;
				}
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Called once per request, with the bitmap or with null on failure.
	 */
	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap);
	}
	
	/****************************************************************************/
	/*******************   滚动加载 ————————回调方法 ↓ ***************************/
	/****************************************************************************/

	/**
	 * 演示一个滚动与图片显示的Demo必须知道可显示的有效位置
	 * 
	 * @param view
	 *            Listview对象
	 * @param imageThumbUrls
	 *            图片的列表
	 * @param mFirstVisibleItem
	 *            可见的第一个位置
	 * @param mVisibleItemCount
	 *            可见数目
	 */
	public void loadBitmaps(View view, String[] imageThumbUrls,
			int mFirstVisibleItem, int mVisibleItemCount) {
		try {
			// Reads positions first through first+count-1, finding each view by a tag equal to its
			// url, so the adapter must tag its views with their urls.
			for (int i = mFirstVisibleItem; i < mFirstVisibleItem
					+ mVisibleItemCount; i++) {
				String imageUrl = imageThumbUrls[i];
				ImageView imageView = (ImageView) view
						.findViewWithTag(imageUrl);
				loadAndShowImage(imageUrl, imageView);
			}
		} catch (Exception e) {
			// Any exception, such as an index past the array's end, is logged here and ends the
			// loop for the remaining positions.
			error(e);
		}
	}

	/**
	 * 下载图片 默认从网上下载
	 * 
	 * @param imageUrl
	 *            图片的网络路径
	 * @param imageView
	 *            展示的IamgeView
	 */
	public void loadAndShowImage(final String imageUrl,
			final ImageView imageView) {
		// A null or empty url shows the default image at once, with no cache lookup.
		if (TextUtils.isEmpty(imageUrl)) {
			if (mDefImgId > 0) {
				imageView.setImageResource(mDefImgId);
			} else {
				imageView.setImageDrawable(null);
			}
			imageView.setBackgroundDrawable(null);
		} else {
			// The callback runs synchronously on a cache hit, otherwise later on the Handler's
			// thread.
			downloadImage(imageUrl, new onImageLoaderListener() {
				@Override
				public void onImageLoader(Bitmap bitmap) {
					if (imageView != null) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							if (mDefImgId > 0) {
								imageView.setImageResource(mDefImgId);
							} else {
								imageView.setImageDrawable(null);
							}
							imageView.setBackgroundDrawable(null);
						}
					}
				}
			});
		}
	}
	
	
	/**
	 * 下载图片
	 * 
	 * @param imgFile
	 * @param listener
	 */
	public void downloadImage(String imgFile, final onImageLoaderListener listener) {
		String url = imgFile;
		// A relative name gets ChatConst.m_image_url in front, e.g. "a/b.jpg" becomes m_image_url
		// + "a/b.jpg"; the local path is still derived from the relative name.
		if (!url.startsWith("http")) {
			url = ChatConst.m_image_url + imgFile;
		}
		String localFile = getLocalFile(imgFile);
		File file = new File(FileUtils.getParentRoot(localFile));
		// Creates the parent directory so that the later save has a place to write.
		if (!file.exists()) {
			file.mkdirs();
		}
		System.out.println("imgurl================" + url + "================"
				+ localFile);
		downloadImage(url, localFile, listener);
	}

	private String getLocalFile(String imgFile) {
		return FileUtils.getLocalFileName(context, imgFile);
	}

	/**
	 * 下载图片 从网络，sd卡中获取
	 * 
	 * @param url
	 *            图片的网络路径
	 * @param localFile
	 *            本地保存路径
	 * @param listener
	 *            图片加载接口
	 */
	public void downloadImage(final String url, final String localFile,
			final onImageLoaderListener listener) {

		// A Handler made with no Looper argument binds to the calling thread's Looper, so this
		// method must be called on a thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 已经成功下载到图片
				if (msg.obj != null) {
					listener.onImageLoader((Bitmap) msg.obj);
				} else {
					// 图片加载失败
					listener.onImageLoader(null);
				}
			}
		};
		// 内存中获取
		Bitmap bitmap = getBitmapFromMemoryCache(localFile);

		if (bitmap != null) {
			// A cache hit reaches the listener synchronously, on the caller's thread.
			listener.onImageLoader(bitmap);
		} else if (url == null || url.toLowerCase().startsWith("http")) {
			getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					mDownloading.lock(url);
					Bitmap bitmap = null;
					try {
						if (url != null && url.length() > 80) {
							debug("       downing..."
									+ url.substring(url.length() - 80));
						} else {
							debug("       downing..." + url);
						}
						bitmap = getBitmapFormUrl(url);
						// The download path shapes only when round or circle is set; no default
						// radius is applied here.
						if (mImageRound > 0) {
							bitmap = BitDrawStreamTools.getInstance()
									.toRoundCorner(bitmap, mImageRound);
						} else if (mImageCircle) {
							bitmap = BitDrawStreamTools.getInstance()
									.toCircle(bitmap);
						}
					} finally {
						// In finally, so the lock is released even if fetching or shaping throws.
						mDownloading.unlock(url);
					}
					// The result is posted before the disk write, so the view updates without
					// waiting for the save.
					Message msg = handler.obtainMessage();
					msg.obj = bitmap;
					handler.sendMessage(msg);
					// Nothing is saved or cached when the download fails.
					if (bitmap != null) {
						// 保存图片到sdcard
						try {
							ImageFileUtils.savaBitmap(localFile, bitmap);
							debug("sucess save to:" + localFile);
						} catch (IOException e) {
							debug("save failed:" + localFile);
							error(e);
						}
						addBitmapToMemoryCache(localFile, bitmap);
					}
				}
			});
		} else {
			// A non-http url with no cached copy fails synchronously with null.
			listener.onImageLoader(null);
			Lg.error("load image failed:"+ localFile);
		}
	}

	private Bitmap getBitmapFormUrl(String url) {

		Bitmap reBitmap = null;

		HttpParams httpParameters = new BasicHttpParams();
		// Allows 10 seconds to connect and 20 seconds between reads; a new client is built for
		// each call and shut down in finally.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		try {
			org.apache.http.client.methods.HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpGet);
			int resCode = response.getStatusLine().getStatusCode();

			// Only status 200 is decoded; any other status or any exception yields null.
			if (resCode == 200) {
				InputStream body = response.getEntity().getContent();
				// The fixed 1280 is passed regardless of mImageSize.
				int zipSize = 1280;
				byte[] bts = ImageFileUtils.readStream(body);
				reBitmap = ImageFileUtils.getCompressByteArray(bts, zipSize);
			}
		} catch (Exception e) {
			Lg.error("___downloadBitmap/err:" + e.toString());
			Lg.error("   "+ url);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return reBitmap;
	}
	
	
	private Bitmap getBitmapFormUrl___error(String imgurl) {

		Bitmap reBitmap = null;
		String url = imgurl;
		HttpURLConnection con = null;
		try {
			// Strips tabs and line breaks from the url, then fetches it with HttpURLConnection,
			// returning null on any error.
			url = replaceEnterBlank(url).trim();
			con = getUrlConn(url);

			InputStream inputStream = con.getInputStream();

			int zipSize = 1280;
			byte[] data = ImageFileUtils.readStream(inputStream);
			reBitmap = ImageFileUtils.getCompressByteArray(data, zipSize);
		} catch (Exception e) {
			Lg.error("___downloadBitmap/err:" + e.toString());
			Lg.error("   " + url);
		} finally {
			if (con != null)
				con.disconnect();
		}
		return reBitmap;
	}

	public static String replaceEnterBlank(String str) {
		// Null input gives an empty string; e.g. "a\tb\r\n" gives "ab", while spaces are kept.
		String dest = "";
		if (str != null) {
			// 以下正则表达式分别代表 制表符 回车 换行
			Pattern p = Pattern.compile("\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	private HttpURLConnection getUrlConn(String url) throws Exception {
		URL mImageUrl = new URL(url);
		// openConnection does not connect; the connection is made when the input stream is first
		// read.
		HttpURLConnection con = (HttpURLConnection) mImageUrl.openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		con.setDoInput(true);
		con.setDoOutput(true);
		return con;
	}

	public synchronized void cancelTask() {
		if (mImageThreadPool != null) {
			// shutdownNow interrupts running downloads and drops queued ones; getThreadPool then
			// builds a fresh pool.
			mImageThreadPool.shutdownNow();
			mImageThreadPool = null;
		}
	}

	/**
	 * 获得大图名称
	 * 
	 * @param filename
	 * @return
	 */
	public String getBigImage(String filename) {
		// Returns the name unchanged.
		return filename;
	}

	protected void error(Exception e) {
		Lg.error(e);
	}

	private void debug(String string) {
		Lg.debug(string);
	}
}
