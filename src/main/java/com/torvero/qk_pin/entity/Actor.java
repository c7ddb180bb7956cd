/*
 * Holds one participant of an activity as ten String fields with plain getters and setters and no
 * other logic. Any rule linking identity, uid and is_full is left to the code that fills and reads
 * them.
 */
package com.torvero.qk_pin.entity;

public class Actor {
	private String a_id;
	/**
	 * A driver row carries uid 0 according to the field comment, so uid by itself cannot tell two
	 * drivers apart; identity has to be read with it.
	 */
	private String uid; // 乘客身份ID车主身份返回0
	private String joinwords; // 寄语
	private String identity; // 车主为1乘客为2
	private String uname; // 名称
	private String api_icon; // 头像
	private String brand_logo; // 品牌LOGO
	/**
	 * distance arrives ready-made as text, and nothing here calculates it.
	 */
	private String distance; // 距离
	/**
	 * is_full holds the text 1 or 0, so test it with string equality, and treat null as never set.
	 */
	private String is_full; // 车辆有没有满满了返回1 没满返回0对车主来说
	private String status; // 这个活动的状态 11:活动未开始12:报名中13:报名结束14:活动结束

	public String getA_id() {
		return a_id;
	}

	public void setA_id(String a_id) {
		this.a_id = a_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getJoinwords() {
		return joinwords;
	}

	public void setJoinwords(String joinwords) {
		this.joinwords = joinwords;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getApi_icon() {
		return api_icon;
	}

	public void setApi_icon(String api_icon) {
		this.api_icon = api_icon;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getIs_full() {
		return is_full;
	}

	public void setIs_full(String is_full) {
		this.is_full = is_full;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
