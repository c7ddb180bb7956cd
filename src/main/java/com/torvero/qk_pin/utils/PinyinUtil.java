package com.torvero.qk_pin.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text through pinyin4j: lower case, no tones, ü as v. Characters that are not
 * Chinese pass through unchanged; a character with several readings takes the first.
 */
public class PinyinUtil {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** The pinyin of one character, or the character itself. */
	private static String pinyin(char c) {
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (all != null && all.length > 0)
				return all[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return String.valueOf(c);
	}

	/** "大众" gives "dazhong". */
	public static String hanziToPinyin(String hanzi) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hanzi.length(); i++)
			sb.append(pinyin(hanzi.charAt(i)));
		return sb.toString();
	}

	/** The first letter of each character's pinyin: "大众" gives {"d", "z"}. */
	public static String[] getHeadByString(String hanzi) {
		String[] heads = new String[hanzi.length()];
		for (int i = 0; i < heads.length; i++)
			heads[i] = pinyin(hanzi.charAt(i)).substring(0, 1);
		return heads;
	}
}
