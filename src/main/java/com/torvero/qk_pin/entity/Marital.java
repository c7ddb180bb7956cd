/*
 * Pairs a row id with a marital_id code, its description and a remark, all Strings read and
 * written only through plain accessors.
 */
package com.torvero.qk_pin.entity;

public class Marital {
	/**
	 * The class never copies id into marital_id or back, so each must be set on its own.
	 */
	private String id;
	private String marital_id;
	private String marital_des;
	private String ramark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMarital_id() {
		return marital_id;
	}

	public void setMarital_id(String marital_id) {
		this.marital_id = marital_id;
	}

	public String getMarital_des() {
		return marital_des;
	}

	public void setMarital_des(String marital_des) {
		this.marital_des = marital_des;
	}

	public String getRamark() {
		return ramark;
	}

	public void setRamark(String ramark) {
		this.ramark = ramark;
	}

}
