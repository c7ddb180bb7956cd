/*
 * Helpers for the chat list: they format message times, size voice-message bubbles, and load
 * avatar or picture images into ImageViews. Image loading first looks for a file with the same
 * short name under the project path; if none exists and the name is an http URL, it starts a
 * DownloadThread whose callback posts to a Handler, which then loads the saved file on the
 * Handler's thread. Screen width and density are cached in static fields on first use, and a
 * static per-URL lock is shared with DownloadThread. The circle-crop helpers work on bitmaps
 * alone.
 */
package com.torvero.ichat.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.utils.BitDrawStreamTools;
import com.torvero.ichat.utils.DateUtils;
import com.torvero.ichat.utils.FileUtils;
import com.torvero.ichat.utils.ImageFileUtils;
import com.torvero.ichat.utils.KeyedLock;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.ScreenUtils;

import java.io.File;
import java.util.Date;

public class ChatAdapterUtil {

	/** 日期更新 */
	public static String getDateFormat(String str) {
		String ret = str;
		try {
			// The input is parsed once as a date-time for the HH:mm part and once as a date for
			// the day comparison; any parse failure leaves the original string as the result.
			String stime = DateUtils.formatDateTime(
					DateUtils.parseDateTime(str), "HH:mm");
			Date sdt = DateUtils.parseDate(str);
			// Formatting today and parsing it back gives today at midnight; one day earlier is the
			// start of yesterday, so a message from yesterday afternoon falls in the second
			// branch.
			Date tdt = DateUtils.parseDate(DateUtils.formatDate(DateUtils
					.date()));
			Date ydt = DateUtils.addDate(tdt, -1);
			if (sdt.getTime() >= tdt.getTime()) // 今天
				ret = "今天" + stime;
			else if (sdt.getTime() >= ydt.getTime())// 昨天
				ret = "昨天" + stime;
			else
				ret = DateUtils.formatDateTime(DateUtils.parseDateTime(str),
						"M月d号" + stime);
		} catch (Exception e) {
			Lg.error(e.toString());
		}
		return ret;
	}

	/** 根据语音长度调整背景,向左 */
	public static void analyseBg_left(Context context, ChatAdapter.AdaWrap wrapper,
			int vSoundTime) {
		// 10 px per second plus a 60 px base, capped at screen width minus 160 density-scaled px;
		// e.g. 5 s gives 110, while 100 s on a 720 px, density 2 screen is capped to 400.
		// getScreenWidth is evaluated before scrRate is read, so even the first call uses the real
		// density.
		int len = 10 * vSoundTime + 60;
		if (len > getScreenWidth(context) - 160 * scrRate)
			len = (int) (getScreenWidth(context) - 160 * scrRate);
		wrapper.yst_iv_aud_len_left.getLayoutParams().width = len;
		wrapper.txt_aud_time_left.setText(vSoundTime + "''");
		wrapper.yst_txt_left.setText("");
	}

	/** 根据语音长度调整背景,向右 */
	public static void analyseBg_right(Context context, ChatAdapter.AdaWrap wrapper,
			int vSoundTime) {
		int len = 10 * vSoundTime + 60;
		if (len > getScreenWidth(context) - 160 * scrRate)
			len = (int) (getScreenWidth(context) - 160 * scrRate);
		wrapper.yst_iv_aud_len_right.getLayoutParams().width = len;
		wrapper.txt_aud_time_right.setText(vSoundTime + "''");
		wrapper.yst_txt_right.setText("");
	}

	public static int getScreenWidth(Context context) {// and sets the scale
		// also
		if (scrWidth == 0) {
			// The context must be an Activity for this cast; the values are computed once and kept
			// for the process.
			scrWidth = ScreenUtils.getInstance((Activity) context).getWidth();
			scrRate = ScreenUtils.getInstance((Activity) context).getDensity();
		}
		return scrWidth;
	}

	static int scrWidth = 0;

	static double scrRate = 1;

	/**
	 * DownloadThread locks this with the URL before downloading and unlocks it in a finally block.
	 */
	final static KeyedLock<String> mDownloadLock = new KeyedLock<String>();

	public static void loadImg(Context context, ImageView img,
			String urlFileUser, final int intSize, int headDefault) {

		if (urlFileUser == null || urlFileUser.length() == 0) {
			img.setImageResource(headDefault); // 默认头像
			return;
		}

		final String urlFile = urlFileUser;
		// The cache file name depends only on the short name of the URL, so two URLs with the same
		// short name share one local file.
		final String saveToFile = ChatConst.getProjectPath(context)
				+ File.separator + FileUtils.getShortName(urlFileUser);
		if (new File(saveToFile).exists()) {
			loadImgFromLocal(context, img, saveToFile, intSize);
		} else if (urlFileUser.toLowerCase().startsWith("http")) {
			try {
				// A downloaded image is rounded with CONST_ROUND_SIZE rather than intSize.
				downFile(context, urlFile, img); // 从网络加载图片
			} catch (Exception e) {
				Lg.error(e);
			}
		} else
			img.setImageResource(headDefault); // 默认头像
	}

	public static void downFile(final Context context, final String urlFile,
			final ImageView img) {
		final String saveToFile = ChatConst.getProjectPath(context)
				+ File.separator + FileUtils.getShortName(urlFile);
		if (new File(saveToFile).exists()) {
			if (img != null)
				loadImgFromLocal(context, img, saveToFile, CONST_ROUND_SIZE); // 从本地加载图片
		} else {
			// The no-argument Handler binds to the calling thread's Looper, so this must be called
			// on a thread that has one; message what 0 is the value DownloadCallback sends on
			// success.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						if (img != null)
							loadImgFromLocal(context, img, saveToFile, CONST_ROUND_SIZE); // 从本地加载图片
					}
				}
			};
			DownloadThread t = new DownloadThread(urlFile, saveToFile, handler);
			t.start(); // 下载
		}
	}

	private static void loadImgFromLocal(Context context, ImageView img,
			String localFile, final int intSize) {
		String sFileName = FileUtils.getLocalFileName(context, localFile);
		if (new File(sFileName).exists()) {
			if (img != null) {
				Bitmap loadBitmap = ImageFileUtils.getBitmap(sFileName);
				if (loadBitmap != null) {
					// Corners are rounded only for a positive size; 0 or less shows the bitmap as
					// loaded.
					if (intSize > 0) // 圆角
						loadBitmap = BitDrawStreamTools.getInstance()
								.toRoundCorner(loadBitmap, intSize); // 圆角
					Drawable dr = BitDrawStreamTools.getInstance()
							.bitmap2Drawable(loadBitmap);
					img.setImageDrawable(dr);
				}
			}
		}
	}

	// 图片切成圆形
	public static Bitmap getCroppedRoundBitmap(Bitmap bmp) {
		if (bmp == null)
			return null;
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		int squareWidth = 0, squareHeight = 0;
		int x = 0, y = 0;
		Bitmap squareBitmap;
		// Center-crops to a square; e.g. 200x300 takes the 200x200 block starting at y = 50.
		if (bmpHeight > bmpWidth) {// 高大于宽
			squareWidth = squareHeight = bmpWidth;
			x = 0;
			y = (bmpHeight - bmpWidth) / 2;
			// 截取正方形图片
			squareBitmap = Bitmap.createBitmap(bmp, x, y, squareWidth,
					squareHeight);
		} else if (bmpHeight < bmpWidth) {// 宽大于高
			squareWidth = squareHeight = bmpHeight;
			x = (bmpWidth - bmpHeight) / 2;
			y = 0;
			squareBitmap = Bitmap.createBitmap(bmp, x, y, squareWidth,
					squareHeight);
		} else {
			squareBitmap = bmp;
		}

		int diameter = Math.min(squareBitmap.getWidth(),
				squareBitmap.getHeight());

		return createCircleImage(squareBitmap, diameter);
	}

	private static Bitmap createCircleImage(Bitmap source, int min) {
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		canvas.drawCircle(min / 2, min / 2, min / 2, paint);
		// SRC_IN keeps source pixels only where the circle was drawn, so everything outside it
		// stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return target;
	}

	final private static int CONST_ROUND_SIZE = 10;
}
