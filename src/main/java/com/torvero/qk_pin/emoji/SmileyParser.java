/*
 * Turns text into spannable text in which fixed emoji character sequences, and bracketed name
 * tokens, are shown as drawable images. One lazily created instance holds a table of key strings,
 * a map from each key to a drawable resource id paired by index with Smileys.sIconIds, and one
 * compiled alternation pattern built from the same table. The addSmileySpans overloads scan a copy
 * of the text with that pattern and lay an ImageSpan over each match, either at the drawable's own
 * size or as a width-by-width square. addFaceSmileySpans does the same for bracket tokens but
 * always uses one fixed drawable. The constructor must build the key table first, because the map
 * and the pattern are both derived from it.
 */
package com.torvero.qk_pin.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.torvero.qk_pin.activity.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类, 用于解析为SpannableString
 * 
 */
public class SmileyParser {
	/**
	 * Shared instance created on first use; the Context passed to that first call is the one every
	 * later caller's spans load resources from.
	 */
	private static SmileyParser sInstance = null;

	private final Context mContext;
	private final String mSmileyTexts[];
	/**
	 * Key text to drawable id; if a key appeared twice in the table, put would leave the id of its
	 * last occurrence.
	 */
	private final HashMap<String, Integer> mSmileyToRes;
	/**
	 * One regex that matches any single key from the table, built by buildPattern.
	 */
	private final Pattern mPattern;
	/**
	 * Regex for bracketed name tokens, built by buildFacePattern and used only by
	 * addFaceSmileySpans.
	 */
	private final Pattern mPatternFace;

	private SmileyParser(Context context) {
		mContext = context;
		// mSmileyTexts is still null here, so getSmileyTexts skips its cached branch and builds
		// the table.
		mSmileyTexts = getSmileyTexts();
		mSmileyToRes = buildSmileyToRes();
		mPattern = buildPattern();
		mPatternFace = buildFacePattern();
	}

	/**
	 * The outer null check avoids locking once the instance exists; the inner check under the lock
	 * stops two threads racing the first call from each constructing a parser.
	 */
	public static SmileyParser getInstance(Context context) {
		if (null == sInstance) {
			synchronized (SmileyParser.class) {
				if (null == sInstance) {
					sInstance = new SmileyParser(context);
				}
			}
		}

		return sInstance;
	}

	/**
	 * 返回默认smileys文本
	 */
	public String[] getSmileyTexts() {
		// After construction the parser's own array is returned, not a copy, so callers share the
		// table that the map and pattern were built from.
		if (mSmileyTexts != null && mSmileyTexts.length > 0) {
			return mSmileyTexts;
		}
		// 默认的smileys文本, 以UTF-8字节给出, 顺序与Smileys.sIconIds对应
		String[] ret = null;
		// The String constructor with a charset name declares UnsupportedEncodingException; if
		// anything in the array throws, the exception is dropped and ret stays null.
		try {
			// Each entry is decoded from its UTF-8 bytes into one whole key; entries differ in
			// byte length, and a multi-character entry matches only as a unit, never as its parts.
			ret = new String[] {
					new String(new byte[] { -16, -97, -104, -124 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -118 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -125 }, "UTF-8"),
					new String(new byte[] { -30, -104, -70 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -119 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -115 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -104 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -102 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -77 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -116 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -127 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -100 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -99 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -110 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -113 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -109 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -108 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -98 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -106 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -91 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -80 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -88 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -93 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -94 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -83 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -126 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -78 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -79 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -96 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -95 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -86 }, "UTF-8"),
					new String(new byte[] { -16, -97, -104, -73 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -65 }, "UTF-8"),
					new String(new byte[] { -30, -99, -92 }, "UTF-8"),
					new String(new byte[] { -16, -97, -110, -108 }, "UTF-8"),
					new String(new byte[] { -16, -97, -110, -125 }, "UTF-8"),
					new String(new byte[] { -16, -97, -110, -111 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -87 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -74 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -124 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -96 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -94 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -105 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -103 }, "UTF-8"),
					new String(new byte[] { -16, -97, -114, -128 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -110 }, "UTF-8"),
					new String(new byte[] { -16, -97, -116, -126 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -100 }, "UTF-8"),
					new String(new byte[] { -16, -97, -110, -124 }, "UTF-8"),
					new String(new byte[] { -30, -104, -128 }, "UTF-8"),
					new String(new byte[] { -30, -104, -108 }, "UTF-8"),
					new String(new byte[] { -30, -104, -127 }, "UTF-8"),
					new String(new byte[] { -16, -97, -116, -103 }, "UTF-8"),
					new String(new byte[] { -30, -102, -95 }, "UTF-8"),
					new String(new byte[] { -16, -97, -116, -128 }, "UTF-8"),
					new String(new byte[] { -16, -97, -116, -97 }, "UTF-8"),
					new String(new byte[] { -16, -97, -102, -68 }, "UTF-8"),
					new String(new byte[] { -16, -97, -110, -118 }, "UTF-8"),
					new String(new byte[] { -16, -97, -110, -119 }, "UTF-8"),
					new String(new byte[] { -16, -97, -113, -91 }, "UTF-8"),
					new String(new byte[] { -16, -97, -110, -80 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -67 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -68 }, "UTF-8"),
					new String(new byte[] { -16, -97, -116, -72 }, "UTF-8"),
					new String(new byte[] { -16, -97, -116, -73 }, "UTF-8"),
					new String(new byte[] { -16, -97, -115, -128 }, "UTF-8"),
					new String(new byte[] { -16, -97, -116, -71 }, "UTF-8"),
					new String(new byte[] { -16, -97, -116, -69 }, "UTF-8"),
					new String(new byte[] { -16, -97, -115, -125 }, "UTF-8"),
					new String(new byte[] { -16, -97, -116, -76 }, "UTF-8"),
					new String(new byte[] { -16, -97, -114, -125 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -69 }, "UTF-8"),
					new String(new byte[] { -16, -97, -114, -123 }, "UTF-8"),
					new String(new byte[] { -16, -97, -114, -127 }, "UTF-8"),
					new String(new byte[] { -16, -97, -108, -108 }, "UTF-8"),
					new String(new byte[] { -16, -97, -114, -119 }, "UTF-8"),
					new String(new byte[] { -16, -97, -114, -120 }, "UTF-8"),
					new String(new byte[] { -16, -97, -110, -87 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -115 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -114 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -116 }, "UTF-8"),
					new String(new byte[] { -30, -100, -116 }, "UTF-8"),
					new String(new byte[] { -16, -97, -103, -113 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -113 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -108 }, "UTF-8"),
					new String(new byte[] { -16, -97, -110, -92 }, "UTF-8"),
					new String(new byte[] { -16, -97, -114, -74 }, "UTF-8"),
					new String(new byte[] { -16, -97, -110, -86 }, "UTF-8"),
					new String(new byte[] { -16, -97, -101, -128 }, "UTF-8"),
					new String(new byte[] { -16, -97, -109, -73 }, "UTF-8"),
					new String(new byte[] { -16, -97, -110, -95 }, "UTF-8"),
					new String(new byte[] { -30, -102, -67 }, "UTF-8"),
					new String(new byte[] { -16, -97, -113, -118 }, "UTF-8"),
					new String(new byte[] { -16, -97, -114, -65 }, "UTF-8"),
					new String(new byte[] { -16, -97, -109, -106 }, "UTF-8"),
					new String(new byte[] { -16, -97, -128, -124 }, "UTF-8"),
					new String(new byte[] { -16, -97, -114, -88 }, "UTF-8"),
					new String(new byte[] { -16, -97, -114, -92 }, "UTF-8"),
					new String(new byte[] { -30, -104, -107 }, "UTF-8"),
					new String(new byte[] { -16, -97, -115, -69 }, "UTF-8"),
					new String(new byte[] { -16, -97, -115, -76 }, "UTF-8"),
					new String(new byte[] { -16, -97, -115, -77 }, "UTF-8"),
					new String(new byte[] { -16, -97, -114, -126 }, "UTF-8"),
					new String(new byte[] { -16, -97, -115, -114 }, "UTF-8"),
					new String(new byte[] { -16, -97, -115, -119 }, "UTF-8"),
					new String(new byte[] { -16, -97, -115, -109 }, "UTF-8"),
					new String(new byte[] { -16, -97, -115, -108 }, "UTF-8"),
					new String(new byte[] { -16, -97, -110, -114 }, "UTF-8"),
					new String(new byte[] { -16, -97, -108, -98 }, "UTF-8"),
					new String(new byte[] { -16, -97, -110, -115 }, "UTF-8"),
					new String(new byte[] { -30, -83, -107 }, "UTF-8"),
					new String(new byte[] { -30, -99, -116 }, "UTF-8"),
					new String(new byte[] { -16, -97, -113, -87 }, "UTF-8"),
					new String(new byte[] { -16, -97, -112, -73 }, "UTF-8"),
					new String(new byte[] { -16, -97, -112, -103 }, "UTF-8"),
					new String(new byte[] { -16, -97, -112, -77 }, "UTF-8"),
					new String(new byte[] { -16, -97, -121, -88, -16, -97, -121, -77 }, "UTF-8"),
					new String(new byte[] { -16, -97, -107, -110 }, "UTF-8"),
					new String(new byte[] { -16, -97, -109, -79 }, "UTF-8"),
					new String(new byte[] { -16, -97, -111, -93 }, "UTF-8"),
					new String(new byte[] { -30, -100, -120 }, "UTF-8"),
					new String(new byte[] { -16, -97, -102, -128 }, "UTF-8"),
					new String(new byte[] { -16, -97, -102, -111 }, "UTF-8"),
					new String(new byte[] { -16, -97, -102, -123 }, "UTF-8"),
					new String(new byte[] { -16, -97, -102, -109 }, "UTF-8"),
					new String(new byte[] { -16, -97, -108, -111 }, "UTF-8") };
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 建立文本到smileys的映射
	 */
	private HashMap<String, Integer> buildSmileyToRes() {
		// Initial capacity equal to the key count.
		HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(
				mSmileyTexts.length);
		for (int i = 0; i < mSmileyTexts.length; i++) {
			// Index i of the text table is looked up at the same index of sIconIds, so both arrays
			// must keep the same order, and sIconIds must be at least as long or this throws
			// ArrayIndexOutOfBoundsException.
			smileyToRes.put(mSmileyTexts[i], Smileys.sIconIds[i]);
		}

		return smileyToRes;
	}

	/**
	 * 创建一个模式匹配文本的smileys图标
	 */
	private Pattern buildPattern() {
		// Capacity is only a starting hint; the builder grows as quoted keys are appended.
		StringBuilder patternString = new StringBuilder(
				mSmileyTexts.length * 3);

		// 构建一个OR匹配列表
		// Pattern.quote add \\Q and \\E to protect String literals
		patternString.append('(');
		for (String s : mSmileyTexts) {
			patternString.append(Pattern.quote(s));
			// Every key is followed by a bar, and the trailing one is then swapped for the closing
			// parenthesis; for keys A and B the string becomes (\QA\E|\QB\E| and then
			// (\QA\E|\QB\E).
			patternString.append('|');
		}
		// 完成后替换最后一个 OR
		patternString.replace(patternString.length() - 1, patternString.length(),
				")");

		// Alternatives are tried left to right at each position, so if one key were a prefix of a
		// later key, the earlier, shorter key would win the match.
		Pattern p = Pattern.compile(patternString.toString());

		return p;
	}

	/**
	 * 加入smileys到CharSequence
	 * 
	 * @param text
	 */
	public CharSequence addSmileySpans(CharSequence text) {
		// Spans go on a copy; the caller's text is not modified.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);

		// Matching runs over the original text, and the match offsets fit the builder because
		// setSpan adds markup without changing characters.
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			int resId ;
			try {
				// get returns an Integer, and unboxing a null would throw NullPointerException;
				// that exception is caught and the match is skipped without a span.
				resId = mSmileyToRes.get(matcher.group());
				
			} catch (Exception e) {
				 continue;
			}
			// This ImageSpan constructor loads the drawable at its intrinsic size;
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the image.
			builder.setSpan(new ImageSpan(mContext, resId),
					matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return builder;
	}

	/**
	 * 加入smileys到CharSequence Drawable
	 * 
	 * @param text
	 * @param width
	 */
	public CharSequence addSmileySpans(CharSequence text, int width) {
		// Same scan as the one-argument overload, but each image is sized to a square of the given
		// width.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);

		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			 // Unlike the one-argument overload, the lookup is not wrapped in a try, so a null
			 // result here would leave the method as a NullPointerException.
			 int resId = mSmileyToRes.get(matcher.group());
			// A Drawable is fetched for each match so that its bounds can be set before it is
			// wrapped.
			Drawable d2 = mContext.getResources().getDrawable(resId);
			// Bounds set the drawn size whatever the image's aspect ratio; width 48 draws the
			// image at 48 by 48.
			d2.setBounds(0, 0, width, width);
			builder.setSpan(new ImageSpan(d2) ,
					matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return builder;
	}

	/*
	 * 匹配 [/名称#名称] 格式的表情
	 */
	private Pattern buildFacePattern() {
		// Matches "[/", a name of CJK characters in the range u4e00 to u9fa5 or ASCII letters and
		// digits, exactly one '#', a second such name, then ']'; for example "[/abc#x1]" matches
		// with groups abc and x1. The lazy quantifiers do not change what matches, because neither
		// class admits '#' or ']'. Names with spaces or other punctuation do not match.
		Pattern p = Pattern
				.compile("\\[\\/([\\u4e00-\\u9fa5a-zA-Z0-9]+?)#{1}([\\u4e00-\\u9fa5a-zA-Z0-9]+?)\\]");
		return p;
	}

	/**
	 * The captured names are ignored; each token is covered by the same image, sized to a
	 * width-by-width square.
	 */
	public CharSequence addFaceSmileySpans(CharSequence text, int width) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);

		Matcher matcher = mPatternFace.matcher(text);
		while (matcher.find()) {
			// Always the same drawable for every token, whatever its names.
			Drawable d2 = mContext.getResources().getDrawable(R.drawable.emoji_105);
			d2.setBounds(0, 0, width, width);
			builder.setSpan(new ImageSpan(d2), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return builder;
	}

	/**
	 * Drawable ids listed in the same order as the key table; the blank lines only group the
	 * entries and do not affect indexing.
	 */
	static class Smileys {
		public static final int[] sIconIds = {
				R.drawable.emoji_1,
				R.drawable.emoji_4,
				R.drawable.emoji_2,
				R.drawable.emoji_5,
				R.drawable.emoji_6,
				R.drawable.emoji_7,
				R.drawable.emoji_8,
				R.drawable.emoji_9,
				R.drawable.emoji_15,
				R.drawable.emoji_18,
				R.drawable.emoji_16,
				
				R.drawable.emoji_12,
				R.drawable.emoji_13,
				R.drawable.emoji_19,
				R.drawable.emoji_57,
				R.drawable.emoji_29,
				R.drawable.emoji_17,
				R.drawable.emoji_20,
				R.drawable.emoji_37,
				R.drawable.emoji_26,
				R.drawable.emoji_27,
				R.drawable.emoji_32,
				
				R.drawable.emoji_21,
				R.drawable.emoji_22,
				R.drawable.emoji_24,
				R.drawable.emoji_23,
				R.drawable.emoji_44,
				R.drawable.emoji_33,
				R.drawable.emoji_34,
				R.drawable.emoji_35,
				R.drawable.emoji_25,

				R.drawable.emoji_40,
				R.drawable.emoji_49,
				R.drawable.emoji_173,
				R.drawable.emoji_174,
				R.drawable.emoji_126,
				R.drawable.emoji_132,
				R.drawable.emoji_68,
				R.drawable.emoji_64,
				R.drawable.emoji_105,
				
				R.drawable.emoji_151,
				R.drawable.emoji_152,
				R.drawable.emoji_156,
				R.drawable.emoji_160,
				R.drawable.emoji_166,
				R.drawable.emoji_147,
				R.drawable.emoji_167,
				R.drawable.emoji_162,
				R.drawable.emoji_168,
				R.drawable.emoji_295,
				R.drawable.emoji_299,
				
				R.drawable.emoji_297,
				R.drawable.emoji_287,
				R.drawable.emoji_298,
				R.drawable.emoji_302,
				R.drawable.emoji_93,

				R.drawable.emoji_724,
				R.drawable.emoji_381,
				R.drawable.emoji_382,
				R.drawable.emoji_541,
				R.drawable.emoji_383,
				R.drawable.emoji_89,
				R.drawable.emoji_72,
				R.drawable.emoji_254,
				R.drawable.emoji_255,
				R.drawable.emoji_256,

				R.drawable.emoji_257,
				R.drawable.emoji_258,
				R.drawable.emoji_261,
				R.drawable.emoji_267,
				R.drawable.emoji_316,
				R.drawable.emoji_317,
				R.drawable.emoji_318,
				R.drawable.emoji_320,
				R.drawable.emoji_348,
				R.drawable.emoji_322,

				R.drawable.emoji_324,
				R.drawable.emoji_90,
				R.drawable.emoji_106,
				R.drawable.emoji_107,
				R.drawable.emoji_108,
				R.drawable.emoji_111,
				R.drawable.emoji_120,
				R.drawable.emoji_122,
				R.drawable.emoji_154,
				R.drawable.emoji_99,
				
				R.drawable.emoji_445,
				R.drawable.emoji_123,
				R.drawable.emoji_370,
				R.drawable.emoji_328,
				R.drawable.emoji_362,
				R.drawable.emoji_460,
				R.drawable.emoji_474,
				R.drawable.emoji_472,
				R.drawable.emoji_433,
				R.drawable.emoji_455,
				R.drawable.emoji_439,
				R.drawable.emoji_477,
				R.drawable.emoji_441,
				R.drawable.emoji_482,
				R.drawable.emoji_486,
				R.drawable.emoji_505,
				R.drawable.emoji_512,
				R.drawable.emoji_519,
				R.drawable.emoji_525,
				R.drawable.emoji_526,
				R.drawable.emoji_488,
				
				R.drawable.emoji_184,
				R.drawable.emoji_746,
				R.drawable.emoji_183,
				R.drawable.emoji_798,
				R.drawable.emoji_791,
				R.drawable.emoji_544,
				R.drawable.emoji_200,
				R.drawable.emoji_223,
				R.drawable.emoji_228,
				R.drawable.emoji_guoqi,
				R.drawable.emoji_811,
				
				R.drawable.emoji_336,
				R.drawable.emoji_188,
				R.drawable.emoji_574,
				R.drawable.emoji_573,
				
				R.drawable.emoji_603,
				R.drawable.emoji_582,
				R.drawable.emoji_600,
				R.drawable.emoji_360,

		};

		/**
		 * Direct index into sIconIds with no range check; an index outside the array throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static int getSmileyResource(int which) {
			return sIconIds[which];
		}
	}
}
