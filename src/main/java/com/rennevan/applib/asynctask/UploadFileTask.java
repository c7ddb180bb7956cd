/*
 * Uploads one local file as a multipart/form-data POST on a background AsyncTask and passes the
 * response body, as text, to a listener. start() cancels a running task and executes a new one
 * with uploadUrl. doInBackground writes a part header, streams the file while publishing progress,
 * writes the closing boundary, then reads the whole response into returnValue. onPostExecute hands
 * returnValue to onFinished on success or errorCode to onError on failure, and onCancelled only
 * notifies the listener.
 */
package com.rennevan.applib.asynctask;

import android.os.AsyncTask;

import com.rennevan.applib.common.Common;
import com.rennevan.applib.config.HttpConfig;
import com.rennevan.applib.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.UUID;

public class UploadFileTask {

	private static final String TAG = "UploadFileTask";

	public static final int ERROR_TIMEOUT = 0;
	public static final int ERROR_FILENOTFOUND = 1;
	public static final int ERROR_IO = 2;

	public interface UploadFileListener {

		void onPrepare();

		void onUpdate(int percent);

		void onError(int errorCode);

		void onFinished(String returnValue);

		void onCancel();
	}

	private UploadFileListener mUploadFileListener;
	private AsyncTask<String, Integer, Boolean> mTask;
	private String uploadUrl;
	private String filepath;
	/**
	 * Holds the body of the last response read; it is not cleared when a new run starts.
	 */
	private String returnValue;
	/**
	 * This is only written on failure and is never reset between runs.
	 */
	private int errorCode;
	private int timeout = HttpConfig.TIMEOUT_UPLOADFILE;
	/**
	 * Multipart framing: each boundary line is "--" plus BOUNDARY plus CRLF, and the closing line
	 * adds a trailing "--".
	 */
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";
	/**
	 * Created once when the class loads, so every instance and every request shares the same
	 * boundary string.
	 */
	private static final String BOUNDARY = UUID.randomUUID().toString();

	public void setFilePath(String filepath) {
		this.filepath = filepath;
	}

	public void setUploadFileListener(UploadFileListener listener) {
		this.mUploadFileListener = listener;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public boolean isRunning() {
		return mTask != null && !mTask.isCancelled()
				&& mTask.getStatus() != AsyncTask.Status.FINISHED;
	}

	public void cancel() {
		if (mTask != null) {
			mTask.cancel(true);
		}
	}

	public void start() {
		if (this.isRunning()) {
			this.cancel();
		}
		mTask = new AsyncTask<String, Integer, Boolean>() {

			@SuppressWarnings("resource")
			@Override
			protected Boolean doInBackground(String... params) {

				HttpURLConnection httpConn = null;
				InputStream in = null;
				DataOutputStream ds = null;
				InputStream rs_in = null;

				File file = new File(filepath);
				// A missing file fails at once with ERROR_FILENOTFOUND, without opening a
				// connection.
				if (!file.exists()) {
					errorCode = ERROR_FILENOTFOUND;
					return false;
				} else {
					int t_length = 0;
					int sum_length = (int) file.length();
					try {
						URL url = new URL(params[0]);
						httpConn = (HttpURLConnection) url.openConnection();

						httpConn.setDoInput(true);
						httpConn.setDoOutput(true);
						httpConn.setUseCaches(false);
						httpConn.setRequestMethod("POST");
						// The same timeout applies to connecting and to each read.
						httpConn.setReadTimeout(timeout);
						httpConn.setConnectTimeout(timeout);
						httpConn.setRequestProperty("Connection", "Keep-Alive");
						httpConn.setRequestProperty("Charset", "UTF-8");
						httpConn.setRequestProperty("Content-Type",
								"multipart/form-data;boundary=" + BOUNDARY);

						// Opening the output stream connects and sends the request headers, so
						// every request property must be set before this line.
						ds = new DataOutputStream(httpConn.getOutputStream());

						// The part header is a boundary line, a Content-Disposition naming the
						// field up_file and the file's own name, a Content-Type, then a blank line
						// before the raw bytes.
						StringBuffer sb = new StringBuffer();
						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(LINE_END);

						sb.append("Content-Disposition: form-data; ");
						sb.append("name=\"up_file\";");
						sb.append("filename=\"" + file.getName() + "\"");
						sb.append(LINE_END);

						sb.append("Content-Type: application/octet-stream; charset=UTF-8");
						sb.append(LINE_END);
						sb.append(LINE_END);
						// The part header is encoded as UTF-8.
						ds.write(sb.toString().getBytes("UTF-8"));

						in = new FileInputStream(file);

						byte[] buffer = new byte[1024];
						int i = 0;
						while ((i = in.read(buffer)) != -1) {
							t_length += i;
							// After cancellation the rest of the file is still read, but it is not
							// sent and no progress is published.
							if (!isCancelled()) {
								ds.write(buffer, 0, i);
								publishProgress(Common.getPercent(
										t_length, sum_length));
							}
						}

						// A CRLF followed by "--" + BOUNDARY + "--" ends the body; this step is
						// skipped when the task is cancelled.
						if (!isCancelled()) {
							ds.writeBytes(LINE_END);
							ds.writeBytes(PREFIX + BOUNDARY + PREFIX
									+ LINE_END);
							ds.flush();
						}

						// An HTTP error status makes getInputStream throw, and the IOException
						// catch reports that as ERROR_IO.
						if (!isCancelled()) {
							rs_in = httpConn.getInputStream();
							int ch;
							ByteArrayOutputStream rs = new ByteArrayOutputStream();
							// The response bytes are decoded as UTF-8.
							while ((ch = rs_in.read()) != -1) {
								rs.write(ch);
							}
							returnValue = rs.toString("UTF-8");
						}
					} catch (SocketTimeoutException e) {
						LogUtil.log(TAG + "-doInBackground-SocketTimeoutException-e>" + e.getMessage());
						errorCode = ERROR_TIMEOUT;
						return false;
					} catch (IOException e) {
						LogUtil.log(TAG + "-doInBackground-IOException-e>" + e.getMessage());
						errorCode = ERROR_IO;
						return false;
					} finally {
						try {
							if (in != null) {
								in.close();
							}
							if (ds != null) {
								ds.close();
							}
							if (rs_in != null) {
								rs_in.close();
							}
							if (httpConn != null) {
								httpConn.disconnect();
							}
						} catch (IOException e) {
							LogUtil.log(TAG + "-doInBackground-IOException-e>" + e.getMessage());
							errorCode = ERROR_IO;
							return false;
						}
					}
				}
				return true;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (mUploadFileListener != null) {
					mUploadFileListener.onPrepare();
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					if (mUploadFileListener != null) {
						mUploadFileListener.onFinished(returnValue);
					}
				} else {
					if (mUploadFileListener != null) {
						mUploadFileListener.onError(errorCode);
					}
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				if (mUploadFileListener != null) {
					mUploadFileListener.onUpdate(values[0]);
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (mUploadFileListener != null) {
					mUploadFileListener.onCancel();
				}
			}

		};
		// The URL captured here becomes params[0], so a later setUploadUrl does not affect the
		// running task.
		mTask.execute(uploadUrl);
	}
}
