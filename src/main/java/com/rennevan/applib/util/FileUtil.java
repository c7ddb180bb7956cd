/*
 * File helpers rooted at the app's data directory, which comes from MainApp's context and prefers
 * external app storage. They create directories, delete recursively, rename over an existing
 * target and write UTF-8 text. Rename and save report failure by return value instead of throwing.
 */
package com.rennevan.applib.util;

import android.content.Context;

import com.rennevan.applib.MainApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 应用数据根目录（外部存储的应用目录，不可用时为内部目录），以"/"结尾
	 */
	public static String getDataRootDir() {
		Context context = MainApp.getContext();
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// The trailing separator lets FileConfig paths such as cache/image/ be appended directly.
		return dir.getAbsolutePath() + File.separator;
	}

	public static void createDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static boolean isFileExit(String path) {
		return new File(path).exists();
	}

	/**
	 * 删除文件，目录则连同其内容一起删除
	 */
	public static void deleteFile(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// listFiles is null for a plain file or an unreadable directory, which ends the recursion.
		// Children go first because a non-empty directory cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * 重命名，目标已存在时先删除
	 */
	public static boolean renameFileName(String from, String to) {
		File target = new File(to);
		if (target.exists()) {
			target.delete();
		}
		return new File(from).renameTo(target);
	}

	/**
	 * 保存文本（UTF-8），append为true时追加
	 */
	public static boolean saveFile(String path, String content, boolean append) {
		Writer writer = null;
		try {
			// append false truncates an existing file; the finally block closes the writer on both
			// success and failure.
			writer = new OutputStreamWriter(new FileOutputStream(path, append), "UTF-8");
			writer.write(content);
			writer.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
