/*
 * Holds one contact's uid, uname, age, sex, api_icon, mbnumber and distance, each with a setter.
 * Age stays text, so a caller doing arithmetic on it must parse it and allow for null.
 */
package com.torvero.qk_pin.entity;

/**
 * A registered contact from the phone book; all values are Strings.
 */
public class Friend {
	private String uid;
	private String uname;
	private String age;
	private String sex;
	private String api_icon;
	private String mbnumber;
	/**
	 * distance has a setter but no getter, so a value stored here cannot be read back through this
	 * class.
	 */
	private String distance;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getApi_icon() {
		return api_icon;
	}

	public void setApi_icon(String api_icon) {
		this.api_icon = api_icon;
	}

	public String getMbnumber() {
		return mbnumber;
	}

	public void setMbnumber(String mbnumber) {
		this.mbnumber = mbnumber;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
