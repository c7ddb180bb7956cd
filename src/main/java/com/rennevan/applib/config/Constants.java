/*
 * Fixed string keys shared across the app: a system setting name, a user cache flag, and a
 * login-time broadcast action plus the two extra keys its message and content travel under.
 */
package com.rennevan.applib.config;

public class Constants {
	
	public static final String KEY_SYS_SETTING_NAME = "sys_setting";

	// 用户缓存标志
	public static final String KEY_USER_CACHE_FLAG = "user_cache_flag";
	
	// action 广播登录时响应的消息
	public static final String ACTION_BROADCAST_COMMON_MSG_LOGIN_TIME = "action_broadcast_common_msg_login_time";
	// 消息内容 
	public static final String ACTION_KEY_LOGIN_TIME_MSG = "msg";
	// 消息内容 
	public static final String ACTION_KEY_LOGIN_TIME_CONTENT = "content";
	
}
