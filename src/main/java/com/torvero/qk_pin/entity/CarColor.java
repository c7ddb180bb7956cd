package com.torvero.qk_pin.entity;

import android.graphics.drawable.Drawable;

/**
 * A body colour of the colour picker: its number, the dot shown beside it and its name.
 */
public class CarColor {
	private int id;
	private Drawable drawable;
	private String name;

	public CarColor(int id, Drawable drawable, String name) {
		this.id = id;
		this.drawable = drawable;
		this.name = name;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public String getName() {
		return name;
	}
}
