/*
 * Holds a feed post for the detail screen: author, content, publish_time, distance, comment_count
 * and attachments. Only uname, avatar_small, content and publish_time can be read back.
 */
package com.torvero.qk_pin.entity;

import java.util.List;

/**
 * A feed post as the detail screen shows it.
 */
public class MessageDetail {
	private String feed_id;
	private String uid;
	private String uname;
	private String avatar_small;
	private String content;
	private String distance;
	private String publish_time;
	private String comment_count;
	private List<Attach> attach_list;

	/**
	 * feed_id, uid, distance, comment_count and attach_list have setters only, so values stored
	 * through them cannot be read back through this class.
	 */
	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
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

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public void setAttach_list(List<Attach> attach_list) {
		this.attach_list = attach_list;
	}
}
