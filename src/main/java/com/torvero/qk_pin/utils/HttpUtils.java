package com.torvero.qk_pin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rennevan.applib.config.HttpConfig;
import com.torvero.ichat.utils.ImageFileUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking GETs; call them off the main thread. Both return null when the request fails.
 */
public class HttpUtils {

	/** The body of a GET of url as UTF-8 text. */
	public static String getJsonFromNetwork(String url) {
		try {
			return new String(get(url), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The image at url, decoded. */
	public static Bitmap getImageFromNetwork(String url) {
		try {
			byte[] data = get(url);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpConfig.url(url)).openConnection();
		conn.setConnectTimeout(HttpConfig.TIMEOUT_HTTP);
		conn.setReadTimeout(HttpConfig.TIMEOUT_HTTP);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			return ImageFileUtils.readStream(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
