package com.torvero.qk_pin.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A blurred copy of a bitmap for backgrounds: three box-blur passes each way, which comes close
 * to a Gaussian blur.
 */
public class Blureffect {

	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1)
			return bitmap;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pix = new int[w * h], tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			box(pix, tmp, w, h, 1, w, radius); // rows
			box(tmp, pix, h, w, w, 1, radius); // columns
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel with radius neighbours on both sides along lines of len pixels, step
	 * apart, the lines lineStep apart; edge pixels repeat beyond the ends.
	 */
	private static void box(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
		int div = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep, a = 0, rs = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[base + Math.min(Math.max(i, 0), len - 1) * step];
				a += p >>> 24; rs += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = (a / div) << 24 | (rs / div) << 16 | (g / div) << 8 | (b / div);
				int p1 = in[base + Math.min(i + r + 1, len - 1) * step];
				int p0 = in[base + Math.max(i - r, 0) * step];
				a += (p1 >>> 24) - (p0 >>> 24);
				rs += ((p1 >> 16) & 0xff) - ((p0 >> 16) & 0xff);
				g += ((p1 >> 8) & 0xff) - ((p0 >> 8) & 0xff);
				b += (p1 & 0xff) - (p0 & 0xff);
			}
		}
	}
}
