/*
 * Describes one attachment by id, name, URL, small and middle variants, and integer width and
 * height, with only plain getters and setters.
 */
package com.torvero.qk_pin.entity;

public class Attach {
	/**
	 * The accessor names follow these field spellings exactly, getAttatch_id and getAattach_url,
	 * so callers must use those spellings.
	 */
	private String attatch_id;
	private String attach_name;
	private String aattach_url;
	/**
	 * Width and height are the only int fields, so they default to 0 rather than null when never
	 * set, and an integer ratio of width to height would then throw ArithmeticException.
	 */
	private int attach_width;
	private int attach_height;
	private String attach_small;
	private String attach_middle;

	public String getAttatch_id() {
		return attatch_id;
	}

	public void setAttatch_id(String attatch_id) {
		this.attatch_id = attatch_id;
	}

	public String getAttach_name() {
		return attach_name;
	}

	public void setAttach_name(String attach_name) {
		this.attach_name = attach_name;
	}

	public String getAattach_url() {
		return aattach_url;
	}

	public void setAattach_url(String aattach_url) {
		this.aattach_url = aattach_url;
	}

	public int getAttach_width() {
		return attach_width;
	}

	public void setAttach_width(int attach_width) {
		this.attach_width = attach_width;
	}

	public int getAttach_height() {
		return attach_height;
	}

	public void setAttach_height(int attach_height) {
		this.attach_height = attach_height;
	}

	public String getAttach_small() {
		return attach_small;
	}

	public void setAttach_small(String attach_small) {
		this.attach_small = attach_small;
	}

	public String getAttach_middle() {
		return attach_middle;
	}

	public void setAttach_middle(String attach_middle) {
		this.attach_middle = attach_middle;
	}

}
