/*
 * Holds one entry made of a user id, icon, name, remark and time, all as Strings, with plain
 * accessors and a toString for logs.
 */
package com.torvero.qk_pin.entity;

public class Black {
	private String buid;
	private String b_icon;
	private String b_uname;
	private String remark;
	private String btime;

	public String getBuid() {
		return buid;
	}

	public void setBuid(String buid) {
		this.buid = buid;
	}

	public String getB_icon() {
		return b_icon;
	}

	public void setB_icon(String b_icon) {
		this.b_icon = b_icon;
	}

	public String getB_uname() {
		return b_uname;
	}

	public void setB_uname(String b_uname) {
		this.b_uname = b_uname;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBtime() {
		return btime;
	}

	public void setBtime(String btime) {
		this.btime = btime;
	}

	/**
	 * Fields are joined in declaration order, and any field never set prints as null.
	 */
	@Override
	public String toString() {
		return "Black [buid=" + buid + ", b_icon=" + b_icon + ", b_uname="
				+ b_uname + ", reamark=" + remark + ", btime=" + btime + "]";
	}

}
