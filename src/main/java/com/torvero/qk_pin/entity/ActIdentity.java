/*
 * Holds one user's role data for an activity keyed by a_id, together with bind, full, status and
 * seat values and a display name and icon. All of these are String fields behind plain getters and
 * setters.
 */
package com.torvero.qk_pin.entity;

/**
 * 凭借A_id 获取我的现在是什么角色
 */
public class ActIdentity {
	private String a_id;
	/**
	 * The no-participation case depends on both ids holding the text 0, so callers should test
	 * with "0".equals(passenger_id) and handle null separately, since null is the value before any
	 * setter runs.
	 */
	private String passenger_id; // 乘客身份ID，如果乘客身份ID和车主身份ID都为0，则没有参加
	private String driver_id; // 车主身份ID
	private String is_bind; // 是否绑定车牌号0：未绑定1：已绑定
	private String is_full; // 车有没有满0：没有1:为满
	/**
	 * Status codes are text, so they must be compared with equals; == does not reliably match two
	 * equal strings.
	 */
	private String status; // 这个活动的状态 11:活动未开始12:报名中13:报名结束14:活动结束
	/**
	 * empty_seats is text too and must be parsed before any seat counting.
	 */
	private String empty_seats; // 空位数对车主来说 对乘客来说可以搭乘的座位数
	private String api_icon;// ICON
	private String uname;// 是示名称


	public String getA_id() {
		return a_id;
	}

	public void setA_id(String a_id) {
		this.a_id = a_id;
	}

	public String getPassenger_id() {
		return passenger_id;
	}

	public void setPassenger_id(String passenger_id) {
		this.passenger_id = passenger_id;
	}

	public String getDriver_id() {
		return driver_id;
	}

	public void setDriver_id(String driver_id) {
		this.driver_id = driver_id;
	}

	public String getIs_bind() {
		return is_bind;
	}

	public void setIs_bind(String is_bind) {
		this.is_bind = is_bind;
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

	public String getEmpty_seats() {
		return empty_seats;
	}

	public void setEmpty_seats(String empty_seats) {
		this.empty_seats = empty_seats;
	}

	public String getApi_icon() {
		return api_icon;
	}

	public void setApi_icon(String api_icon) {
		this.api_icon = api_icon;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

}
