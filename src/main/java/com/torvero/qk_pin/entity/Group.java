package com.torvero.qk_pin.entity;

/**
 * A group as the server sends it; all values are Strings. Also serves as a row of the group
 * pinned list (type ITEM or SECTION, text for a header).
 */
public class Group {
	/** Row kinds of the pinned-section lists; getItemViewType hands type on, so they stay 0 and 1. */
	public static final int ITEM = 0;
	public static final int SECTION = 1;

	public int type;
	public String text;

	private String group_id;
	private String group_name;
	private String group_logo;
	private String group_intro;
	private String total_num;
	private String users_num;
	private String is_remind;
	private String a_view_type;

	public Group() {
	}

	/** A section header row of a pinned list, showing text. */
	public Group(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getGroup_logo() {
		return group_logo;
	}

	public void setGroup_logo(String group_logo) {
		this.group_logo = group_logo;
	}

	public String getGroup_intro() {
		return group_intro;
	}

	public void setGroup_intro(String group_intro) {
		this.group_intro = group_intro;
	}

	public String getTotal_num() {
		return total_num;
	}

	public void setTotal_num(String total_num) {
		this.total_num = total_num;
	}

	public String getUsers_num() {
		return users_num;
	}

	public void setUsers_num(String users_num) {
		this.users_num = users_num;
	}

	public String getIs_remind() {
		return is_remind;
	}

	public void setIs_remind(String is_remind) {
		this.is_remind = is_remind;
	}

	public String getA_view_type() {
		return a_view_type;
	}

	public void setA_view_type(String a_view_type) {
		this.a_view_type = a_view_type;
	}
}
