package com.torvero.qk_pin.entity;

/**
 * One education level of the attribute lists.
 */
public class Edu {
	private String edu_id;
	private String edu_des;

	public String getEdu_id() {
		return edu_id;
	}

	public String getEdu_des() {
		return edu_des;
	}
}
