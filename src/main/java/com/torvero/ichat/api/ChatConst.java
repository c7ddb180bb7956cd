/*
 * Holds the chat module's static settings: the logged-in user number, server addresses, database
 * and project names, and log switches. It also builds the module's local directory, which both
 * path helpers create when it is missing.
 */
package com.torvero.ichat.api;

import android.content.Context;

import com.rennevan.applib.config.HttpConfig;

import java.io.File;

/**
 * 聊天模块的配置: 登录用户、服务器地址、数据库名和日志开关
 */
public class ChatConst {

	/** 当前登录的聊天用户编号(登录后写入,为空时从XmlUtils的my_head_no取) */
	public static String sta_userNo;

	/** 接口地址;HttpJsonUtils 在请求时经 HttpConfig.url 换成 qkpin.server 设置的服务器 */
	public static String m_url_root = "http://203.0.113.10/index.php";

	// 以下两个的调用方有的不经 HttpConfig.url,所以在这里换好
	/** 文件上传(调用方加 ?fileName=短文件名) */
	public static String m_UploadServlet = HttpConfig.url("http://203.0.113.10/upload");
	/** 上传后文件的访问前缀 */
	public static String m_image_url = HttpConfig.url("http://203.0.113.10/files/");

	public static String mDbName = "yst_chat.db";
	public static String mProjectName = "yst";

	public static boolean debug = false;
	public static boolean info = false;
	public static boolean error = true;

	/** 本模块的文件目录(不以分隔符结尾),没有时创建,连同录音用的 .files 子目录 */
	public static String getProjectPath(Context context) {
		// Falls back to the app's internal files directory when getExternalFilesDir returns null,
		// for example when external storage is not mounted.
		File root = context.getExternalFilesDir(null);
		File dir = new File(root != null ? root : context.getFilesDir(), mProjectName);
		// mkdirs on the .files child also creates dir itself. Its boolean result is ignored, so a
		// directory that already exists is fine.
		new File(dir, ".files").mkdirs();
		return dir.getAbsolutePath();
	}

	/** 本地文件目录,以分隔符结尾 */
	public static String getFileLocalPath(Context context) {
		return getProjectPath(context) + File.separator;
	}
}
