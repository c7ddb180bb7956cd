package com.ixnezo.net;

import android.content.Context;

import com.ixnezo.dao.MyResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.rennevan.applib.config.HttpConfig;

/**
 * 异步请求，所有实例共用一个AsyncHttpClient；不以http开头的地址接在baseUrl后
 */
public class NetHttpClient {

	private static AsyncHttpClient client;

	private String baseUrl;

	public NetHttpClient(Context context, String baseUrl) {
		this.baseUrl = baseUrl;
	}

	private static synchronized AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			client.setTimeout(HttpConfig.TIMEOUT_HTTP);
		}
		return client;
	}

	private String getUrl(String url) {
		return HttpConfig.url(url.startsWith("http") ? url : baseUrl + url);
	}

	public <T> void get(String url, RequestParams params, MyResponse<T> response) {
		getClient().get(getUrl(url), params, response);
	}

	public <T> void post(String url, RequestParams params, MyResponse<T> response) {
		getClient().post(getUrl(url), params, response);
	}
}
