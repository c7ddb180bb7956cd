/*
 * Holds one ranking row's uid, uname, api_icon and score as Strings with getters only, so
 * comparing scores needs parsing.
 */
package com.torvero.qk_pin.entity;

/**
 * One row of the score ranking.
 */
public class Ranking {
	private String uid;
	private String uname;
	private String api_icon;
	private String score;

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getApi_icon() {
		return api_icon;
	}

	public String getScore() {
		return score;
	}
}
