/*
 * Wraps each server endpoint the app calls in one asynchronous method. Each method builds its URL
 * from BASE_URL plus a fixed app/mod/act query, fills RequestParams, and hands both to the shared
 * NetHttpClient as a GET or POST. Every call passes a MyResponse built from the shared context and
 * the caller's callback. That anonymous subclass's getContent turns the response string into the
 * callback's type: it returns the string as is, parses it with Gson, or builds a list by hand from
 * org.json objects. Most requests identify the caller through getUserId; getCitys alone writes to
 * LocalDao and loginOther alone writes login state.
 */
package com.ixnezo.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnezo.base.LogOut;
import com.ixnezo.net.NetHttpClient;
import com.ixnezo.net.RequestCallBack;
import com.loopj.android.http.RequestParams;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.Black;
import com.torvero.qk_pin.entity.Car;
import com.torvero.qk_pin.entity.City;
import com.torvero.qk_pin.entity.Comment;
import com.torvero.qk_pin.entity.Group;
import com.torvero.qk_pin.entity.Order;
import com.torvero.qk_pin.entity.Position;
import com.torvero.qk_pin.entity.Theme;
import com.torvero.qk_pin.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerDaoImpl implements ServerDao {

	/**
	 * Every endpoint URL is this prefix followed by an app/mod/act query string. The trailing
	 * question mark lets each method append that query directly, while per-request values go into
	 * RequestParams instead.
	 */
	private static final String BASE_URL = "http://203.0.113.1/index.php?";

	/**
	 * Kept for the lifetime of this object. It is passed to every MyResponse and was used to build
	 * the client and local store in the constructor.
	 */
	private Context context;
	/**
	 * Created once with the base URL, yet each request method still passes a complete URL of its
	 * own to get or post.
	 */
	private NetHttpClient httpClient;
	/**
	 * Read only by getCitys, which stores the raw city response here keyed by the parent id.
	 */
	private LocalDao localDao;

	/**
	 * Creates the HTTP client and the local store from the same context before any request can
	 * run. No request is sent here.
	 */
	public ServerDaoImpl(Context context) {
		this.context = context;
		String url = BASE_URL;
		httpClient = new NetHttpClient(context, url);
		localDao = new LocalDao(context);
	}

	/**
	 * Returns the logged-in user's uid as text, or an empty string when UserInfoData reports no
	 * login. The + "" turns whatever type getUid returns into a String. Methods that put this
	 * value unconditionally send an empty uid for a logged-out user. getNearUserList and
	 * getFilterUser instead leave the uid key out in that case.
	 */
	@Override
	public String getUserId() {
		return UserInfoData.isLogin() ? UserInfoData.getCurrentUser().getUid()
				+ "" : "";
	}

	/**
	 * Fetches areas, optionally those under a parent area id. For pid 5 the query carries pid=5.
	 * For 0 or a negative pid no pid parameter is sent at all. The parsed list or null reaches the
	 * callback through MyResponse.
	 */
	@Override
	public void getCitys(final int pid, RequestCallBack<List<City>> callBack) {
		String url = BASE_URL + "app=mobile&mod=Func&act=getArea";
		RequestParams params = new RequestParams();
		if (pid > 0) {
			params.put("pid", pid + "");
		}
		httpClient.get(url, params, new MyResponse<List<City>>(context,
				callBack) {
			@Override
			public List<City> getContent(String dataStr) {
				try {
					// Saving runs before parsing, so the raw response is stored under this pid
					// even when Gson then fails. Because the save is inside the try, a failure
					// while saving also skips the parse and yields null.
					localDao.saveCityData(pid, dataStr);
					return new Gson().fromJson(dataStr,
							new TypeToken<List<City>>() {
							}.getType());
				} catch (Exception e) {
					LogOut.e("getCitys", e.toString());
				}
				return null;
			}
		});
	}

	/**
	 * Posts uid and the mobilenums string exactly as given and hands the raw response string to
	 * the callback without parsing it.
	 */
	@Override
	public void getBookList(String uid, String mobilenums,
			RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=User&act=getAutoRecList";
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("mobilenums", mobilenums);
		httpClient.post(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String dataStr) {
				return dataStr;
			}
		});
	}

	/**
	 * Sends an empty parameter set and parses the reply as a JSON array of Position. The raw JSON
	 * is logged first, and a malformed reply is logged again and turned into null.
	 */
	@Override
	public void getPositionList(RequestCallBack<List<Position>> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Func&act=getIndustryClass";
		RequestParams params = new RequestParams();
		httpClient.get(url, params, new MyResponse<List<Position>>(context,
				callBack) {
			@Override
			public List<Position> getContent(String json) {
				Log.e("positionlist", "json:" + json);
				try {
					List<Position> position = new Gson().fromJson(json,
							new TypeToken<List<Position>>() {
							}.getType());
					return position;
				} catch (Exception e) {
					LogOut.e("getPositionList", e.toString());
				}
				return null;
			}
		});

	}

	/**
	 * Posts thirteen fields to appendDetailInfo exactly as given, empty strings included, and
	 * returns the raw reply. The fields are uid plus twelve profile values. updateUserInfo uses
	 * the same endpoint, but it drops empty fields and takes uid from getUserId instead of from an
	 * argument.
	 */
	@Override
	public void addUserDatum(String uid, String car_brand_id,
			String car_version_id, String intro, String marital,
			String occupation, String education, String height, String hobby,
			String chest, String weight, String school, String industry_id,
			RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=User&act=appendDetailInfo";
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("car_brand_id", car_brand_id);
		params.put("car_version_id", car_version_id);
		params.put("intro", intro);
		params.put("marital", marital);
		params.put("occupation", occupation);
		params.put("education", education);
		params.put("height", height);
		params.put("hobby", hobby);
		params.put("chest", chest);
		params.put("weight", weight);
		params.put("school", school);
		params.put("industry_id", industry_id);
		httpClient.post(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String json) {
				Log.e("json", "json:" + json);
				return json;
			}
		});
	}

	/**
	 * Passes null rather than a RequestParams, so the brand list URL goes out with no extra
	 * parameters. The Gson call has no try around it, so a parse exception leaves getContent
	 * instead of producing null.
	 */
	@Override
	public void getCarList(RequestCallBack<List<Car>> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Func&act=getCarBrandList";
		httpClient.get(url, null, new MyResponse<List<Car>>(context, callBack) {
			@Override
			public List<Car> getContent(String json) {
				List<Car> car = new Gson().fromJson(json,
						new TypeToken<List<Car>>() {
						}.getType());
				return car;
			}
		});
	}

	/**
	 * Sends the current uid, the old password, the new one and its repeat by POST, and returns the
	 * raw reply. Nothing in this method compares password with password2.
	 */
	@Override
	public void modifyPwd(String oldpass, String password, String password2,
			RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("oldpass", oldpass);
		params.put("password", password);
		params.put("password2", password2);

		String url = BASE_URL + "app=mobile&mod=Passport&act=resetpass";
		httpClient.post(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String json) {
				Log.e("serverdao modify", "json:" + json);
				return json;
			}
		});
	}

	/**
	 * Fetches the current user's blacklist by GET, logs the JSON, and parses it as an array of
	 * Black. There is no try block around the parse.
	 */
	@Override
	public void getBlackList(RequestCallBack<List<Black>> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=User&act=getBlackList";
		 RequestParams params = new RequestParams();
		 params.put("uid", getUserId());
		httpClient.get(url, params, new MyResponse<List<Black>>(context, callBack) {
			@Override
			public List<Black> getContent(String json) {
				Log.e("json", "black_list:" + json);
				List<Black> black = new Gson().fromJson(json, new TypeToken<List<Black>>() {
				}.getType());
				return black;
			}
		});
	}

	/**
	 * Sends the current uid together with fid to the unBlackRelation endpoint by GET and returns
	 * the reply unparsed.
	 */
	@Override
	public void removeBlack(String fid, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("fid", fid);

		String url = BASE_URL
				+ "app=mobile&mod=User&act=unBlackRelation";
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String json) {
				Log.e("serverdao remove", "json:" + json);
				return json;
			}
		});
	}

	/**
	 * Posts uid plus only the fields that are non-empty, so one field can be changed by passing
	 * empty strings for the rest. For example, intro "hi" with every other field empty sends just
	 * uid and intro. car_brand_id and car_version_id are tested with "".equals and do not throw on
	 * null. Every other field argument has equals or length called on it and must be non-null.
	 */
	@Override
	public void updateUserInfo(String car_brand_id, String car_version_id,
			String intro, String marital, String occupation, String education,
			String height, String weight, String hobby, String chest,
			String school, String birthday, String industry_id, String uname,
			String api_icon, RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=User&act=appendDetailInfo";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		if (!"".equals(car_brand_id)) {
			params.put("car_brand_id", car_brand_id);
		}
		if (!"".equals(car_version_id)) {
			params.put("car_version_id", car_version_id);
		}
		if (!birthday.equals("")) {
			params.put("birthday", birthday);
		}
		if (intro.length() > 0) {
			params.put("intro", intro);
		}
		if (marital.length() > 0) {
			params.put("marital", marital);
		}

		if (occupation.length() > 0) {
			params.put("occupation", occupation);
		}
		if (education.length() > 0) {
			params.put("education", education);
		}
		if (height.length() > 0) {
			params.put("height", height);
		}
		if (weight.length() > 0) {
			params.put("weight", weight);
		}
		if (hobby.length() > 0) {
			params.put("hobby", hobby);
		}
		if (chest.length() > 0) {
			params.put("chest", chest);
		}
		if (school.length() > 0) {
			params.put("school", school);
		}
		if (industry_id.length() > 0) {
			params.put("industry_id", industry_id);
		}
		if (uname.length() > 0) {
			params.put("uname", uname);
		}
		if (api_icon.length() > 0) {
			params.put("api_icon", api_icon);
		}
		httpClient.post(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * The flag picks the endpoint: true calls doFollow and false calls unFollow. Both ids come
	 * from the arguments rather than from getUserId, and the raw reply is returned.
	 */
	@Override
	public void addFriend(boolean flag, String uid, String fid,
			RequestCallBack<String> callBack) {
		String url = "";
		if (flag) {
			url = BASE_URL
					+ "app=mobile&mod=Func&act=doFollow";
		} else {
			url = BASE_URL + "app=mobile&mod=Func&act=unFollow";
		}
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("fid", fid);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Picks the list from tag: "1" requests the current user's follows and "2" requests the fans.
	 * tag must be non-null because equals is called on it. The reply is parsed as a JSON array of
	 * UserInfo with no try block.
	 */
	@Override
	public void getUserList(String tag, RequestCallBack<List<UserInfo>> callBack) {
		String url = "";
		if (tag.equals("1")) {
			url = BASE_URL
					+ "app=mobile&mod=Func&act=getMyfollows";
		} else if (tag.equals("2")) {
			url = BASE_URL
					+ "app=mobile&mod=Func&act=getMyfans";
		}
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		httpClient.get(url, params, new MyResponse<List<UserInfo>>(context,
				callBack) {
			@Override
			public List<UserInfo> getContent(String json) {
				return new Gson().fromJson(json,
						new TypeToken<List<UserInfo>>() {
						}.getType());
			}
		});
	}

	/**
	 * Requests getMyGroupList for the current uid and logs the reply. The JSON itself is passed
	 * through unparsed.
	 */
	@Override
	public void getUserCount(RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Func&act=getMyGroupList";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String json) {
				Log.e("getUserCount", "getUserCount:" + json);
				return json;
			}
		});
	}

	/**
	 * Pages through nearby users ten at a time. uid is added only when getUserId is non-empty, so
	 * a logged-out request has no uid key rather than an empty one. page is put as an Integer
	 * object, whereas getFilterUser turns its page number into a string first.
	 */
	@Override
	public void getNearUserList(String lat, String lng, int pageIndex,
			RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Index&act=getUserListNearBy";
		RequestParams params = new RequestParams();
		if (!getUserId().equals("")) {
			params.put("uid", getUserId());
		}
		params.put("latitude", lat);
		params.put("longitude", lng);
		params.put("page", Integer.valueOf(pageIndex));
		params.put("item_count", "10");
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the given coordinates with the current uid by GET. uid is included even when it is
	 * empty.
	 */
	@Override
	public void uploadLoc(String lat, String lng,
			RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Index&act=uploadNowlocation";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("latitude", lat);
		params.put("longitude", lng);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Each optional filter is added only when non-empty; location, page and an item_count of 10
	 * are always added. For sex "1" with every other filter empty, the query is sex, latitude,
	 * longitude, page and item_count, plus uid when logged in. type, time and open do not throw on
	 * null. sex, identity, age_range, industry_id, constellation and height_range have methods
	 * called on them and must be non-null.
	 */
	@Override
	public void getFilterUser(String type, String sex, String latitude,
			String longitude, int pageIndex, String identity, String age_range,
			String industry_id, String constellation, String height_range,
			String time, String open, RequestCallBack<String> callBack) {
		String url = BASE_URL + "app=mobile&mod=Index&act=getFiltedUsersNearBy";
		RequestParams params = new RequestParams();
		if (!"".equals(type)) {
			params.put("type", type);
		}
		// Unlike most methods, this checks the login state directly instead of sending getUserId's
		// empty string.
		if (UserInfoData.isLogin()) {
			params.put("uid", getUserId());
		}
		if (!sex.equals("")) {
			params.put("sex", sex);
		}
		if (!identity.equals("")) {
			params.put("identity", identity);
		}
		if (age_range.length() > 0) {
			params.put("age_range", age_range);
		}
		if (!industry_id.equals("")) {
			params.put("industry_id", industry_id);
		}

		if (!constellation.equals("")) {
			params.put("constellation", constellation);
		}
		if (!height_range.equals("")) {
			params.put("height_range", height_range);
		}
		// The time argument is sent under the key ctime, not time.
		if (!"".equals(time)) {
			params.put("ctime", time);
		}
		if (!TextUtils.isEmpty(open)) {
			params.put("open", open);
		}

		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("page", pageIndex + "");
		params.put("item_count", "10");
		// Logs the URL joined with the parameter string for inspection. It has no effect on the
		// request.
		Log.e("getFilterData", url + "&" + params.toString());
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the current uid, the reported user fid and the category cid by GET, and returns the
	 * reply unparsed.
	 */
	@Override
	public void doReport(String fid, String cid,
			RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=User&act=accuseOther";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("fid", fid);
		params.put("cid", cid);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Posts the two authentic_photo values as plain string parameters along with the current uid.
	 */
	@Override
	public void doAuth(String authentic_photo, String authentic_photo2,
			RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=User&act=addIdentityInfo";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("authentic_photo", authentic_photo);
		params.put("authentic_photo2", authentic_photo2);
		httpClient.post(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the coordinates and the current uid, then parses the reply as a JSON array of UserInfo
	 * with no try block.
	 */
	@Override
	public void getFriendsList(String latitude, String longitude,
			String pageIndex, RequestCallBack<List<UserInfo>> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Func&act=getFriendsList";
		RequestParams params = new RequestParams();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("uid", getUserId());
		httpClient.get(url, params, new MyResponse<List<UserInfo>>(context,
				callBack) {
			@Override
			public List<UserInfo> getContent(String json) {
				return new Gson().fromJson(json,
						new TypeToken<List<UserInfo>>() {
						}.getType());
			}
		});
	}

	/**
	 * Returns the current user's friend groups as the raw JSON string from the getMyFriendGroups
	 * endpoint.
	 */
	@Override
	public void getMyGroups(RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Apixx&act=getMyFriendGroups";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends no parameters and parses the reply as a JSON array of Theme, with no try block.
	 */
	@Override
	public void getThemes(RequestCallBack<List<Theme>> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=User&act=getUserIdearTheme";
		RequestParams params = new RequestParams();
		httpClient.get(url, params, new MyResponse<List<Theme>>(context,
				callBack) {
			@Override
			public List<Theme> getContent(String json) {
				return new Gson().fromJson(json, new TypeToken<List<Theme>>() {
				}.getType());
			}
		});
	}

	/**
	 * On success, entry 0 is a header Group of type Group.SECTION with a fixed label, followed by
	 * one Group.ITEM per element of the top-level JSON array. A reply with two groups therefore
	 * yields three entries. A reply that is not a JSON array makes the whole result null through
	 * the catch.
	 */
	@Override
	public void getSuggGroups(RequestCallBack<List<Group>> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Apixx&act=getGroupsReced";
		RequestParams params = new RequestParams();
		httpClient.get(url, params, new MyResponse<List<Group>>(context,
				callBack) {
			@Override
			public List<Group> getContent(String json) {
				try {
					// a section header first, then one item per group
					List<Group> langs = new ArrayList<Group>();
					langs.add(new Group(Group.SECTION, "热门"));
					JSONArray array = new JSONArray(json);
					for (int i = 0; i < array.length(); i++) {
						// optString turns a missing key into an empty string rather than an error.
						// If an element is not an object, optJSONObject returns null, the next
						// call throws, and the catch discards the whole list.
						JSONObject obj = array.optJSONObject(i);
						Group group = new Group();
						group.setGroup_id(obj.optString("group_id"));
						group.setGroup_intro(obj.optString("group_intro"));
						group.setGroup_logo(obj.optString("group_logo"));
						group.setTotal_num(obj.optString("total_num"));
						group.setUsers_num(obj.optString("users_num"));
						group.setGroup_name(obj.optString("group_name"));
						group.setType(Group.ITEM);
						langs.add(group);
					}
					return langs;
				} catch (Exception e) {
					LogOut.e("getSuggGroups", e.toString());
				}
				return null;
			}
		});
	}

	/**
	 * Produces the same sectioned shape as getSuggGroups, with a different fixed header label.
	 * Here the groups are read from the "groups" array inside a top-level object. If that key is
	 * missing, optJSONArray returns null, the length call throws, and the catch returns null
	 * rather than a header-only list.
	 */
	@Override
	public void getNearGroups(String lat, String lng,
			RequestCallBack<List<Group>> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Apixx&act=getGroupsNearBy";
		RequestParams params = new RequestParams();
		params.put("latitude", lat);
		params.put("longitude", lng);
		params.put("uid", getUserId());
		System.out.println(lat + "   " + lng);
		httpClient.get(url, params, new MyResponse<List<Group>>(context,
				callBack) {
			@Override
			public List<Group> getContent(String json) {
				System.out.println(json);
				try {
					List<Group> langs = new ArrayList<Group>();
					langs.add(new Group(Group.SECTION, "附近"));
					JSONObject jobj = new JSONObject(json);
					JSONArray array = jobj.optJSONArray("groups");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						Group group = new Group();
						group.setGroup_id(obj.optString("group_id"));
						group.setGroup_intro(obj.optString("group_intro"));
						group.setGroup_logo(obj.optString("group_logo"));
						group.setTotal_num(obj.optString("total_num"));
						group.setUsers_num(obj.optString("users_num"));
						group.setGroup_name(obj.optString("group_name"));
						group.setType(Group.ITEM);
						langs.add(group);
					}
					return langs;
				} catch (Exception e) {
					LogOut.e("getNearGroups", e.toString());
				}
				return null;
			}
		});
	}

	/**
	 * Sends only search_key and parses the reply as a plain JSON array of Group. Unlike the two
	 * group lists above, no section header is inserted and setType is never called on the entries.
	 */
	@Override
	public void doSearchGroup(String content, RequestCallBack<List<Group>> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Apixx&act=findGroupsByCon";
		RequestParams params = new RequestParams();
		params.put("search_key", content);
		httpClient.get(url, params, new MyResponse<List<Group>>(context, callBack) {
			@Override
			public List<Group> getContent(String json) {
				return new Gson().fromJson(json,new TypeToken<List<Group>>() {}.getType());
			}
		});
	}

	/**
	 * Posts name, logo, three coordinate pairs, info and is_audit unconditionally with the current
	 * uid. Only a_view_type is optional; it is dropped when null or empty because
	 * TextUtils.isEmpty treats both as empty.
	 */
	@Override
	public void doCreateGroup(String group_name, String group_logo,
			String group_latitude1, String group_longitude1,
			String group_latitude2, String group_longitude2,
			String group_latitude3, String group_longitude3,
			String group_info, String is_audit, String a_view_type, RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Apixx&act=createGroupByMobile";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("group_name", group_name);
		params.put("group_logo", group_logo);
		params.put("group_latitude1", group_latitude1);
		params.put("group_longitude1", group_longitude1);
		params.put("group_latitude2", group_latitude2);
		params.put("group_longitude2", group_longitude2);
		params.put("group_latitude3", group_latitude3);
		params.put("group_longitude3", group_longitude3);
		params.put("group_info", group_info);
		params.put("is_audit", is_audit);
		if(!TextUtils.isEmpty(a_view_type)){
			params.put("a_view_type", a_view_type);
		}
		httpClient.post(url, params, new MyResponse<String>(context,
				callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the current uid, group_id and the leave_words message by GET, logging the URL and
	 * parameters before the call.
	 */
	@Override
	public void doApplyJoin(String group_id, String leave_words,
			RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Apixx&act=applyJoinGroup";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("group_id", group_id);
		params.put("leave_words", leave_words);
		Log.e("doApplyJoin", url + params.toString());
		httpClient.get(url, params, new MyResponse<String>(context,
				callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
		
	}

	/**
	 * Requests group_id's details with the current uid attached, and passes the raw JSON through.
	 */
	@Override
	public void getGroupDetail(String group_id, RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Apixx&act=viewGroupDetails";
		RequestParams params = new RequestParams();
		params.put("uid",getUserId());
		params.put("group_id",group_id);
		httpClient.get(url, params, new MyResponse<String>(context,
				callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
		
	}

	/**
	 * Lists the members of group_id. Unlike most group calls, this request carries no uid.
	 */
	@Override
	public void getGroupUsers(String group_id, RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Apixx&act=getGroupMembersList";
		RequestParams params = new RequestParams();
		params.put("group_id",group_id);
		httpClient.get(url, params, new MyResponse<String>(context,
				callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * uid, group_id and apply_res all come from the arguments; getUserId is not consulted. The raw
	 * reply is returned.
	 */
	@Override
	public void doVerifyApply(String uid, String group_id, String apply_res,
			RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Apixx&act=verifyJoinApply";
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("group_id", group_id);
		params.put("apply_res", apply_res);
		httpClient.get(url, params, new MyResponse<String>(context,
				callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends at most one action field. handle_type wins when it is non-empty, and is_del is sent
	 * only when handle_type is empty. With handle_type "1" and is_del "1", only handle_type goes
	 * out; with both empty, the request carries just uid and group_id. Both must be non-null
	 * because length is called on them.
	 */
	@Override
	public void doManageMember(String uid, String group_id, String handle_type,
			String is_del, RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Apixx&act=manageGroupMembers";
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("group_id", group_id);
		if (handle_type.length() > 0) {
			params.put("handle_type", handle_type);
		} else if (is_del.length() > 0) {
			params.put("is_del", is_del);
		}
		httpClient.get(url, params, new MyResponse<String>(context,
				callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends group_id, the category cid and the current uid by GET, and returns the reply unparsed.
	 */
	@Override
	public void doReportGroup(String group_id, String cid,
			RequestCallBack<String> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Apixx&act=accuseGroup";
		RequestParams params = new RequestParams();
		params.put("group_id", group_id);
		params.put("cid", cid);
		params.put("uid", getUserId());
		httpClient.get(url, params, new MyResponse<String>(context,
				callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Always asks for page 1 with pagesize 10, so only the first ten matches can come back through
	 * this method. Note the key is pagesize here, not the item_count used elsewhere. No uid is
	 * sent.
	 */
	@Override
	public void doSearchUser(String key, String latitude, String longitude,
			RequestCallBack<List<UserInfo>> callBack) {
		String url = BASE_URL
				+ "app=mobile&mod=Index&act=doSearch";
		RequestParams params = new RequestParams();
		params.put("page", "1");
		params.put("pagesize", "10");
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("key", key);
		httpClient.get(url, params, new MyResponse<List<UserInfo>>(context, callBack) {

			@Override
			public List<UserInfo> getContent(String json) {
				Log.d("searchUser",json);
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					// The users sit under "data" in the reply object. If that key is absent, array
					// is null, toString throws, and the catch returns null. Converting the array
					// back to a string lets Gson map it to the typed list.
					JSONArray array = jobj.optJSONArray("data");
					List<UserInfo> data = new Gson().fromJson(array.toString(), new TypeToken<List<UserInfo>>(){}.getType());
					return data;
				} catch (Exception e) {
					LogOut.e("doSearchUser", e.toString());
				}
				return null;
			}
		});
	}

	/**
	 * Sends the current uid and theme id aid to setUserIdearTheme by GET, and returns the reply
	 * unparsed.
	 */
	@Override
	public void setTheme(String aid, RequestCallBack<String> callBack) {
		String url = BASE_URL + "app=mobile&mod=User&act=setUserIdearTheme";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("aid", aid);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
		
	}

	/**
	 * Sends the current uid and group_id to quitThisGroup by GET, and returns the reply unparsed.
	 */
	@Override
	public void doExitGroup(String group_id, RequestCallBack<String> callBack) {
		String url = BASE_URL + "app=mobile&mod=Apixx&act=quitThisGroup";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("group_id", group_id);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Posts content, picinfo, coordinates and city_name with the current uid. The type key is
	 * always sent as "2".
	 */
	@Override
	public void doReleaseMessage(String content, String type, String picinfo,
			String latitude, String longitude, String city_name,
			RequestCallBack<String> callBack) {
		String url = BASE_URL + "app=mobile&mod=Index&act=doPost";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("content", content);
		params.put("type", "2");
		params.put("picinfo", picinfo);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("city_name", city_name);
		httpClient.post(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Fetches a page of feed entries ten at a time. A null or empty page becomes "1" through
	 * TextUtils.isEmpty, while fid, type and the coordinates are forwarded as given.
	 */
	@Override
	public void getMessageList(String fid, String latitude, String longitude,
			String page, String type, RequestCallBack<String> callBack) {
		String url = BASE_URL + "app=mobile&mod=Index&act=index";
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("uid", getUserId());
		params.put("fid", fid);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		if (TextUtils.isEmpty(page)) {
			params.put("page", "1");
		} else {
			params.put("page", page);
		}
		params.put("item_count", "10");
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
		
		
	}

	/**
	 * Sends the current uid and feed_id to FeedDetail by GET and passes the raw JSON through.
	 */
	@Override
	public void getMessageDetail(String feed_id, RequestCallBack<String> callBack) {
		String url = BASE_URL + "app=mobile&mod=User&act=FeedDetail";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("feed_id", feed_id);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Deletes a feed entry by feed_id for the current uid. The two-argument doDelMessage overload
	 * further down targets a different endpoint with list_id and list_type.
	 */
	@Override
	public void doDelMessage(String feed_id,
			RequestCallBack<String> callBack) {
		String url = BASE_URL + "app=mobile&mod=User&act=del_feed";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("feed_id", feed_id);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
	
	}

	/**
	 * Sends the current uid, the entry id aid, its owner fuid and the free-text reason by GET.
	 */
	@Override
	public void doReportMessage(String aid, String fuid, String reason,
			RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Func&act=report";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("aid", aid);
		params.put("fuid", fuid);
		params.put("reason", reason);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Posts the comment content for feed_id with the current uid, and returns the reply unparsed.
	 */
	@Override
	public void doCommentMessage(String feed_id, String content,
			RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Func&act=addcomment";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("feed_id", feed_id);
		params.put("content", content);
		httpClient.post(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Returns a page of ten comments and never hands null to the callback. An empty-string "data"
	 * value gives an empty list, and an array is parsed with Gson.
	 */
	@Override
	public void getComments(String feed_id, int page, RequestCallBack<List<Comment>> callBack) {
		String url = BASE_URL+"app=mobile&mod=User&act=getCommentList";
		RequestParams params = new RequestParams();
		params.put("feed_id", feed_id);
		params.put("page", page+"");
		params.put("item_count", "10");
		httpClient.get(url, params, new MyResponse<List<Comment>>(context, callBack) {

			@Override
			public List<Comment> getContent(String json) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					// If "data" is missing, opt returns null and this equals call throws. The
					// catch below then also yields an empty list.
					if(jobj.opt("data").equals("")){
						return new ArrayList<Comment>();
					}
					String jsonStr = jobj.optJSONArray("data").toString();
					List<Comment> list = new Gson().fromJson(jsonStr, new TypeToken<List<Comment>>() {
					}.getType());
					return list;
				} catch (Exception e) {
					LogOut.e("getComments", e.toString());
					
				}
				return new ArrayList<Comment>();
			}
		});
	}

	/**
	 * Sends the photo value and its sort position for the current uid by GET, and returns the
	 * reply unparsed.
	 */
	@Override
	public void doUploadZoneImg(String photo, String sort,
			RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=User&act=uploadZonePhotos";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("photo", photo);
		params.put("sort", sort);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the whole new photo order as one ids_sort string, which the caller must format.
	 */
	@Override
	public void doChangeSort(String ids_sort, RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=User&act=changePhotoSort";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("ids_sort", ids_sort);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
		
	}

	/**
	 * Pages activities ten at a time. uid, coordinates, type and page are always sent. a_type and
	 * a_time are added only when they are not empty strings, and the assembled query is logged
	 * before the call.
	 */
	@Override
	public void getActList(String latitude, String longitude, String type,String a_time, String a_type, String page,
			RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Apixx&act=getActivityList";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("type", type);
		params.put("page", page);
		params.put("item_count", "10");
		if (!"".equals(a_type)) {
			params.put("a_type", a_type);
		}
		if(!"".equals(a_time)){
			params.put("a_time", a_time);
		}
		Log.e("d3 act_list", url + "&" + params);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the current uid, the activity id a_id and the caller's coordinates, and passes the raw
	 * detail JSON through.
	 */
	@Override
	public void getActDetail(String a_id, String latitude, String longitude,
			RequestCallBack<String> callBack) {
		String url = BASE_URL + "app=mobile&mod=Apixx&act=getActionDetails";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("a_id", a_id);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the current uid, a_id, leave_words and identity to joinActivity by GET.
	 */
	@Override
	public void doJoinAct(String a_id, String leave_words, String identity,
			RequestCallBack<String> callBack) {
		String url = BASE_URL + "app=mobile&mod=Apixx&act=joinActivity";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("a_id", a_id);
		params.put("leave_words", leave_words);
		params.put("identity", identity);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the current uid, a_id and passenger_id to pickMyPassengers by GET, and returns the
	 * reply unparsed.
	 */
	@Override
	public void doPickPassenger(String a_id, String passenger_id,
			RequestCallBack<String> callBack) {
		String url = BASE_URL + "app=mobile&mod=Apixx&act=pickMyPassengers";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("a_id", a_id);
		params.put("passenger_id", passenger_id);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Mirror of doPickPassenger for the other role: it sends driver_id to pickMyDriver.
	 */
	@Override
	public void doPickDriver(String a_id, String driver_id,
			RequestCallBack<String> callBack) {
		String url = BASE_URL + "app=mobile&mod=Apixx&act=pickMyDriver";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("a_id", a_id);
		params.put("driver_id", driver_id);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the current uid and the hideMod value as given by GET.
	 */
	@Override
	public void setHideMod(String hideMod,RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=User&act=setHideMod";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("hideMod", hideMod);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
		
	}

	/**
	 * Posts api_key, uname and api_icon and parses the reply as a UserInfo. A parse exception
	 * returns null and leaves preferences untouched. When Gson yields null, the stored
	 * "user_login" value is cleared to an empty string and null is returned.
	 */
	@Override
	public void loginOther(String api_key, String uname, String api_icon,
			RequestCallBack<UserInfo> callBack) {
		String url = BASE_URL+"app=mobile&mod=Passport&act=otherlogin";
		RequestParams params = new RequestParams();
		params.put("api_key", api_key);
		params.put("uname", uname);
		params.put("api_icon", api_icon);
		httpClient.post(url, params, new MyResponse<UserInfo>(context, callBack) {

			@Override
			public UserInfo getContent(String dataStr) {
				UserInfo userInfo;
				try {
					userInfo = new Gson().fromJson(dataStr, UserInfo.class);
					if (userInfo == null) {
						MainApp.savePref("user_login", "");
						return userInfo;
					}
				} catch (Exception e) {
					return null;
				}
				try {
					// These writes run in order and stop at the first exception, which is then
					// ignored. If getAvatar_small throws, for example, the name and raw JSON are
					// already saved but UserInfoData.mUserInfo is not replaced. The parsed user is
					// returned either way.
					MainApp.savePref("user_cache_flag", userInfo.getUname());
					// The raw response string, not a re-serialized object, is what gets stored
					// under "user_login".
					MainApp.savePref("user_login", dataStr);
					MainApp.savePref("user_login_user_img", userInfo
							.getAvatar_small());
					UserInfoData.mUserInfo = userInfo;
				} catch (Exception e) {
				}
				return userInfo;
			}
		});
	}

	/**
	 * Sends only the current uid to getRankByScore and passes the raw JSON through.
	 */
	@Override
	public void getActRank(RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Apixx&act=getRankByScore";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Pages the current user's bound orders ten per page, using the caller's page string as is.
	 */
	@Override
	public void getDriverOrderList(String page, RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Order&act=getBindOrderList";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("page", page);
		params.put("item_count", "10");
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends only the current uid to myAccount and passes the raw JSON through.
	 */
	@Override
	public void getUserAccount(RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Order&act=myAccount";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the target account, the account holder name and transfer_num with the current uid by
	 * GET. The raw reply is returned for the caller to interpret.
	 */
	@Override
	public void doCash(String alipay_account, String alipay_name,
			String transfer_num, RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Order&act=transferToAlipay";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("alipay_account", alipay_account);
		params.put("alipay_name", alipay_name);
		params.put("transfer_num", transfer_num);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Uses the same data handling as getComments. An empty-string "data" gives an empty list, an
	 * array is parsed into Order objects, and any exception also gives an empty list, so the
	 * callback never receives null from here.
	 */
	@Override
	public void getMyOrder(String pageIndex, RequestCallBack<List<Order>> callBack) {
		String url = BASE_URL+"app=mobile&mod=Order&act=getMyOrder";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("item_count", "10");
		params.put("page", pageIndex);
		httpClient.get(url, params, new MyResponse<List<Order>>(context, callBack) {

			@Override
			public List<Order> getContent(String json) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					if(jobj.opt("data").equals("")){
						return new ArrayList<Order>();
					}
					String jsonStr = jobj.optJSONArray("data").toString();
					List<Order> list = new Gson().fromJson(jsonStr, new TypeToken<List<Order>>() {
					}.getType());
					return list;
				} catch (Exception e) {
					LogOut.e("getMyOrder", e.toString());
				}
				return new ArrayList<Order>();
			}
		});
	}

	/**
	 * The callback parameter is named order, and the local of the same name inside getContent
	 * shadows it. The reply is parsed directly as one Order object with no try block, and no uid
	 * is sent.
	 */
	@Override
	public void getOrderDetail(String order_id, RequestCallBack<Order> order) {
		String url = BASE_URL+"app=mobile&mod=Order&act=getOrderDetails";
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		httpClient.get(url, params, new MyResponse<Order>(context, order) {

			@Override
			public Order getContent(String json) {
				Gson gson = new Gson();
				Order order = gson.fromJson(json, Order.class);
				return order;
			}
		});
	}

	/**
	 * Sends only the current uid to getIdentifyInfo and passes the raw JSON through.
	 */
	@Override
	public void initVerify(RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Apixx&act=getIdentifyInfo";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Posts the three car verification values with the current uid as plain string parameters.
	 */
	@Override
	public void doVerify(String driver_license, String travel_card, String car_photo, RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Apixx&act=carIdentify";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("driver_license", driver_license);
		params.put("travel_card", travel_card);
		params.put("car_photo", car_photo);
		httpClient.post(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * The origin arguments go out under f_ keys, and the destination arguments prefixed t_ go out
	 * under c_ keys. For example, t_addr is sent as c_addr.
	 */
	@Override
	public void setLine(String f_latitude, String f_longitude, String f_addr,
			String f_time, String t_latitude, String t_longitude,
			String t_addr, String t_time, RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Apixx&act=setMyLine";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("f_latitude", f_latitude);
		params.put("f_longitude", f_longitude);
		params.put("f_addr", f_addr);
		params.put("f_time", f_time);
		
		params.put("c_latitude", t_latitude);
		params.put("c_longitude", t_longitude);
		params.put("c_addr", t_addr);
		params.put("c_time", t_time);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends only the current uid to getMyLine and returns the stored route JSON unparsed.
	 */
	@Override
	public void getLine(RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Apixx&act=getMyLine";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the five car fields exactly as given, empty strings included, with the current uid by
	 * GET.
	 */
	@Override
	public void saveCarInfo(String car_brand_id, String car_version_id,
			String car_licence_plates, String car_capacity, String car_color,
			RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Apixx&act=saveCarInfo";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("car_brand_id", car_brand_id);
		params.put("car_version_id", car_version_id);
		params.put("car_licence_plates", car_licence_plates);
		params.put("car_capacity", car_capacity);
		params.put("car_color", car_color);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Follows the getMyOrder pattern against getMakedOrder. An empty-string or missing "data", or
	 * any parse failure, yields an empty list instead of null.
	 */
	@Override
	public void getMyReserve(String page, RequestCallBack<List<Order>> callBack) {
		String url = BASE_URL+"app=mobile&mod=Order&act=getMakedOrder";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("page", page);
		params.put("item_count", "10");
		httpClient.get(url, params, new MyResponse<List<Order>>(context, callBack) {

			@Override
			public List<Order> getContent(String json) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					if(jobj.opt("data").equals("")){
						return new ArrayList<Order>();
					}
					String jsonStr = jobj.optJSONArray("data").toString();
					List<Order> list = new Gson().fromJson(jsonStr, new TypeToken<List<Order>>() {
					}.getType());
					return list;
				} catch (Exception e) {
					LogOut.e("getMyReserve", e.toString());
				}
				return new ArrayList<Order>();
			}
		});
	}

	/**
	 * Sends all twelve order fields as given by GET with the current uid; nothing here validates
	 * or drops empty values. taix_cost is the key name the endpoint receives.
	 */
	@Override
	public void doCreateOrder(String fare, String fee, String leave,
			String distance, String taix_cost, String pool_time,
			String from_addr, String from_latitude, String from_longitude,
			String to_addr, String to_latitude, String to_longitude,
			RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Order&act=creatMyOrder";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("fare", fare);
		params.put("fee", fee);
		params.put("leave", leave);
		params.put("distance", distance);
		params.put("taix_cost", taix_cost);
		params.put("pool_time", pool_time);
		params.put("from_addr", from_addr);
		params.put("from_latitude", from_latitude);
		params.put("from_longitude", from_longitude);
		params.put("to_addr", to_addr);
		params.put("to_latitude", to_latitude);
		params.put("to_longitude", to_longitude);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the current uid and order_id to waitToPayPage and passes the raw JSON through.
	 */
	@Override
	public void getDataForWaitPayPage(String order_id, RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Order&act=waitToPayPage";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("order_id", order_id);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Always sends group_id and uid. Name, logo, info, is_audit and a_view_type are each sent only
	 * when non-empty, unlike doCreateGroup, which sends all but a_view_type unconditionally.
	 */
	@Override
	public void doEditGroup(String group_id, String group_name,
			String group_logo, String group_info, String is_audit,
			String a_view_type, RequestCallBack<String> callBack) {
		String url = BASE_URL + "app=mobile&mod=Apixx&act=editGroupInfos";
		RequestParams params = new RequestParams();
		params.put("group_id", group_id);
		params.put("uid", getUserId());
		if(!TextUtils.isEmpty(group_name)){
			params.put("group_name", group_name);
		}
		if(!TextUtils.isEmpty(group_logo)){
			params.put("group_logo", group_logo);
		}
		if(!TextUtils.isEmpty(group_info)){
			params.put("group_info", group_info);
		}
		if(!TextUtils.isEmpty(is_audit)){
			params.put("is_audit", is_audit);
		}
		if(!TextUtils.isEmpty(a_view_type)){
			params.put("a_view_type", a_view_type);
		}
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends pool_time, both addresses and leave with the current uid by GET. Unlike doCreateOrder,
	 * no coordinates or costs are included.
	 */
	@Override
	public void doCreateLongOrder(String pool_time, String from_addr,
			String to_addr, String leave, RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Order&act=creatMyLongOrder";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("pool_time", pool_time);
		params.put("from_addr", from_addr);
		params.put("to_addr", to_addr);
		params.put("leave", leave);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Pages the long-order list ten per page for the current uid.
	 */
	@Override
	public void getLongOrder(String page, RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Order&act=LongOrderList";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("page", page);
		params.put("item_count", "10");
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the current uid and order_id to pickOneOrder by GET, and returns the reply unparsed.
	 */
	@Override
	public void doPickOrder(String order_id, RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Order&act=pickOneOrder";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("order_id", order_id);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends a_id and the is_full value as given with the current uid.
	 */
	@Override
	public void doSetFull(String a_id, String is_full, RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Apixx&act=setFullStatus";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("a_id", a_id);
		params.put("is_full", is_full);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Lists the participants of activity a_id for the given identity value, with the current uid
	 * attached.
	 */
	@Override
	public void getActIdentityList(String a_id, String identity,
			RequestCallBack<String> callBack) {
		String url = BASE_URL + "app=mobile&mod=Apixx&act=activityPoolRelList";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("a_id", a_id);
		params.put("identity", identity);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends order_id and the score under the key order_score. No uid is attached.
	 */
	@Override
	public void doConfirmOrder(String order_id, String score,
			RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Order&act=toConfirmOrder";
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		params.put("order_score", score);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the current uid, a_id and passenger_id to inviteOnePassenger by GET.
	 */
	@Override
	public void doRequestPick(String a_id, String passenger_id,
			RequestCallBack<String> callBack) {
		String url = BASE_URL + "app=mobile&mod=Apixx&act=inviteOnePassenger";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("a_id", a_id);
		params.put("passenger_id", passenger_id);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Counterpart of doRequestPick: it sends driver_id to requestOneDriver with the current uid
	 * and a_id.
	 */
	@Override
	public void doTakeMe(String a_id, String driver_id,
			RequestCallBack<String> callBack) {
		String url = BASE_URL + "app=mobile&mod=Apixx&act=requestOneDriver";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("a_id", a_id);
		params.put("driver_id", driver_id);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends only the current uid to delAllMsgList, and returns the reply unparsed.
	 */
	@Override
	public void doClearMessage(RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=User&act=delAllMsgList";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Overloads doDelMessage by parameter count. This version sends list_id and list_type to
	 * messageDel, not the feed deletion endpoint.
	 */
	@Override
	public void doDelMessage(String list_id, String list_type,
			RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=User&act=messageDel";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("list_id", list_id);
		params.put("list_type", list_type);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Posts only the p_infos string, with no uid, and returns the raw reply.
	 */
	@Override
	public void getDriverNum(String p_infos, RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Order&act=getDriverNum";
		RequestParams params = new RequestParams();
		params.put("p_infos", p_infos);
		httpClient.post(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends only order_id to cancelMyOrder. No uid is attached.
	 */
	@Override
	public void doCancelOrder(String order_id,
			RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Order&act=cancelMyOrder";
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {
			@Override
			public String getContent(String json) {
				return json;
			}
		});
		
	}

	/**
	 * Sends the current uid, the photo id pid and its psort position to removeZonePhoto by GET.
	 */
	@Override
	public void doDeleteZoneImg(String pid, String psort,
			RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=User&act=removeZonePhoto";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("pid", pid);
		params.put("psort", psort);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
		
	}

	/**
	 * Fetches user info for any uid passed in, not just the current user. A parse exception is
	 * logged and yields a fresh empty UserInfo instead of null.
	 */
	@Override
	public void getUserHeader(String uid, RequestCallBack<UserInfo> callBack) {
		String url = BASE_URL+"app=mobile&mod=User&act=get_user_info";
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		httpClient.get(url, params, new MyResponse<UserInfo>(context, callBack) {

			@Override
			public UserInfo getContent(String json) {
				try {
					UserInfo info = new Gson().fromJson(json, UserInfo.class);
					return info;
				} catch (Exception e) {
					LogOut.e("getUserHeader", e.toString());
				}
				return new UserInfo();
			}
		});
	}

	/**
	 * Sends the current uid and group_id to delMyGroup by GET, and returns the reply unparsed.
	 */
	@Override
	public void doDelGroup(String group_id, RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Apixx&act=delMyGroup";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("group_id", group_id);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends an empty parameter set to getUserAttrs and passes the raw JSON through.
	 */
	@Override
	public void getAttr(RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=User&act=getUserAttrs";
		RequestParams params = new RequestParams();
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the current uid and the isRemind value as given by GET.
	 */
	@Override
	public void setMsgRemind(String isRemind, RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=User&act=setMsgRemind";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("isRemind", isRemind);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * Sends the current uid, group_id and is_remind by GET for that one group.
	 */
	@Override
	public void setRemindGroup(String group_id, String is_remind,
			RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Apixx&act=setRemindGrpMsg";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("group_id", group_id);
		params.put("is_remind", is_remind);
		httpClient.get(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

	/**
	 * rec_name is read straight from UserInfoData.getCurrentUser() without the isLogin check that
	 * getUserId performs. This method must therefore only run while a user is logged in; o_uid and
	 * the current uid are posted alongside.
	 */
	@Override
	public void doSuggVip(String o_uid, RequestCallBack<String> callBack) {
		String url = BASE_URL+"app=mobile&mod=Index&act=recommend";
		RequestParams params = new RequestParams();
		params.put("uid", getUserId());
		params.put("rec_name", UserInfoData.getCurrentUser().getUname());
		params.put("o_uid", o_uid);
		httpClient.post(url, params, new MyResponse<String>(context, callBack) {

			@Override
			public String getContent(String json) {
				return json;
			}
		});
	}

}
