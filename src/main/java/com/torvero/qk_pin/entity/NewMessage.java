/*
 * Holds the newest feed post shown on a profile: author uid, age, sex and avatar_small, city_name,
 * comment_count, content, ctime, distance and attachments. Only content, ctime and attach_list
 * have getters. Every other field can be set but not read back through this class.
 */
package com.torvero.qk_pin.entity;

import java.util.List;

/**
 * The newest feed post shown on a profile.
 */
public class NewMessage {
	private String feed_id;
	private String uid;
	private String age;
	private String sex;
	private String avatar_small;
	private String city_name;
	private String comment_count;
	private String content;
	private String ctime;
	private String distance;
	/**
	 * Starts null. getAttach_list returns the stored list itself, not a copy, so changes made
	 * through it show here.
	 */
	private List<Attach> attach_list;

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setAvatar_small(String avatar_small) {
		this.avatar_small = avatar_small;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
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

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public List<Attach> getAttach_list() {
		return attach_list;
	}

	public void setAttach_list(List<Attach> attach_list) {
		this.attach_list = attach_list;
	}
}
