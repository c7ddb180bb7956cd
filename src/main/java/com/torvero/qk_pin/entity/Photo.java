package com.torvero.qk_pin.entity;

/**
 * A profile photo. resource is a drawable id for the local "add" tile and 0 for a served photo.
 */
public class Photo {
	private String id;
	private String photo;
	private String sort;
	private String uid;
	private int resource;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getResource() {
		return resource;
	}

	public void setResource(int resource) {
		this.resource = resource;
	}
}
