/*
 * Keeps the logged-in user's session and wraps the account HTTP calls. The session lives in two
 * preferences: "user_login" holds the user JSON and "user_login_user_img" holds the avatar. The
 * static mUserInfo caches the parsed user. login fills the preferences and the cache when it
 * succeeds, getCurrentUser rebuilds the cache from the preferences when it is empty, and
 * clearUserInfo wipes both. Every request method builds RequestParams and passes them to HttpUtil
 * with an HttpResponseHandler, which joins the caller's UIHandler to a ResultParse. Results arrive
 * later through that UIHandler, not as return values.
 */
package com.torvero.qk_pin.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.http.HttpResponseHandler;
import com.rennevan.applib.http.HttpUtil;
import com.rennevan.applib.http.ResultParse;
import com.rennevan.applib.http.UIHandler;
import com.rennevan.applib.json.JsonUtil;
import com.rennevan.applib.log.LogUtil;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.UserInfo;
import com.torvero.qk_pin.http.HttpHelper;
import com.torvero.qk_pin.json.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户数据
 */
public class UserInfoData {
	private final static String TAG = "UserInfoData";
	/**
	 * Null means either that the user was never loaded or that the user has logged out. login's
	 * onSuccess and getCurrentUser set it. updateUserImage reads it directly, without loading it
	 * first.
	 */
	public static UserInfo mUserInfo;//用户信息
	
	/**
	 * 验证信息
	 * @param context
	 */
	public static void checkUserInfo(Context context) {
		//登录信息是否有效
		UserInfoData.getCurrentUser();
		// getCurrentUser returns null in two cases: no one is logged in, or the stored JSON failed
		// to parse. Both cases clear the preferences and broadcast the login-time action, with the
		// error text in the "msg" extra.
		if(UserInfoData.mUserInfo == null) {
			//需要清除登录信息
			UserInfoData.clearUserInfo();
			context.sendBroadcast(new Intent("action_broadcast_common_msg_login_time").putExtra("msg", context.getString(R.string.error_login_cache)));
		}
	}
	
	/**
	 * 获取当前登录用户
	 */ 
	public synchronized static UserInfo getCurrentUser() {
		// Reads the preferences only when the cache is empty and "user_login" is not empty. The
		// method is synchronized, so concurrent first calls parse the JSON only once.
		if(mUserInfo == null && UserInfoData.isLogin()) {
			String _json = MainApp.getPref("user_login", "");
			String userImg = MainApp.getPref("user_login_user_img", "");
			try {
				if(!TextUtils.isEmpty(_json)) {
					mUserInfo = UserInfoJson.getInstance().convertJsonToBean(new JSONObject(_json));
					// The avatar from its own preference overrides any avatar_small in the stored
					// JSON. saveByUserImage updates only that preference, so this line makes a
					// saved avatar show up after the cache is rebuilt.
					mUserInfo.setAvatar_small(userImg);
				}
			} catch (JSONException e) {
				// On a parse error mUserInfo stays null, so the next call tries the parse again.
				// isLogin still reports true in this case.
				LogUtil.log(TAG, "-getCurrentUser-JSONException-e>" + e.getMessage() + "-" + _json);
			}
		}
		return mUserInfo;
	}
	
	/**
	 * Writes only the preference. A cached mUserInfo keeps its old avatar until the cache is
	 * cleared and rebuilt.
	 */
	public static void saveByUserImage(String userImg) {
		MainApp.savePref("user_login_user_img", userImg);
	}
	
	/**
	 * 清除用户信息
	 */
	public static void clearUserInfo() {
		// releaseUserFileCache runs only when a user was cached. The preferences below are cleared
		// in every case, so a user who is logged in but whose JSON never parsed also ends up
		// logged out.
		if(mUserInfo != null) {
			MainApp.releaseUserFileCache();
			mUserInfo = null;
		}
		MainApp.savePref("user_login", "");
		MainApp.savePref("user_login_user_img", "");
	}
	
	public static boolean isLogin() {
		// Logged in means only that the "user_login" preference is not empty. The stored JSON is
		// not checked here.
		return !MainApp.getPref("user_login", "").equals("");
	}
	
	/**
	 * 发送验证码注册验证
	 * @param param 手机号
	 * @param uiHandler uiHandler
	 */
	public static void sendSMSForRegister(String param, UIHandler<Object> uiHandler) {
		// Posts the phone number. With the null result parser, only the result code, read through
		// HttpHelper.RESULT_CODE_PARSE, reaches uiHandler.
		RequestParams postParams = new RequestParams();
		postParams.put("mbnumber", param);

		String url = "http://203.0.113.10/index.php?app=mobile&mod=User&act=sendMSG";
		HttpUtil.httpPost(url, postParams, new HttpResponseHandler<Object>(uiHandler, HttpUtil.RESULTPARSE_NULL_PARSE, HttpHelper.RESULT_CODE_PARSE));
	}
	
	/**
	 * 发送验证码忘记密码验证
	 * @param param 手机号
	 * @param uiHandler uiHandler
	 */
	public static void sendSMSForFindPwd(String param, UIHandler<Object> uiHandler) {
		// Same flow as sendSMSForRegister, but aimed at the password-recovery action.
		RequestParams postParams = new RequestParams();
		postParams.put("mbnumber", param);
		
		String url = "http://203.0.113.10/index.php?app=mobile&mod=Passport&act=doFindPasswordBySMS";
		HttpUtil.httpPost(url, postParams, new HttpResponseHandler<Object>(uiHandler, HttpUtil.RESULTPARSE_NULL_PARSE, HttpHelper.RESULT_CODE_PARSE));
	}

	/**
	 * 找回密码
	 * @param mbnumber 手机号
	 * @param exnum 验证码
	 * @param uname 昵称
	 * @param pass 密码
	 * @param repwd 确认密码
	 * @param uiHandler uiHandler
	 */
	public static void findPwd(String mbnumber, String exnum, String uname, String pass, String repwd, UIHandler<Object> uiHandler) {
		// The password and its confirmation are both sent as they are. This method does not check
		// that they match; the server receives both.
		RequestParams postParams = new RequestParams();
		postParams.put("mbnumber", mbnumber);
		postParams.put("exnum", exnum);
		postParams.put("password", pass);
		postParams.put("password2", repwd);
		
		try {
			String url = "http://203.0.113.10/index.php?app=mobile&mod=Passport&act=findPassword";
			HttpUtil.httpPost(url, postParams, new HttpResponseHandler<Object>(uiHandler, HttpUtil.RESULTPARSE_NULL_PARSE, HttpHelper.RESULT_CODE_PARSE));
		} catch (Exception e) {
		}
	}
	
	/**
	 * 注册
	 * @param mbnumber 手机号
	 * @param exnum 验证码
	 * @param uname 昵称
	 * @param pass 密码
	 * @param uiHandler uiHandler
	 */
	public static void register(String mbnumber, String exnum, String uname, String pass, UIHandler<Object> uiHandler) {
		// Sends the phone number, verification code, nickname and password. As with the SMS calls,
		// only the result code comes back.
		RequestParams postParams = new RequestParams();
		postParams.put("mbnumber", mbnumber);
		postParams.put("exnum", exnum);
		postParams.put("uname", uname);
		postParams.put("pass", pass);
		
		final String timeStamp = String.valueOf(System.currentTimeMillis());
		StringBuffer buf = new StringBuffer();
		buf.append("mbnumber=");
		buf.append(mbnumber);
		buf.append("&exnum=");
		buf.append(exnum);
		buf.append("&uname=");
		buf.append(uname);
		buf.append("&pass=");
		buf.append(pass);
		try {
			String url = "http://203.0.113.10/index.php?app=mobile&mod=User&act=reg";
			HttpUtil.httpPost(url, postParams, new HttpResponseHandler<Object>(uiHandler, HttpUtil.RESULTPARSE_NULL_PARSE, HttpHelper.RESULT_CODE_PARSE));
		} catch (Exception e) {
		}
	}
	
	/**
	 * 登录
	 * @param mbnumber 手机号
	 * @param password 密码
	 * @param uiHandler uiHandler
	 */
	public static void login(String mbnumber, String password, UIHandler<UserInfo> uiHandler) {
		// Posts the phone number and password. A custom ResultParse turns the response into a
		// UserInfo, and an onSuccess override stores the session.
		RequestParams postParams = new RequestParams();
		postParams.put("mbnumber", mbnumber);
		postParams.put("password", password);
		
		StringBuffer buf = new StringBuffer();
		buf.append("mbnumber=");
		buf.append(mbnumber);
		buf.append("&password=");
		buf.append(password);
		
		String url = "http://203.0.113.10/index.php?app=mobile&mod=Passport&act=doLogin";

		HttpUtil.httpPost(url, postParams, new HttpResponseHandler<UserInfo>(uiHandler, new ResultParse<UserInfo>(){

			@Override
			public UserInfo parseData(JSONObject jo, String result) throws JSONException {
				UserInfo data = null;
				if(!TextUtils.isEmpty(result)) {
					data = UserInfoJson.getInstance().convertJsonToBean(new JSONObject(result));
				}
				return data;
			}

			@Override
			public Map<String, Object> parseParams(JSONObject jo, String result) throws JSONException {
				return null;
			}

			@Override
			public String parseDataString(JSONObject jo) throws JSONException {
				return JsonHelper.parseDataString(jo);
			}

			
		}

		, HttpHelper.RESULT_CODE_PARSE){
			@Override
			public void onSuccess(String result) {
				Log.e("login", "loginInfo>>>>>>>>>>");
				// The parsed UserInfo comes from the handler's result. When it is not null, the
				// handler's data string is saved as "user_login", and getCurrentUser later parses
				// that string with the same UserInfoJson.
				UserInfo mInfo = getAsyncHttpResponseHandler().getResult().getData();
				if(mInfo != null) {
					MainApp.savePref("user_cache_flag", mInfo.getUname());
					//保存登录
					MainApp.savePref("user_login", getAsyncHttpResponseHandler().getData());
					MainApp.savePref("user_login_user_img", mInfo.getAvatar_small());
					UserInfoData.mUserInfo = mInfo;
					// super.onSuccess runs only after the preferences and mUserInfo are written,
					// so uiHandler already sees a logged-in session.
					super.onSuccess(result);
				} else {
					// When the user is null, the stored login is cleared and the call is reported
					// as a failure with an empty first argument, even though the HTTP call itself
					// succeeded.
					MainApp.savePref("user_login", "");
					super.onFailure("", result);
				}
			}
		});
	}
	
	/**
	 * logout
	 * @param uiHandler
	 */
	public static void logout(UIHandler<Object> uiHandler) {
		// Sends no parameters and changes no local state. clearUserInfo is the method that wipes
		// the cached user and the preferences.
		String url = "http://203.0.113.10/index.php?app=mobile&mod=Passport&act=logout";
		HttpUtil.httpPost(url, null, new HttpResponseHandler<Object>(uiHandler, HttpUtil.RESULTPARSE_NULL_PARSE, HttpHelper.RESULT_CODE_PARSE));
	}
	
	/**
	 * 基础信息补充
	 */
	public static void postBasicInfo(String uid, String api_icon, String uname,
			String birthday, String sex, UIHandler<String> uiHandler){
		String url = "http://203.0.113.10/index.php?app=mobile&mod=User&act=addBasicInfo";
		RequestParams postParams = new RequestParams();
		postParams.put("uid", uid);
		postParams.put("api_icon", api_icon);
		postParams.put("uname", uname);
		postParams.put("birthday", birthday);
		postParams.put("sex", sex);
		
		HttpUtil.httpPost(url, postParams, new HttpResponseHandler<String>(uiHandler, new ResultParse<String>(){

			@Override
			public Map<String, Object> parseParams(JSONObject jo, String result)
					throws JSONException {
				return null;
			}

			@Override
			public String parseData(JSONObject jo, String result) throws JSONException {
				// Hands the result string to uiHandler unchanged; no fields are extracted from it.
				return result;
			}

			@Override
			public String parseDataString(JSONObject jo) throws JSONException {
				return JsonHelper.parseDataString(jo);
			}
			
		}, HttpHelper.RESULT_CODE_PARSE));
	}

	/**
	 * 获取用户详细信息
	 * @param fid 查看人ID
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @param uiHandler uiHandler
	 */
	public static void getNetDataByDetail(String fid, String latitude, String longitude, UIHandler<UserInfo> uiHandler) {
		RequestParams postParams = new RequestParams();
		// Needs a logged-in user. If getCurrentUser returns null, this line throws a
		// NullPointerException before any request is made.
		postParams.put("uid", getCurrentUser().getUid()+"");
		if(!TextUtils.isEmpty(fid)) {
			postParams.put("fid", fid);
		}
		// Longitude is sent only when latitude is non-empty. Longitude itself is never checked, so
		// it is sent even when empty.
		if(!TextUtils.isEmpty(latitude)) {
			postParams.put("latitude", latitude);
			postParams.put("longitude", longitude);
		}
				
		String url = "http://203.0.113.10/index.php?app=mobile&mod=User&act=getUserInfos";
		// Uses GET rather than POST. The response is parsed into a UserInfo the same way login
		// parses it.
		HttpUtil.httpGet(url, postParams, new HttpResponseHandler<UserInfo>(uiHandler, new ResultParse<UserInfo>(){


			@Override
			public UserInfo parseData(JSONObject jo,String result) throws JSONException {
				UserInfo data = null;
				if(!TextUtils.isEmpty(result)) {
                    data = UserInfoJson.getInstance().convertJsonToBean(new JSONObject(result));
				}
				return data;
			}

			@Override
			public String parseDataString(JSONObject jo) throws JSONException {
				return JsonHelper.parseDataString(jo);
			}

			@Override
			public Map<String,Object> parseParams (JSONObject jo, String result) throws JSONException {
				return null;
			}
		}
		, HttpHelper.RESULT_CODE_PARSE));
	}
	

	/**
	 * 修改用户头像
	 * @param picinfo 头像文件信息
	 * @param uiHandler uiHandler
	 */
	public static void updateUserImage(String picinfo,UIHandler<String> uiHandler){
		RequestParams postParams = new RequestParams();
		// Reads mUserInfo directly rather than through getCurrentUser, so the cache must already
		// be loaded or this line throws.
		postParams.put("uid", mUserInfo.getUid()+"");
		postParams.put("picinfo", picinfo);
		
		String url = "http://203.0.113.10/index.php?app=mobile&mod=Func&act=doSaveAvatar";
		HttpUtil.httpPost(url, postParams, new HttpResponseHandler<String>(uiHandler, new ResultParse<String>(){
			@Override
			public String parseData(JSONObject jo,String result) throws JSONException {
				if(!TextUtils.isEmpty(result)) {
					JSONObject _jo = new JSONObject(result);
					// If the result JSON has a usable "small" key, only that value is returned.
					// Otherwise the raw result string is returned unchanged.
					if(JsonUtil.isParseJson(_jo, "small")) {
						result = _jo.getString("small");
					}
				}
				return result;
			}

			@Override
			public String parseDataString(JSONObject jo) throws JSONException {
				return JsonHelper.parseDataString(jo);
			}

			@Override
			public Map<String,Object> parseParams (JSONObject jo, String result) throws JSONException {
				return null;
			}
		}, HttpHelper.RESULT_CODE_PARSE));
	}
	
	/**
	 * 获取好友列表信息
	 *
	 * @return
	 */
	public static HttpResponseHandler<List<UserInfo>> getNetDataByListItem(String fId, final int pageindex, final int pagesize, final UIHandler<List<UserInfo>> uiHandler) {
		RequestParams postParams = new RequestParams();
		// The given fId is sent under the "uid" key. The handler is returned so the caller can
		// keep a reference to the request that was issued.
		postParams.put("uid", fId+"");

		String url = "http://203.0.113.10/index.php?app=mobile&mod=Func&act=getFriendsList";
		HttpResponseHandler<List<UserInfo>> handler = new HttpResponseHandler<List<UserInfo>>(uiHandler, new ResultParse<List<UserInfo>>(){

			@Override
            public Map<String,Object> parseParams(JSONObject jo, String result) throws JSONException {
                // Pager parameters come from JsonHelper, and "index" is set to the page number
                // passed in; for example, pageindex 2 adds index=2. An empty result returns an
                // empty map, and a null from the helper is returned as null.
                Map<String,Object> map = new HashMap<String, Object>();
                if(!TextUtils.isEmpty(result)) {
                    map = JsonHelper.parseDataParamsByListPager(new JSONObject(result));
                    if(map != null) {
                        map.put("index", pageindex);
                    }
                }
                return map;
            }

			@Override
			public List<UserInfo> parseData(JSONObject jo,String result) throws JSONException {
				// An empty result gives an empty list, not null. Otherwise the pager's data part
				// is converted into an array of users.
				List<UserInfo> list = new ArrayList<UserInfo>();
				if(!TextUtils.isEmpty(result)) {
					list = UserInfoJson.getInstance().convertJsonToArrayBean(JsonHelper.parseDataStringByListPager(new JSONObject(result)));
				}
				return list;
			}

			@Override
			public String parseDataString(JSONObject jo) throws JSONException {
				return JsonHelper.parseDataString(jo);
			}
		}, HttpHelper.RESULT_CODE_PARSE) {


		};
		
		if(!TextUtils.isEmpty(url)) {
			HttpUtil.httpGet(url, postParams, handler);
		}
		
		Log.e("getNetDataByLitItem", url + postParams.toString());
		return handler;
	}
	
}
