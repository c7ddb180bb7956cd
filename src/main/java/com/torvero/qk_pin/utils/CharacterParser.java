package com.torvero.qk_pin.utils;

/**
 * Turns Chinese text into its pinyin spelling, for sorting by initial.
 */
public class CharacterParser {
	private static CharacterParser instance;

	public static synchronized CharacterParser getInstance() {
		if (instance == null)
			instance = new CharacterParser();
		return instance;
	}

	/** The whole text in pinyin, e.g. "奥迪A4" gives "aodiA4". */
	public String getSelling(String chs) {
		return PinyinUtil.hanziToPinyin(chs);
	}
}
