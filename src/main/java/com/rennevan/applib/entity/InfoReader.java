/*
 * Mutable row of the read-info table. Setters fill it, but only infoid, flag and type can be read
 * back; id and addtime have setters and no getters.
 */
package com.rennevan.applib.entity;

/**
 * 已读信息记录
 */
public class InfoReader {

	private int id;
	private int infoid;
	private int flag;
	private int type;
	private String addtime;

	public void setId(int id) {
		this.id = id;
	}

	public int getInfoid() {
		return infoid;
	}

	public void setInfoid(int infoid) {
		this.infoid = infoid;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
