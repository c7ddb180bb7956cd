/*
 * Carries one main tab's id, its title, the two icon resource ids for the selected and unselected
 * states, and the class the tab opens.
 */
package com.torvero.qk_pin.entity;

/**
 * One tab of the main screen: title, icons and the activity it shows.
 */
public class MainTabItem {
	private int id;
	private String title;
	private int selected_res;
	private int unSelected_res;
	private Class<?> cls;

	/**
	 * id and title have setters only, so they can be stored but not read back through this class.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSelected_res() {
		return selected_res;
	}

	public void setSelected_res(int selected_res) {
		this.selected_res = selected_res;
	}

	public int getUnSelected_res() {
		return unSelected_res;
	}

	public void setUnSelected_res(int unSelected_res) {
		this.unSelected_res = unSelected_res;
	}

	public Class<?> getCls() {
		return cls;
	}

	public void setCls(Class<?> cls) {
		this.cls = cls;
	}
}
