/*
 * Row of the refresh-date table. date is a boxed Long, so it is null until set, and unboxing a
 * null getDate result throws NullPointerException.
 */
package com.rennevan.applib.entity;

/**
 * 刷新时间记录
 */
public class RefreshDate {

	private int id;
	private int flag;
	private String type;
	private Long date;

	public void setId(int id) {
		this.id = id;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}
}
