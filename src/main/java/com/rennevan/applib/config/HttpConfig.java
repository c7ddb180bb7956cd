/*
 * Holds mutable HTTP settings (timeouts in milliseconds, a cookie switch, result codes) and
 * redirects fixed server URLs to a host given at runtime through a system property.
 */
package com.rennevan.applib.config;

/**
 * http参数的配置
 * 
 */
public class HttpConfig {

	// =====http请求超时时间======//
	public static int TIMEOUT_HTTP = 30 * 1000;
	public static int TIMEOUT_DOWNLOAD = 30 * 1000;
	public static int TIMEOUT_UPLOADFILE = 30 * 1000;
	
	// 是否开启http请求的Cookie
	public static boolean ISOPENCOOKIE = false;
	
	// =======业务信息========//
	// http请求成功标志码
	public static int CODE_SUCCESS = 1000;
	// http请求失败标志码
	public static int CODE_FAILED = 1001;
	// http请求失败标志码（登录超时）
	public static int CODE_LOGIN_TIMEOUT = 1002;

	// 服务器地址设置（系统属性 qkpin.server，如 http://127.0.0.1:8765），设置后代码中的固定地址都指向它
	public static final String SERVER_PROPERTY = "qkpin.server";

	public static String url(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		// If the property is unset or empty, or the url is null, the url is returned unchanged.
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		// Only a leading http host matching the fixed pattern, plus any port, is replaced, so the
		// path after it is kept behind the new server prefix.
		return url.replaceFirst("^http://203\\.0\\.113\\.\\d+(:\\d+)?", server);
	}

}
