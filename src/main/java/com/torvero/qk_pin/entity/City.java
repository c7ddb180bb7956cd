/*
 * A Serializable pair of a numeric area id and a title, exposed as public fields.
 */
package com.torvero.qk_pin.entity;

import java.io.Serializable;

public class City implements Serializable {
	private static final long serialVersionUID = 1L;

	public int area_id;
	public String title;

}
