/*
 * Holds one car model's id, bid and model_num as Strings, each with a getter and a setter; a new
 * object starts with all three null.
 */
package com.torvero.qk_pin.entity;

/**
 * One model of a car brand.
 */
public class CarVersion {
	private String id;
	private String bid;
	private String model_num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getModel_num() {
		return model_num;
	}

	public void setModel_num(String model_num) {
		this.model_num = model_num;
	}
}
