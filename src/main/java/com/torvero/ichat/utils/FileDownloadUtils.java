/*
 * Downloads a url to a local path on the calling thread, reporting connect, progress, success,
 * not-found and failure through the callback. Bytes go to a .tmp sibling that is renamed into
 * place only after the stream completes, and that sibling is deleted on any IOException.
 */
package com.torvero.ichat.utils;

import com.torvero.ichat.api.ChatConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 在当前线程下载文件;非http开头的文件名从 ChatConst.m_image_url 取
 */
public class FileDownloadUtils {

	public interface ICallbackDownload {
		void connecting(String url);

		void dowloading(String localFile, int downloadSize);

		void sucess(String localFile);

		void failed(String msg);

		void failed_noFindFile(String msg);
	}

	/** 先写临时文件,完成后改名,所以本地文件存在即为完整 */
	public static void doDownlad_noThread(String url, String localFile, ICallbackDownload callback) {
		// Relative names are appended to the upload access prefix, so "a.jpg" becomes m_image_url
		// + "a.jpg".
		if (!url.startsWith("http")) {
			url = ChatConst.m_image_url + url;
		}
		File tmp = new File(localFile + ".tmp");
		try {
			callback.connecting(url);
			HttpURLConnection con = HttpJsonUtils.open(url);
			try {
				// A 404 ends the call with only failed_noFindFile, before any file is created.
				if (con.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					callback.failed_noFindFile(url);
					return;
				}
				tmp.getParentFile().mkdirs();
				InputStream in = con.getInputStream();
				try {
					OutputStream out = new FileOutputStream(tmp);
					try {
						byte[] buf = new byte[8192];
						int size = 0;
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							size += n;
							// size is the cumulative byte count so far, not the chunk length.
							callback.dowloading(localFile, size);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			} finally {
				con.disconnect();
			}
			if (!tmp.renameTo(new File(localFile)))
				throw new IOException("rename to " + localFile + " failed");
			callback.sucess(localFile);
		} catch (IOException e) {
			tmp.delete();
			callback.failed(url + ":" + e);
		}
	}
}
