// Stand-in for the UpYun form-upload SDK's UpYunUtils (com.upyun.api.utils): the form policy and its signature.
package com.upyun.api.utils;

import android.util.Base64;

import com.rennevan.applib.secure.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class UpYunUtils {

	/** Base64 of the JSON {bucket, expiration, save-key}. */
	public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
		try {
			JSONObject policy = new JSONObject();
			policy.put("bucket", bucket);
			policy.put("expiration", expiration);
			policy.put("save-key", saveKey);
			return Base64.encodeToString(policy.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (JSONException e) {
			throw new UpYunException("policy", e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new UpYunException("policy", e);
		}
	}

	/** MD5 of the text, as lower-case hex. */
	public static String signature(String text) {
		return MD5.encode(text);
	}
}
