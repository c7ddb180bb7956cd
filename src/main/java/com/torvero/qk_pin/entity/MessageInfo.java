package com.torvero.qk_pin.entity;

/**
 * One row of the conversation list. list_type is 1 for a person and 2 for a group; from_uid is
 * the other user's uid or the group id. message_id holds the unread count shown on the row.
 */
public class MessageInfo {
	private int list_id;
	private int list_type;
	private int from_uid;
	private int message_id;
	private String uname;
	private String avatar_small;
	private String content;
	private String ctime;

	public int getList_id() {
		return list_id;
	}

	public void setList_id(int list_id) {
		this.list_id = list_id;
	}

	public int getList_type() {
		return list_type;
	}

	public void setList_type(int list_type) {
		this.list_type = list_type;
	}

	public int getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(int from_uid) {
		this.from_uid = from_uid;
	}

	public int getMessage_id() {
		return message_id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getAvatar_small() {
		return avatar_small;
	}

	public void setAvatar_small(String avatar_small) {
		this.avatar_small = avatar_small;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}
