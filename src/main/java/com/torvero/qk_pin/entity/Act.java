/*
 * Holds one activity record as fifteen String fields, covering id, title, start and end times,
 * cover, two fees, two counts, coordinates, address, type code and name, and distance. Each field
 * has a plain getter and setter with no checks or conversion, and toString prints all fifteen in
 * declaration order for logging.
 */
package com.torvero.qk_pin.entity;

public class Act {
	/**
	 * Every field starts as null and stays null until its setter runs, and no setter rejects null,
	 * empty or malformed text.
	 */
	private String a_id;
	private String a_title;
	/**
	 * Start and end times are stored as text, so nothing here keeps the end after the start; a
	 * caller that compares them must parse both first.
	 */
	private String a_starttime;
	private String a_endtime;
	private String a_cover;
	private String a_carfee;
	/**
	 * Both fees are Strings, so any sum or comparison needs a numeric parse by the caller, and a
	 * null or non-numeric value fails there, not here.
	 */
	private String a_fee;
	private String user_num;
	/**
	 * Latitude and longitude are text as well; code that measures between points must parse both
	 * and handle null.
	 */
	private String latitude;
	private String longitude;
	private String a_addr;
	private String a_type;
	private String carowner_num;
	private String a_type_name;
	/**
	 * distance is only stored; nothing in this class computes it from latitude and longitude.
	 */
	private String distance;

	public String getA_id() {
		return a_id;
	}

	public void setA_id(String a_id) {
		this.a_id = a_id;
	}

	public String getA_title() {
		return a_title;
	}

	public void setA_title(String a_title) {
		this.a_title = a_title;
	}

	public String getA_starttime() {
		return a_starttime;
	}

	public void setA_starttime(String a_starttime) {
		this.a_starttime = a_starttime;
	}

	public String getA_endtime() {
		return a_endtime;
	}

	public void setA_endtime(String a_endtime) {
		this.a_endtime = a_endtime;
	}

	public String getA_cover() {
		return a_cover;
	}

	public void setA_cover(String a_cover) {
		this.a_cover = a_cover;
	}

	public String getA_carfee() {
		return a_carfee;
	}

	public void setA_carfee(String a_carfee) {
		this.a_carfee = a_carfee;
	}

	public String getA_fee() {
		return a_fee;
	}

	public void setA_fee(String a_fee) {
		this.a_fee = a_fee;
	}

	public String getUser_num() {
		return user_num;
	}

	public void setUser_num(String user_num) {
		this.user_num = user_num;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getA_addr() {
		return a_addr;
	}

	public void setA_addr(String a_addr) {
		this.a_addr = a_addr;
	}

	public String getA_type() {
		return a_type;
	}

	public void setA_type(String a_type) {
		this.a_type = a_type;
	}

	public String getCarowner_num() {
		return carowner_num;
	}

	public void setCarowner_num(String carowner_num) {
		this.carowner_num = carowner_num;
	}

	public String getA_type_name() {
		return a_type_name;
	}

	public void setA_type_name(String a_type_name) {
		this.a_type_name = a_type_name;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Each field is concatenated directly, so unset fields print as the word null, for example a
	 * new Act prints "Act [a_id=null, a_title=null, ...".
	 */
	@Override
	public String toString() {
		return "Act [a_id=" + a_id + ", a_title=" + a_title + ", a_starttime="
				+ a_starttime + ", a_endtime=" + a_endtime + ", a_cover="
				+ a_cover + ", a_carfee=" + a_carfee + ", a_fee=" + a_fee
				+ ", user_num=" + user_num + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", a_addr=" + a_addr
				+ ", a_type=" + a_type + ", carowner_num=" + carowner_num
				+ ", a_type_name=" + a_type_name + ", distance=" + distance
				+ "]";
	}

}
