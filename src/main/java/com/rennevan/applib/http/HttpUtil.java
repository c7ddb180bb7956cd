/*
 * Keeps one shared AsyncHttpClient, built lazily under a class lock with the configured timeout,
 * and sends GET and POST requests through it to HttpConfig.url(url), using the wrapped response
 * handler of an HttpResponseHandler. When HttpConfig.ISOPENCOOKIE is set, every fetch of the
 * client installs a persistent cookie store, which clearCookie can empty. A parser that yields
 * null for every part is provided for calls that only need the result code.
 */
package com.rennevan.applib.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.config.Config;
import com.rennevan.applib.config.HttpConfig;
import com.rennevan.applib.log.LogUtil;

import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	private static final String TAG = "QuickHttpClient";

	private static AsyncHttpClient asyncHttpClient = null;

	/**
	 * Synchronized so that concurrent first calls build a single client; the timeout is applied
	 * only when the client is built.
	 */
	public static synchronized AsyncHttpClient getAsyncHttpClient() {
		if (asyncHttpClient == null) {
			asyncHttpClient = new AsyncHttpClient() {
				// 每个请求用自己的 HttpContext(缺省值取自共用的那个)：共用时，并发的请求会读到别的请求已释放的连接而失败
				@Override
				protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
						String contentType, ResponseHandlerInterface responseHandler, Context context) {
					return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
				}
			};
			asyncHttpClient.setTimeout(HttpConfig.TIMEOUT_HTTP);
		}
		
		// Runs on every call, not just the first, so each request installs a new
		// PersistentCookieStore built from the application context.
		if(HttpConfig.ISOPENCOOKIE){
			setCookie();
		}
		return asyncHttpClient;
	}

	private static CookieStore cookieStore;

	private static void setCookie() {
		cookieStore = new PersistentCookieStore(MainApp.getContext());
		asyncHttpClient.setCookieStore(cookieStore);

		if (Config.ISDEVELOP) {
			List<Cookie> cookies = cookieStore.getCookies();
			LogUtil.log(TAG+"-cookie-start");
			for (Cookie c : cookies) {
				LogUtil.log(TAG + "--" + "cookie-key:" + c.getName() + ",value:" + c.getValue());
			}
			LogUtil.log(TAG+"-cookie-end");
		}
	}

	public static void clearCookie() {
		// Does nothing until setCookie has created a store.
		if (cookieStore != null) {
			cookieStore.clear();
		}
	}

	/**
	 * Leaves the data text, data and params all null, so only the result code of the Result is
	 * filled.
	 */
	public static final ResultParse<Object> RESULTPARSE_NULL_PARSE = new ResultParse<Object>() {
		@Override
		public Map<String, Object> parseParams(JSONObject jo, String data) throws JSONException {
			return null;
		}

		@Override
		public Object parseData(JSONObject jo, String data) throws JSONException {
			return null;
		}

		@Override
		public String parseDataString(JSONObject jo) throws JSONException {
			return null;
		}
	};

	public static <T> void httpGet(String url, RequestParams params, HttpResponseHandler<T> handler) {
		
		// The URL is logged on every call, the params only in develop mode.
		Log.d("ixnezo", "httpGet");
		Log.d("ixnezo", "url==>>" + url);
		if (Config.ISDEVELOP) {
			Log.d("ixnezo", "params==>>" + params);
			Log.d("ixnezo", url+"&"+params);
		}
		
		// The handler passed on is the inner one, which is null if cancel was already called on
		// this wrapper.
		getAsyncHttpClient().get(HttpConfig.url(url), params, handler.getAsyncHttpResponseHandler());
	}

	public static <T> void httpPost(String url, RequestParams params, HttpResponseHandler<T> handler) {
		
		Log.d("ixnezo", "httpPost");
		Log.d("ixnezo", "url==>>" + url);
		if (Config.ISDEVELOP) {
			Log.d("ixnezo", "params==>>" + params);
			Log.d("ixnezo", url+"&"+params);
		}
		
		getAsyncHttpClient().post(HttpConfig.url(url), params, handler.getAsyncHttpResponseHandler());
	}

}
