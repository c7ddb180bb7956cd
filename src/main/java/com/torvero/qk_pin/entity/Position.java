/*
 * Holds one industry of the job picker: its id, icon and industry_name as Strings, each with a
 * getter and a setter, all null until set.
 */
package com.torvero.qk_pin.entity;

/**
 * An industry of the job picker.
 */
public class Position {
	private String id;
	private String icon;
	private String industry_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIndustry_name() {
		return industry_name;
	}

	public void setIndustry_name(String industry_name) {
		this.industry_name = industry_name;
	}
}
