/*
 * Holds one user's profile as flat fields plus three lists: joined groups, newest feed posts and
 * photos, each starting as an empty ArrayList. The same object can instead be a pinned-list row,
 * where type picks member or section header and text labels a header. A user made with the
 * no-argument constructor has type 0, equal to ITEM, so it is a member row without any setType
 * call. Getters and setters only store and return values; nothing here checks or converts them.
 */
package com.torvero.qk_pin.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the server sends it (Gson keys = field names) or as UserInfoJson builds it. uid is
 * an int; every other value is a String. Also serves as a row of the group members pinned list.
 */
public class UserInfo {
	/** Row kinds of the pinned-section lists; getItemViewType hands type on, so they stay 0 and 1. */
	public static final int ITEM = 0;
	public static final int SECTION = 1;

	/**
	 * Public, so list code can read or write it directly as well as through setType; it should
	 * hold only ITEM or SECTION.
	 */
	public int type;
	/**
	 * Set by the two-argument constructor or by a direct write. It stays null on a user made with
	 * the no-argument constructor.
	 */
	public String text;

	/**
	 * uid is the only numeric profile value. When never set it reads as 0 rather than null, so 0
	 * cannot mark a missing uid apart from a real uid of 0.
	 */
	private int uid;
	private String uname;
	/**
	 * age and the body measures height, weight and chest are Strings. Sorting or comparing them as
	 * numbers needs parsing first, and a value never set is null.
	 */
	private String age;
	private String api_icon;
	private String avatar_small;
	private String birthday;
	private String brand_logo;
	private String car_brand_name;
	private String car_model;
	private String car_status;
	private String chest;
	private String constellation;
	private String ctime;
	private String distance;
	private String education;
	private String height;
	private String hide_mod;
	private String hobby;
	private String idear_theme;
	private String identity;
	private String industry_icon;
	private String intro;
	/**
	 * The is_ flags, like hide_mod, are Strings rather than booleans, so code that tests them
	 * compares text and must allow for null.
	 */
	private String is_authentic;
	private String is_follow;
	private String is_group;
	private String is_vip;
	private String joinwords;
	private String last_login_time;
	private String latitude;
	private String longitude;
	private String marital_status;
	private String member_rank;
	private String msg_remind;
	private String occupation;
	/** The server names the phone number mbnumber, as UserInfoJson reads it. */
	@SerializedName("mbnumber")
	private String phone;
	private String rank;
	private String remark;
	private String school;
	private String sex;
	private String signature;
	private String weight;
	/**
	 * The empty ArrayList default means a fresh object yields an empty list, not null. Gson, which
	 * uses the no-argument constructor when one exists, keeps this default when the key is absent.
	 */
	private List<Group> my_joined_groups = new ArrayList<Group>();
	private List<NewMessage> newest_feed = new ArrayList<NewMessage>();
	private List<Photo> photos = new ArrayList<Photo>();

	public UserInfo() {
	}

	/** A section header row of a pinned list, showing text. */
	public UserInfo(int type, String text) {
		// Only type and text are set; uid stays 0, the lists stay empty and every profile String
		// stays null, so a header row carries no user data.
		this.type = type;
		this.text = text;
	}

	/**
	 * Expects ITEM or SECTION, since the pinned list passes type on as the view type.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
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

	public String getApi_icon() {
		return api_icon;
	}

	public void setApi_icon(String api_icon) {
		this.api_icon = api_icon;
	}

	public String getAvatar_small() {
		return avatar_small;
	}

	public void setAvatar_small(String avatar_small) {
		this.avatar_small = avatar_small;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public String getCar_brand_name() {
		return car_brand_name;
	}

	public void setCar_brand_name(String car_brand_name) {
		this.car_brand_name = car_brand_name;
	}

	public String getCar_model() {
		return car_model;
	}

	public void setCar_model(String car_model) {
		this.car_model = car_model;
	}

	public String getCar_status() {
		return car_status;
	}

	public void setCar_status(String car_status) {
		this.car_status = car_status;
	}

	public String getChest() {
		return chest;
	}

	public void setChest(String chest) {
		this.chest = chest;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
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

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHide_mod() {
		return hide_mod;
	}

	public void setHide_mod(String hide_mod) {
		this.hide_mod = hide_mod;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getIdear_theme() {
		return idear_theme;
	}

	public void setIdear_theme(String idear_theme) {
		this.idear_theme = idear_theme;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getIndustry_icon() {
		return industry_icon;
	}

	public void setIndustry_icon(String industry_icon) {
		this.industry_icon = industry_icon;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIs_authentic() {
		return is_authentic;
	}

	public void setIs_authentic(String is_authentic) {
		this.is_authentic = is_authentic;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}

	public String getIs_group() {
		return is_group;
	}

	public void setIs_group(String is_group) {
		this.is_group = is_group;
	}

	public String getIs_vip() {
		return is_vip;
	}

	public void setIs_vip(String is_vip) {
		this.is_vip = is_vip;
	}

	/**
	 * joinwords has no setter, so only a field-level writer such as Gson can fill it. Code that
	 * builds a UserInfo through setters leaves it null.
	 */
	public String getJoinwords() {
		return joinwords;
	}

	/**
	 * last_login_time, member_rank and remark have setters but no getters, so values stored
	 * through them cannot be read back through this class.
	 */
	public void setLast_login_time(String last_login_time) {
		this.last_login_time = last_login_time;
	}

	/**
	 * Latitude and longitude are Strings, so code that computes a distance must parse them and
	 * handle null or empty values.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getMarital_status() {
		return marital_status;
	}

	public void setMarital_status(String marital_status) {
		this.marital_status = marital_status;
	}

	public void setMember_rank(String member_rank) {
		this.member_rank = member_rank;
	}

	public String getMsg_remind() {
		return msg_remind;
	}

	public void setMsg_remind(String msg_remind) {
		this.msg_remind = msg_remind;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Through the annotation, this value is also what Gson writes under the key mbnumber when the
	 * object is serialized.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	/**
	 * Each list getter returns the stored list itself, not a copy, so adding to it changes this
	 * UserInfo.
	 */
	public List<Group> getMy_joined_groups() {
		return my_joined_groups;
	}

	/**
	 * Each list setter stores its argument as is. Passing null replaces the empty-list default,
	 * and the matching getter then returns null.
	 */
	public void setMy_joined_groups(List<Group> my_joined_groups) {
		this.my_joined_groups = my_joined_groups;
	}

	public List<NewMessage> getNewest_feed() {
		return newest_feed;
	}

	public void setNewest_feed(List<NewMessage> newest_feed) {
		this.newest_feed = newest_feed;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}
}
