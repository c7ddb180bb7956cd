/*
 * Pairs a row id with a chest_id code, its description and a remark, all Strings behind plain
 * getters and setters.
 */
package com.torvero.qk_pin.entity;

public class Chest {
	/**
	 * id and chest_id are separate values, so a lookup by code must read chest_id rather than id.
	 */
	private String id;
	private String chest_id;
	private String chest_des;
	private String ramark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChest_id() {
		return chest_id;
	}

	public void setChest_id(String chest_id) {
		this.chest_id = chest_id;
	}

	public String getChest_des() {
		return chest_des;
	}

	public void setChest_des(String chest_des) {
		this.chest_des = chest_des;
	}

	public String getRamark() {
		return ramark;
	}

	public void setRamark(String ramark) {
		this.ramark = ramark;
	}

}
