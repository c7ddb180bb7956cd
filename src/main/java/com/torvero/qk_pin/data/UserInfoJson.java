/*
 * Converts one user JSON object into a UserInfo, through a single shared instance. Each field is
 * copied only when JsonUtil.isParseJson accepts its key, so missing keys leave the bean's defaults
 * in place; brand_logo is the one exception and falls back to "". The nested "photos",
 * "my_joined_groups" and "newest_feed" values become lists of Photo, Group and NewMessage. Both
 * UserInfoData's login and its cached-session restore build users through this path.
 */
package com.torvero.qk_pin.data;

import com.rennevan.applib.json.BeanData;
import com.rennevan.applib.json.JsonUtil;
import com.torvero.qk_pin.entity.Attach;
import com.torvero.qk_pin.entity.Group;
import com.torvero.qk_pin.entity.NewMessage;
import com.torvero.qk_pin.entity.Photo;
import com.torvero.qk_pin.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserInfo json data to Bean
 */
class UserInfoJson extends BeanData<UserInfo> {
	/**
	 * Created lazily by the synchronized getInstance. The class declares no instance fields, so
	 * every caller shares one converter with no state.
	 */
	private static UserInfoJson mData;
	
	private UserInfoJson(){}
	public synchronized static UserInfoJson getInstance() {
		if(mData == null)
			mData = new UserInfoJson();
		return mData;
	}

	@Override
	public UserInfo convertJsonToBean(JSONObject jo) throws JSONException {
		UserInfo data = new UserInfo();
		// uid is set only when its string is not empty. getInt throws JSONException for a value
		// that is not numeric, such as "abc", and that aborts the whole conversion.
		if (JsonUtil.isParseJson(jo, "uid") && !jo.getString("uid").equals("")) {
			data.setUid(jo.getInt("uid"));
		}
		if (JsonUtil.isParseJson(jo, "uname")) {
			data.setUname(jo.getString("uname"));
		}
		if (JsonUtil.isParseJson(jo, "is_vip")) {
			data.setIs_vip(jo.getString("is_vip"));
		}
		if (JsonUtil.isParseJson(jo, "mbnumber")) {
			data.setPhone(jo.getString("mbnumber"));
		}
		if (JsonUtil.isParseJson(jo, "avatar_small")) {
			data.setAvatar_small(jo.getString("avatar_small"));
		}
		if (JsonUtil.isParseJson(jo, "api_icon")) {
			data.setApi_icon(jo.optString("api_icon"));
		}
		if (JsonUtil.isParseJson(jo, "is_authentic")) {
			data.setIs_authentic(jo.getString("is_authentic"));
		}
		if (JsonUtil.isParseJson(jo, "intro")) {
			// "intro" fills both signature and intro with the same text.
			data.setSignature(jo.getString("intro"));
			data.setIntro(jo.optString("intro"));
		}
		if (JsonUtil.isParseJson(jo, "distance")) {
			data.setDistance(jo.getString("distance"));
		}
		if (JsonUtil.isParseJson(jo, "ctime")) {
			data.setCtime(jo.getString("ctime"));
		}
		if (JsonUtil.isParseJson(jo, "rank")) {
			data.setRank(jo.getString("rank"));
		}
		if (JsonUtil.isParseJson(jo, "last_login_time")) {
			data.setLast_login_time(jo.getString("last_login_time"));
		}
		if (JsonUtil.isParseJson(jo, "identity")) {
			data.setIdentity(jo.getString("identity"));
		}
		if (JsonUtil.isParseJson(jo, "marital_status")) {
			data.setMarital_status(jo.getString("marital_status"));
		}
		if (JsonUtil.isParseJson(jo, "education")) {
			data.setEducation(jo.getString("education"));
		}
		if (JsonUtil.isParseJson(jo, "school")) {
			data.setSchool(jo.getString("school"));
		}
		if (JsonUtil.isParseJson(jo, "height")) {
			data.setHeight(jo.getString("height"));
		}
		if (JsonUtil.isParseJson(jo, "weight")) {
			data.setWeight(jo.getString("weight"));
		}
		if (JsonUtil.isParseJson(jo, "chest")) {
			data.setChest(jo.getString("chest"));
		}
		if (JsonUtil.isParseJson(jo, "hobby")) {
			data.setHobby(jo.getString("hobby"));
		}
		if (JsonUtil.isParseJson(jo, "birthday")) {
			data.setBirthday(jo.getString("birthday"));
		}
		if (JsonUtil.isParseJson(jo, "brand_logo")) {
			// brand_logo is the only field given a fallback: a missing or rejected key gives ""
			// instead of the bean's default.
			data.setBrand_logo(jo.getString("brand_logo"));
		}else{
			data.setBrand_logo("");
		}
		if (JsonUtil.isParseJson(jo, "car_brand_name")) {
			data.setCar_brand_name(jo.getString("car_brand_name"));
		}
		if (JsonUtil.isParseJson(jo, "car_model")) {
			data.setCar_model(jo.getString("car_model"));
		}
		if (JsonUtil.isParseJson(jo, "industry_icon")) {
			data.setIndustry_icon(jo.getString("industry_icon"));
		}
		if (JsonUtil.isParseJson(jo, "occupation")) {
			data.setOccupation(jo.getString("occupation"));
		}
		if (JsonUtil.isParseJson(jo, "age")) {
			data.setAge(jo.getString("age"));
		}
		if (JsonUtil.isParseJson(jo, "hide_mod")) {
			data.setHide_mod(jo.getString("hide_mod"));
		}
		if (JsonUtil.isParseJson(jo, "constellation")) {
			data.setConstellation(jo.getString("constellation"));
		}
		if (JsonUtil.isParseJson(jo, "msg_remind")) {
			data.setMsg_remind(jo.getString("msg_remind"));
		}
		if (JsonUtil.isParseJson(jo, "is_follow")) {
			data.setIs_follow(jo.getString("is_follow"));
		}
		if (JsonUtil.isParseJson(jo, "idear_theme")) {
			data.setIdear_theme(jo.getString("idear_theme"));
		}
		if (JsonUtil.isParseJson(jo, "sex")) {
			data.setSex(jo.getString("sex"));
		}
		if (JsonUtil.isParseJson(jo, "car_status")) {
			data.setCar_status(jo.getString("car_status"));
		}
		// ctime is read a second time with the same key, so the value set earlier is simply
		// written again.
		if (JsonUtil.isParseJson(jo, "ctime")) {
			data.setCtime(jo.getString("ctime"));
		}


		if (JsonUtil.isParseJson(jo, "photos")) {
			JSONObject object;

			List<Photo> photos = new ArrayList<Photo>();
			// A server value of "" stands for no photos and gives an empty list. An array of two
			// objects gives two Photo entries. Missing fields inside an element become "" through
			// optString.
			if (!jo.opt("photos").equals("")) {
			for (int i = 0; i < jo.optJSONArray("photos").length(); i++) {
				object = jo.optJSONArray("photos").optJSONObject(i);

				Photo photo = new Photo();
                photo.setId(object.optString("id"));
                photo.setUid(object.optString("uid"));
                photo.setPhoto(object.optString("photo"));
                photo.setSort(object.optString("sort"));

				photos.add(photo);
				}
			}
			data.setPhotos(photos);
		}


		if (JsonUtil.isParseJson(jo, "my_joined_groups")) {
			JSONObject object;

			List<Group> my_joined_groups = new ArrayList<Group>();
			// Same pattern as photos: "" gives an empty group list, and each array element maps to
			// one Group.
			if (!jo.opt("my_joined_groups").equals("")) {
			for (int i = 0; i < jo.optJSONArray("my_joined_groups").length(); i++) {
				object = jo.optJSONArray("my_joined_groups").optJSONObject(i);

				Group group = new Group();
				group.setGroup_id(object.optString("group_id"));
				group.setGroup_intro(object.optString("group_intro"));
				group.setGroup_logo(object.optString("group_logo"));
				group.setTotal_num(object.optString("total_num"));
				group.setUsers_num(object.optString("users_num"));
				group.setGroup_name(object.optString("group_name"));

				my_joined_groups.add(group);
				}
			}
			data.setMy_joined_groups(my_joined_groups);
		}

		if (JsonUtil.isParseJson(jo, "newest_feed")) {
			JSONObject object;

			List<NewMessage> newest_feed = new ArrayList<NewMessage>();
			// Unlike photos and groups, a "" value here skips setNewest_feed entirely, so the
			// field keeps its default instead of getting an empty list.
			if (!jo.opt("newest_feed").equals("")) {
				// only the first feed entry is used
				object = jo.optJSONArray("newest_feed").optJSONObject(0);

				NewMessage nm = new NewMessage();
				nm.setFeed_id(object.optString("feed_id"));
				nm.setUid(object.optString("uid"));
				nm.setContent(object.optString("content"));
				nm.setComment_count(object.optString("comment_count"));
				nm.setAvatar_small(object.optString("avatar_small"));
				nm.setDistance(object.optString("distance"));
				nm.setCtime(object.optString("ctime"));
				nm.setCity_name(object.optString("city_name"));
				nm.setAge(object.optString("age"));
				nm.setSex(object.optString("sex"));

				List<Attach> attach_list = new ArrayList<Attach>();
				// An attach value of "" gives an empty attach_list. Otherwise each array element
				// becomes one Attach.
				if (!object.opt("attach").equals("")) {
					JSONArray attachs = object.optJSONArray("attach");
					for (int j = 0; j < attachs.length(); j++) {
						JSONObject attach_obj = attachs.optJSONObject(j);
						Attach attach = new Attach();
						attach.setAttatch_id(attach_obj.optString("attach_id"));
						attach.setAttach_name(attach_obj.optString("attach_name"));
						attach.setAattach_url(attach_obj.optString("attach_url"));
						// optInt gives 0 for a missing or non-numeric width or height.
						attach.setAttach_width(attach_obj.optInt("attach_width"));
						attach.setAttach_height(attach_obj.optInt("attach_height"));
						attach.setAttach_small(attach_obj.optString("attach_small"));
						attach.setAttach_middle(attach_obj.optString("attach_middle"));
						attach_list.add(attach);
					}
				}
				nm.setAttach_list(attach_list);
				newest_feed.add(nm);
			// The list set here always holds exactly one NewMessage, built from the first array
			// entry.
			data.setNewest_feed(newest_feed);
			}
		}

		
		// Nested values are built only from keys that are present. A key missing from the JSON
		// leaves its field as the bean created it.
		return data;
	}
}
