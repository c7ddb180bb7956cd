/*
 * Holds one comment's uname, avatar_small, content and ctime as Strings; with only getters, each
 * stays null unless written without a setter.
 */
package com.torvero.qk_pin.entity;

/**
 * A comment on a feed post.
 */
public class Comment {
	private String uname;
	private String avatar_small;
	private String content;
	private String ctime;

	public String getUname() {
		return uname;
	}

	public String getAvatar_small() {
		return avatar_small;
	}

	public String getContent() {
		return content;
	}

	public String getCtime() {
		return ctime;
	}
}
