/*
 * Sends GET and POST through the async client shared with HttpUtil. Each path is resolved against
 * the base URL and passed through HttpConfig.url, and the given MyResponse receives the result.
 */
package com.ixnezo.net;

import android.content.Context;

import com.ixnezo.dao.MyResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.rennevan.applib.config.HttpConfig;
import com.rennevan.applib.http.HttpUtil;

/**
 * 异步请求，与 HttpUtil 共用一个AsyncHttpClient；不以http开头的地址接在baseUrl后
 */
public class NetHttpClient {

	private String baseUrl;

	public NetHttpClient(Context context, String baseUrl) {
		this.baseUrl = baseUrl;
	}

	private static AsyncHttpClient getClient() {
		return HttpUtil.getAsyncHttpClient();
	}

	private String getUrl(String url) {
		// A path not starting with http is appended to baseUrl with no separator added, so one of
		// them must supply the slash.
		return HttpConfig.url(url.startsWith("http") ? url : baseUrl + url);
	}

	public <T> void get(String url, RequestParams params, MyResponse<T> response) {
		getClient().get(getUrl(url), params, response);
	}

	public <T> void post(String url, RequestParams params, MyResponse<T> response) {
		getClient().post(getUrl(url), params, response);
	}
}
