/*
 * Sends GET or form POST requests and returns the UTF-8 response body. open applies HttpConfig's
 * url mapping and timeouts, and read drains the input stream and then disconnects; both post forms
 * and getResultStr finish through read.
 */
package com.torvero.ichat.utils;

import com.rennevan.applib.config.HttpConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求服务器,返回应答文本;地址经 HttpConfig.url
 */
public class HttpJsonUtils {

	public static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			// Keys and values are URL-encoded as UTF-8 and joined with &, so a map holding a=1 and
			// b="x y" gives a=1&b=x+y.
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return post(url, sb.toString());
	}

	/** params 为 "k=v&k2=v2" 形式的表单内容,原样作为请求体 */
	public static String post(String url, String params) throws IOException {
		HttpURLConnection con = open(url);
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream out = con.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// On a failed write the connection is dropped before rethrowing, since read is never
			// reached.
			con.disconnect();
			throw e;
		}
		return read(con);
	}

	public String getResultStr(String url) throws IOException {
		return read(open(url));
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(HttpConfig.url(url)).openConnection();
		con.setConnectTimeout(HttpConfig.TIMEOUT_HTTP);
		con.setReadTimeout(HttpConfig.TIMEOUT_HTTP);
		return con;
	}

	static String read(HttpURLConnection con) throws IOException {
		try {
			return new String(ImageFileUtils.readStream(con.getInputStream()), "UTF-8");
		} finally {
			con.disconnect();
		}
	}
}
