/*
 * Turns text containing [name] tokens into a SpannableString in which each token whose name
 * resolves to a drawable shows as an ImageSpan. A drawable is taken from FaceCacheTool, or else
 * found by reflection on a resource class from ResUtils and then cached. The density in mDs sizes
 * every image to 24 by 24 dp.
 */
package com.torvero.ichat.ui.cs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;

import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.ResUtils;

import java.lang.reflect.Field;

/**
 * 描述: 表情处理
 */
public class FaceImageUtils {
	private static float mDs = 0f;

	public static float calcDs(Activity context) {
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mDs = metric.density; // 屏幕密度（像素比例：）
		return mDs;
	}

	public static SpannableString getImageFromSDCARD(Context context, String str) {
		SpannableString spannableString = new SpannableString(str);
		int start = 0;
		int end = 0;
		// Density is measured once; the context must be an Activity on the first call, or this
		// cast throws.
		if (mDs == 0) {
			calcDs((Activity) context);
		}
		int len = 0;
		while (len < str.length()) {// 如果后面的中括号有重叠的，则不影响截取。
			int open = str.indexOf("[", start);
			// A '[' opens a token only when a ']' follows at or after it; for "a[smile]b" start
			// becomes 1, end becomes 7 and the name is "smile".
			if (open != -1 && str.indexOf("]", Math.max(end, open)) != -1) {
				start = open;
				end = str.indexOf("]", Math.max(end, open));
				String imageName = str.substring(start, end + 1);
				imageName = imageName.replace("[", "");
				imageName = imageName.replace("]", "");
				try {
					Drawable drawable = null;
					int t = 0;// 默认表情清零
					// 缓存机制
					drawable = FaceCacheTool.getInstance().get(imageName);
					if (drawable == null) {
						try {
							Class clz = ResUtils.getClassByName(context,
									"drawable", imageName);
							Field field = clz.getDeclaredField(imageName);
							int tmp = field.getInt(clz);
							drawable = context.getResources().getDrawable(tmp);
							FaceCacheTool.getInstance().put(imageName, drawable);
							t = 3;
						} catch (Exception e) {
							Lg.error("ConvertFaceImage>>>表情没找到...."
									+ imageName);
						}
					}else{
						t = 3;
					}

					if (drawable != null) {
						if (t == 3) {
							// With density 2.0 the bounds run from 0,4 to 48,52 pixels, dropping
							// the image 2 dp below its box top.
							drawable.setBounds(0, (int) (2 * mDs),
									(int) (24 * mDs), (int) (26 * mDs));
						}
						ImageSpan span = new ImageSpan(drawable,
								ImageSpan.ALIGN_BASELINE);
						spannableString.setSpan(span, start, end + 1,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					} else {
						Lg.error("no find file:" + imageName);
					}
				} catch (Exception e) {
					Lg.error("___ConvertFaceImage error:" + e.toString());
					// Any exception here makes the whole method return null rather than partly
					// spanned text.
					spannableString = null;
					break;
				}
				start = end;
				len = end;
				end++;
			} else {
				start++;
				end++;
				len = end;
			}
		}
		return spannableString;
	}

}
