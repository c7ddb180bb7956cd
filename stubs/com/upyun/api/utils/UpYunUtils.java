// Stand-in for the UpYun form-upload SDK's UpYunUtils (com.upyun.api.utils): the form policy and its signature.
package com.upyun.api.utils;

import android.util.Base64;

import java.security.MessageDigest;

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
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
