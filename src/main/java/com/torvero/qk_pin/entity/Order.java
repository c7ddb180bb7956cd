/*
 * Holds one order as twenty String fields: ids, pool time, origin and destination coordinates and
 * addresses, fare, status, a name, sex, icon and number, week, car brand logo, brand name and
 * model, and order type. Each field has a plain getter and setter with no validation or
 * conversion, and toString prints all twenty in declaration order. Because every value is text,
 * callers must parse coordinates, fare and codes themselves and allow for null on any field that
 * was never set.
 */
package com.torvero.qk_pin.entity;

public class Order {
	private String order_id;
	private String p_uid;
	private String pool_time;
	/**
	 * Origin coordinates are text, so a route or distance needs the from_ and to_ pairs parsed
	 * first, and any of the four may be null.
	 */
	private String from_latitude;
	private String from_longitude;
	private String from_addr;
	private String to_latitude;
	private String to_longitude;
	private String to_addr;
	/**
	 * fare is a String, so totals or comparisons must parse it first, and a non-numeric value
	 * fails at that parse.
	 */
	private String fare;
	/**
	 * order_status is only stored; no move from one status to another is checked here.
	 */
	private String order_status;
	private String uname;
	private String sex;
	private String api_icon;
	private String mbnumber;
	/**
	 * week is stored as given; nothing here derives it from pool_time.
	 */
	private String week;
	private String brand_logo; // 品牌logo
	private String car_brand_name; // 车品牌名称
	private String car_model; // 车型号
	/**
	 * The code is text, so test it with "0".equals(order_type) or "1".equals(order_type); a null
	 * value matches neither.
	 */
	private String order_type; // 订单类型 （0-现在１－预约）

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getP_uid() {
		return p_uid;
	}

	public void setP_uid(String p_uid) {
		this.p_uid = p_uid;
	}

	public String getPool_time() {
		return pool_time;
	}

	public void setPool_time(String pool_time) {
		this.pool_time = pool_time;
	}

	public String getFrom_latitude() {
		return from_latitude;
	}

	public void setFrom_latitude(String from_latitude) {
		this.from_latitude = from_latitude;
	}

	public String getFrom_longitude() {
		return from_longitude;
	}

	public void setFrom_longitude(String from_longitude) {
		this.from_longitude = from_longitude;
	}

	public String getFrom_addr() {
		return from_addr;
	}

	public void setFrom_addr(String from_addr) {
		this.from_addr = from_addr;
	}

	public String getTo_latitude() {
		return to_latitude;
	}

	public void setTo_latitude(String to_latitude) {
		this.to_latitude = to_latitude;
	}

	public String getTo_longitude() {
		return to_longitude;
	}

	public void setTo_longitude(String to_longitude) {
		this.to_longitude = to_longitude;
	}

	public String getTo_addr() {
		return to_addr;
	}

	public void setTo_addr(String to_addr) {
		this.to_addr = to_addr;
	}

	public String getFare() {
		return fare;
	}

	public void setFare(String fare) {
		this.fare = fare;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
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

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public String getCar_brand_name() {
		return car_brand_name;
	}

	public void setCar_brand_name(String car_brand_name) {
		this.car_brand_name = car_brand_name;
	}

	public String getCar_model() {
		return car_model;
	}

	public void setCar_model(String car_model) {
		this.car_model = car_model;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	/**
	 * Fields appear in declaration order, for example a new Order prints "Order [order_id=null,
	 * p_uid=null, ..." through order_type=null.
	 */
	@Override
	public String toString() {
		return "Order [order_id=" + order_id + ", p_uid=" + p_uid
				+ ", pool_time=" + pool_time + ", from_latitude="
				+ from_latitude + ", from_longitude=" + from_longitude
				+ ", from_addr=" + from_addr + ", to_latitude=" + to_latitude
				+ ", to_longitude=" + to_longitude + ", to_addr=" + to_addr
				+ ", fare=" + fare + ", order_status=" + order_status
				+ ", uname=" + uname + ", sex=" + sex + ", api_icon="
				+ api_icon + ", mbnumber=" + mbnumber + ", week=" + week
				+ ", brand_logo=" + brand_logo + ", car_brand_name="
				+ car_brand_name + ", car_model=" + car_model + ", order_type="
				+ order_type + "]";
	}

}
