/*
 * Singleton bitmap helpers: wraps a bitmap as a drawable, delegates circle cropping to
 * ChatAdapterUtil, and rounds corners by masking.
 */
package com.torvero.ichat.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.torvero.ichat.ui.adapter.ChatAdapterUtil;

/**
 * Bitmap与Drawable的转换和圆形、圆角处理;空图返回null
 */
public class BitDrawStreamTools {
	private static final BitDrawStreamTools instance = new BitDrawStreamTools();

	public static BitDrawStreamTools getInstance() {
		return instance;
	}

	public Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	public Bitmap toCircle(Bitmap bitmap) {
		return ChatAdapterUtil.getCroppedRoundBitmap(bitmap);
	}

	public Bitmap toRoundCorner(Bitmap bitmap, int radius) {
		if (bitmap == null)
			return null;
		// A fresh ARGB_8888 bitmap of the same size keeps transparency outside the corners and
		// leaves the source unchanged.
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the corners
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;
	}
}
