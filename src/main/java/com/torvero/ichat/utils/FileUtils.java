/*
 * File name helpers and copying. They map a remote or local name to its short name inside the
 * module directory, and copy a file after creating the target's parent directories.
 */
package com.torvero.ichat.utils;

import android.content.Context;

import com.torvero.ichat.api.ChatConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件名与本地文件
 */
public class FileUtils {

	/** 网络文件或文件名在本地的保存位置: 模块目录下的短文件名 */
	public static String getLocalFileName(Context context, String fileName) {
		return ChatConst.getProjectPath(context) + File.separator + getShortName(fileName);
	}

	/** 取最后一个 / 或 \ 之后的部分 */
	public static String getShortName(String fileName) {
		// lastIndexOf gives -1 when neither separator occurs, so the whole name is kept. For
		// example, "img/2/a.jpg" gives "a.jpg", and "a.jpg" stays "a.jpg".
		return fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
	}

	public static String getParentRoot(String fileName) {
		return new File(fileName).getParent();
	}

	public static void copyFile(String from, String to) throws IOException {
		// Parent directories are created first so copying into a new folder works.
		new File(to).getParentFile().mkdirs();
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
