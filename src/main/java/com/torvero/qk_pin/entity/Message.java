/*
 * Holds one feed post for the message lists: author uid, uname, age, sex and avatar_small, the
 * post's content, ctime and distance, and its attachments. Each field has a getter and a setter
 * that only store and return the value.
 */
package com.torvero.qk_pin.entity;

import java.util.List;

/**
 * A feed post of the message lists. The attachment list keeps the server's spelling attatch.
 */
public class Message {
	private String feed_id;
	private String uid;
	private String uname;
	private String age;
	private String sex;
	private String avatar_small;
	private String content;
	/**
	 * ctime, age and distance are kept as the text received, so callers that format dates or
	 * compare numbers must parse them and allow for null.
	 */
	private String ctime;
	private String distance;
	/**
	 * Starts null, not empty. getAttatch returns the stored list itself, so any change made
	 * through it shows in this Message.
	 */
	private List<Attach> attatch;

	public String getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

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

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public List<Attach> getAttatch() {
		return attatch;
	}

	public void setAttatch(List<Attach> attatch) {
		this.attatch = attatch;
	}
}
