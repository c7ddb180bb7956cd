/*
 * Uploads files and optional text fields as one multipart/form-data POST over a chunked stream.
 * Each part is written with a boundary built from the current time, and file bytes are copied in 8
 * KB blocks. Progress is measured against the summed length of all files. The callback, if set,
 * sees connect, progress, and success with the response text, or failure before the exception is
 * rethrown.
 */
package com.torvero.ichat.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;

/**
 * 以 multipart/form-data 上传文件,返回服务器应答;失败时回调failed并抛出IOException
 */
public class FileUploadUtils {

	public interface ICallbackUpload {
		void connecting(String url);

		void uploading(long fileSize, long readCount, int percent);

		void sucess(String res);

		void failed(String msg);
	}

	private final ICallbackUpload callback;

	/** callback 可为null */
	public FileUploadUtils(ICallbackUpload callback) {
		this.callback = callback;
	}

	public String uploadFile(String url, File file) throws IOException {
		// Sends a single file under the form field name "file" with no extra fields.
		return uploadFile(url, null, Collections.singletonMap("file", file));
	}

	/** params: 表单参数,可为null; files: 表单名 -> 文件 */
	public String uploadFile(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		String boundary = "----yst" + System.currentTimeMillis();
		// total is summed up front so percentages cover all files together. For two 500-byte
		// files, finishing the first gives 500*100/1000 = 50.
		long total = 0, sent = 0;
		for (File f : files.values()) {
			total += f.length();
		}
		HttpURLConnection con = null;
		OutputStream out = null;
		try {
			if (callback != null)
				callback.connecting(url);
			con = HttpJsonUtils.open(url);
			con.setDoOutput(true);
			// Chunked mode avoids buffering the whole body in memory to compute a length.
			con.setChunkedStreamingMode(8192);
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			out = con.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
							+ e.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			for (Map.Entry<String, File> e : files.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(e.getValue());
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						sent += n;
						if (callback != null)
							callback.uploading(total, sent, (int) (sent * 100 / total));
					}
				} finally {
					in.close();
				}
				// A CRLF closes each file part before the next boundary.
				out.write("\r\n".getBytes());
			}
			// The closing boundary carries a trailing "--". The stream must be closed before the
			// response is read.
			out.write(("--" + boundary + "--\r\n").getBytes());
			out.close();
			String res = HttpJsonUtils.read(con);
			if (callback != null)
				callback.sucess(res);
			return res;
		} catch (IOException e) {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			if (con != null)
				con.disconnect();
			if (callback != null)
				callback.failed(e.toString());
			throw e;
		}
	}
}
