package com.torvero.qk_pin.entity;

/**
 * A drive theme of the theme picker.
 */
public class Theme {
	private String id;
	private String theme;

	public String getId() {
		return id;
	}

	public String getTheme() {
		return theme;
	}
}
