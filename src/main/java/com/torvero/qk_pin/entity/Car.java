package com.torvero.qk_pin.entity;

import java.util.List;

/**
 * A car brand of the brand picker, with its models. sortLetters is the initial the grid groups
 * by ("#" for a non-letter) and section the header number of that group.
 */
public class Car implements Comparable<Car> {
	private String brand_id;
	private String brand_name;
	private String brand_logo;
	private List<CarVersion> brand_versions;
	private String car_version;
	private String sortLetters;
	private int section;

	/** Letters in order, "#" after Z; within a letter by section, so each header's cars stay together. */
	@Override
	public int compareTo(Car another) {
		boolean a = "#".equals(sortLetters), b = "#".equals(another.sortLetters);
		if (a != b)
			return a ? 1 : -1;
		int c = sortLetters.compareTo(another.sortLetters);
		return c != 0 ? c : section - another.section;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public List<CarVersion> getBrand_versions() {
		return brand_versions;
	}

	public void setBrand_versions(List<CarVersion> brand_versions) {
		this.brand_versions = brand_versions;
	}

	public String getCar_version() {
		return car_version;
	}

	public void setCar_version(String car_version) {
		this.car_version = car_version;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}
}
