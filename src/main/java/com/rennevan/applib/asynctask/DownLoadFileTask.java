/*
 * Downloads a URL to a file on a background AsyncTask and reports progress, errors, completion and
 * cancellation to a listener on the UI thread. The setters store the URL, directory, file name and
 * suffix before start(), which cancels any running task and launches a new one. The background
 * step writes to the target path plus a temporary suffix. onPostExecute then renames that file to
 * path plus suffix on success, or deletes it on failure. errorCode and filepath are instance
 * fields written in doInBackground and read in the UI callbacks.
 */
package com.rennevan.applib.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.rennevan.applib.common.Common;
import com.rennevan.applib.config.FileConfig;
import com.rennevan.applib.config.HttpConfig;
import com.rennevan.applib.log.LogUtil;
import com.rennevan.applib.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class DownLoadFileTask {

	private static final String TAG = "DownLoadFileTask";

	public static final int ERROR_TIMEOUT = 0;
	public static final int ERROR_FILENOTFOUND = 1;
	public static final int ERROR_IO = 2;

	public interface DownLoadListener {

		void onPrepare();

		void onUpdate(int percent);

		void onError(int errorCode);

		void onFinished();

		void onCancel();
	}

	private DownLoadListener mDownLoadListener;
	private AsyncTask<String, Integer, Boolean> mTask;
	private String downloadUrl;
	private String filesuffix;
	private String filename;
	private String filepath;
	private String dirpath;
	/**
	 * Set to -1 in onPreExecute, and to one of the ERROR_ constants when doInBackground fails.
	 */
	private int errorCode;
	private int timeout = HttpConfig.TIMEOUT_DOWNLOAD;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public boolean isRunning() {
		return mTask != null && !mTask.isCancelled()
				&& mTask.getStatus() != AsyncTask.Status.FINISHED;
	}

	public void setFileSuffix(String filesuffix) {
		this.filesuffix = filesuffix;
	}

	public void setFileName(String filename) {
		this.filename = filename;
	}

	/**
	 * dirpath keeps the directory, while filepath is rebuilt on each run as directory plus file
	 * name.
	 */
	public void setFilePath(String filepath) {
		this.filepath = filepath;
		this.dirpath = filepath;
	}

	/**
	 * After a run this is the full target; for example, directory "/d/", name "a" and suffix
	 * ".apk" give "/d/a.apk".
	 */
	public String getDownloadFilePath() {
		return this.filepath + this.filesuffix;
	}

	public void setDownLoadListener(DownLoadListener listener) {
		this.mDownLoadListener = listener;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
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

			private String taskPath;

			@Override
			protected Boolean doInBackground(String... params) {

				HttpURLConnection httpConn = null;
				InputStream rs_in = null;
				FileOutputStream fos = null;

				// Without a name, the current time in milliseconds becomes the name, and it is
				// stored in the field, so later runs reuse it.
				if (TextUtils.isEmpty(filename)) {
					filename = System.currentTimeMillis() + "";
				}

				// Resetting from dirpath on each run keeps the name from being appended twice when
				// start() is called again.
				filepath = dirpath;
				if (TextUtils.isEmpty(filepath)) {
					filepath = FileUtil.getDataRootDir()
							+ File.separator
							+ FileConfig.FILE_DOWNLOAD_DIR;
				}				

				FileUtil.createDir(filepath);
				// This is plain concatenation, and no separator is inserted between the directory
				// and the name.
				filepath += filename;
				taskPath = filepath;

				// A leftover temp file from an earlier run is removed, so the download starts from
				// an empty file.
				File f = new File(filepath + FileConfig.SUFFIX_TEMP);
				if (f.exists()) {
					f.delete();
				}

				try {

					f.createNewFile();
					fos = new FileOutputStream(f);

					URL url = new URL(params[0]);
					httpConn = (HttpURLConnection) url.openConnection();
					httpConn = Common.setHttpURLConnection(httpConn, timeout);

					rs_in = httpConn.getInputStream();

					int i;
					byte[] buffer = new byte[1024];
					int t_length = 0;
					// This is -1 when the server sends no length, and it is passed unchanged to
					// Common.getPercent.
					int sum_length = httpConn.getContentLength();

					while ((i = rs_in.read(buffer)) != -1) {
						t_length += i;
						// After cancellation the loop still reads to the end of the stream, but it
						// stops writing and publishing progress.
						if (!isCancelled()) {
							fos.write(buffer, 0, i);
							publishProgress(Common.getPercent(t_length,
									sum_length));
						}
					}

					if (!isCancelled()) {
						fos.flush();
					}
				} catch (SocketTimeoutException e) {
					LogUtil.log(TAG + "-doInBackground-SocketTimeoutException-e>" + e.getMessage());
					errorCode = ERROR_TIMEOUT;
					return false;
				} catch (FileNotFoundException e) {
					LogUtil.log(TAG + "-doInBackground-FileNotFoundException-e>" + e.getMessage());
					errorCode = ERROR_FILENOTFOUND;
					return false;
				} catch (IOException e) {
					LogUtil.log(TAG + "-doInBackground-IOException-e>" + e.getMessage());
					errorCode = ERROR_IO;
					return false;
				} finally {
					try {
						if (rs_in != null) {
							rs_in.close();
						}

						if (fos != null) {
							fos.close();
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
				return true;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				errorCode = -1;
				if (mDownLoadListener != null) {
					mDownLoadListener.onPrepare();
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// On success the temp file is moved to getDownloadFilePath() before onFinished is
				// called.
				if (result) {
					if (mDownLoadListener != null) {
						FileUtil.renameFileName(filepath
								+ FileConfig.SUFFIX_TEMP,
								getDownloadFilePath());
						mDownLoadListener.onFinished();
					}
				} else {
					// On failure the partial temp file is deleted before the error code reaches
					// the listener.
					FileUtil.deleteFile(filepath + FileConfig.SUFFIX_TEMP);
					if (mDownLoadListener != null) {
						mDownLoadListener.onError(errorCode);
					}
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				if (mDownLoadListener != null) {
					mDownLoadListener.onUpdate(values[0]);
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// The mTask == this check limits deletion to the current task, so a task replaced
				// by start() does not remove a temp file that the new task may be writing under
				// the same name.
				if (mTask == this && taskPath != null) {
					FileUtil.deleteFile(taskPath + FileConfig.SUFFIX_TEMP);
				}
				if (mDownLoadListener != null) {
					mDownLoadListener.onCancel();
				}
			}

		};
		// The URL is passed as params[0] at this point, so a later setDownloadUrl does not affect
		// the running task.
		mTask.execute(downloadUrl);
	}
}
