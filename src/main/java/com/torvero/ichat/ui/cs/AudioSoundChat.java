/*
 * Connects the recording screen to the recorder and uploads finished audio clips, reporting
 * through ICallbackAudio. When a recording succeeds, a message is formatted from
 * IChatProtol.CHAT_PRO_AUDIO_0 with the URL or local path and the duration, passed to
 * onBeforeSend, and then uploaded. The upload uses ChatApi's file-post listener on a worker thread
 * when one is registered, and otherwise posts multipart through AsyncHttpClient to
 * ChatConst.m_UploadServlet. Either way the result reaches onAfterSend with a success flag.
 * doSendImageWithThread_ToJava is a third upload route through Yst_ImagesSendListDao that reports
 * percentages through a Handler.
 */
package com.torvero.ichat.ui.cs;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torvero.ichat.api.ChatApi;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.asyncHttp.AsyncHttpClient;
import com.torvero.ichat.asyncHttp.AsyncHttpResponseHandler;
import com.torvero.ichat.asyncHttp.RequestParams;
import com.torvero.ichat.dao.Yst_ImagesSendListDao;
import com.torvero.ichat.msg_rec_send.IChatProtol;
import com.torvero.ichat.utils.ApkUtils;
import com.torvero.ichat.utils.FileUploadUtils;
import com.torvero.ichat.utils.FileUtils;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.audio.AudioRecordUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交互教程:</br>
 * <pre>
 * ```
 * AudioSoundChat audio = new AudioSoundChat(this, new ICallbackAudio() {
 * 	@Override
 * 	public void onBeforeSend(String msgId, String msg, File file, int playTimes) {
 * 	}
 * 
 * 	@Override
 * 	public void onAfterSend(String msgId, String msg, File file, int playTimes, boolean success) {
 * 	}
 * 
 * 	@Override
 * 	public void onUploadProcess(String msgId, String imageFile, File file, int count) {
 * 	}
 * });
 * audio.uploadFileToServer(msgId, new File(fileName), playTimes);
 * ```
 * </pre>
 *
 */
public class AudioSoundChat {
	Activity context;
	AudioRecordAnimal audioAnimal;
	AudioRecordUtils audioRec;
	ICallbackAudio callback;

	/**
	 * Building this object immediately looks up the recording views, so the activity's layout must
	 * already be set.
	 */
	public AudioSoundChat(Activity context, ICallbackAudio callback) {
		this.context = context;
		this.callback = callback;
		initConfig();
	}

	public interface ICallbackAudio {

		public void onBeforeSend(String msgId, String msg, File file, int playTimes);

		public void onAfterSend(String msgId, String msg, File file, int playTimes, boolean success);

		public void onUploadProcess(String msgId, String imageFile, File file, int count);

	}

	public void initConfig() {
		audioAnimal = new AudioRecordAnimal(context);
		// The onFailed and onStart hooks are empty, so a recording failure produces no
		// ICallbackAudio call at all.
		audioRec = new AudioRecordUtils(context, new AudioRecordUtils.AudioCallback() {
			@Override
			public void onFailed() {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onSucess(String msgId, String url, String mFileName, int playTimes) {
				// A URL is preferred over the local path; e.g. a null url and mFileName
				// ".../.files/123.amr" with 4 seconds puts that path and 4 into the message.
				String url_file = (url != null) ? url : mFileName;
				String msg = String.format(IChatProtol.CHAT_PRO_AUDIO_0, url_file, playTimes);
				if (callback != null) {
					callback.onBeforeSend(msgId, msg, new File(mFileName), playTimes);
				}
				// The short file name becomes the name stored on the server.
				doSendImageWithThread(msgId, FileUtils.getShortName(mFileName), new File(mFileName), msg, playTimes);
			}

		});
		audioAnimal.setAudioRecord(audioRec);
	}

	public void uploadFileToServer(String msgId, File file, int playTimes) {
		String imageFile = FileUtils.getShortName(file.getAbsolutePath());
		// A missing or empty file is only logged, so neither onBeforeSend nor onAfterSend is
		// called for it.
		if (file.exists() && file.length() > 0) {
			if (callback != null) {
				callback.onBeforeSend(msgId, null, file, playTimes);
			}
			// The upload is given the short name as msg and the caller's playTimes as the
			// duration.
			doSendImageWithThread(msgId, imageFile, file, imageFile, playTimes);
		} else {
			error("file not exists:" + file.getAbsolutePath());
		}
	}

	protected void debug(String msg) {
		Lg.debug(msg);
	}

	protected void info(String msg) {
		Lg.info(msg);
	}

	protected void error(String msg) {
		Lg.error(msg);
	}

	protected void error(Exception e) {
		Lg.error(e);
	}

	/**
	 * 上传文件
	 * 
	 * @param msgId
	 * @param imageFile
	 *            : 是短文件名,,是要存储在服务器上的文件
	 * @param file
	 * @param msg
	 * @param playTimes
	 */
	protected void doSendImageWithThread(final String msgId, final String imageFile, final File file, final String msg, final int playTimes) {
		// This check is repeated because the recording callback reaches this method without
		// passing through uploadFileToServer.
		if (file.exists() && file.length() > 0) {
			// The listener is looked up again on every use; if one is registered it does the
			// upload, and AsyncHttpClient is used only when none is.
			if (ChatApi.getInstance(context).getListener_FilePost() != null) {
				ChatApi.getInstance(context).getListener_FilePost().onPreExecute();
				// The Handler belongs to the thread that called this method, so onEndExecute and
				// the callbacks run there; what 0 carries the server response and what 1 carries
				// an error text.
				final Handler handler = new Handler() {

					@Override
					public void handleMessage(Message message) {
						if (message.what == 0) {
							ChatApi.getInstance(context).getListener_FilePost().onEndExecute("" + message.obj);

							String res = "" + message.obj;
							debug(res);
							
							// On this path the raw response string itself becomes the file
							// reference in the message, without the JSON parsing used by
							// postWithAsync.
							String url_file = res;
							String msg = String.format(IChatProtol.CHAT_PRO_AUDIO_0, url_file, playTimes);

							if (callback != null) {
								callback.onAfterSend(msgId, msg, file, playTimes, true);
							}

						} else {
							ChatApi.getInstance(context).getListener_FilePost().onEndExecute("" + message.obj);
							// A failure reports the msg that was passed in, not a rebuilt one.
							callback.onAfterSend(msgId, msg, file, playTimes, false);
						}
					}
				};

				new Thread() {

					@Override
					public void run() {
						try {
							String res = ChatApi.getInstance(context).getListener_FilePost().postFile(file);
							// A null or empty response counts as a failure, just like a thrown
							// exception.
							if (res == null || res.length() <= 0) {
								handler.sendMessage(handler.obtainMessage(1, "post file error!"));
							} else {
								handler.sendMessage(handler.obtainMessage(0, res));
							}
						} catch (Exception ex) {
							error(ex);
							handler.sendMessage(handler.obtainMessage(1, ex.toString()));
						}
						return;
					}
				}.start();

			} else {
				postWithAsync(msgId, imageFile, file, msg, playTimes);
			}

		} else {
			error("文件不存在:" + imageFile);
			callback.onAfterSend(msgId, msg, file, playTimes, false);
		}

	}

	/**
	 * 用 AsyncHttpClient 上传文件
	 * 
	 * @param msgId
	 * @param imageFile
	 * @param file
	 * @param msg
	 * @param playTimes
	 */
	private void postWithAsync(final String msgId, final String imageFile, final File file, final String msg, final int playTimes) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		try {
			// If the file cannot be opened, the failure is reported at once and no request is
			// made.
			params.put("file", file);
		} catch (FileNotFoundException e1) {
			
			callback.onAfterSend(msgId, msg, file, playTimes, false);
			return;
		}
		// The name is URL-encoded as UTF-8; e.g. "a b.amr" is sent as "a+b.amr".
		client.post(ChatConst.m_UploadServlet + "?fileName=" + encodeName(imageFile), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
				String res = "";
				if (responseBody != null) {
					res = new String(responseBody);
				}
				debug(res);

				// An unusable response keeps the short name as the file reference, and an empty
				// response turns it into null.
				String url_file = getFileName(res, imageFile);
				String msg = String.format(IChatProtol.CHAT_PRO_AUDIO_0, url_file, playTimes);

				if (callback != null) {
					callback.onAfterSend(msgId, msg, file, playTimes, true);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] responseBody, Throwable error) {
				error(imageFile + "上传失败!");
				error.printStackTrace();
				String res = "";
				if (responseBody != null) {
					res = new String(responseBody);
				}
				debug(res);
				if (callback != null) {
					callback.onAfterSend(msgId, msg, file, playTimes, false);
				}

			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// The percentage is computed in double; e.g. 512 of 2048 bytes gives 0.25 * 100 =
				// 25.
				int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
				// 上传进度显示
				Log.d("上传 Progress>>>>>", bytesWritten + " / " + totalSize);
				callback.onUploadProcess(msgId, imageFile, file, count);
			}

			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
				error(retryNo + "-------返回重试次数---------");
			}

		});

	}

	/**
	 * The "status" value is read as text and parsed again as JSON; e.g.
	 * {"status":{"succeed":"1"},"data":"u/1.amr"} yields "u/1.amr". A missing "data" yields "",
	 * and a non-"1" status or malformed JSON logs the error and keeps defImg.
	 */
	protected String getFileName(String res, String defImg) {
		if (res == null || res.length() == 0) {
			defImg = null;
		} else {
			try {
				JSONObject json = new JSONObject(res);
				String status = json.optString("status");
				JSONObject json_status = new JSONObject(status);
				String succeed = json_status.optString("succeed");
				if ("1".equals(succeed)) {
					defImg = getData(json);
				} else {
					String error_desc = json_status.optString("error_desc");
					error(error_desc);
				}

			} catch (JSONException e) {
				error(e);
			}
		}
		return defImg;
	}

	private String getData(JSONObject json) {
		return json.optString("data");
	}

	private static String encodeName(String name) {
		try {
			return URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is unavailable, the name is used unencoded.
			return name;
		}
	}

	private String getAppName() {
		return ApkUtils.getPackageName(context);
	}

	/**
	 * 由单独的线程进行文件的上传工作,</br>
	 * 这是用JAVA接口上传</br>
	 * 
	 * @param msgId
	 * @param imageFile
	 * @param f_imageFile
	 * @param msg
	 * @param playTimes
	 */
	protected void doSendImageWithThread_ToJava(final String msgId, final String imageFile, final File f_imageFile, final String msg,
			final int playTimes) {
		// Messages mean: what 0 success, what 2 progress with an Integer percent, anything else
		// failure. An exception in the worker is reported as a failure.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				if (message.what == 0) {
					callback.onAfterSend(msgId, msg, f_imageFile, playTimes, true);
					debug("-------------image send to server ok ----------");
				} else if (message.what == 2) {
					callback.onUploadProcess(msgId, imageFile, f_imageFile, Integer.valueOf("" + message.obj));
				} else {
					callback.onAfterSend(msgId, msg, f_imageFile, playTimes, false);
					debug("-------------image send to server failed ----------");
				}
			}
		};

		new Thread() {
			@Override
			public void run() {

				try {
					// A null name or file is reported as a failure through the handler, not
					// thrown.
					if (imageFile == null || f_imageFile == null) {
						handler.sendMessage(handler.obtainMessage(1, "filename is null"));
						return;
					} else {
						// Within run this local callback hides the ICallbackAudio field of the
						// same name, while the Handler above still uses the field.
						FileUploadUtils.ICallbackUpload callback = new FileUploadUtils.ICallbackUpload() {
							@Override
							public void connecting(String msg) {
							}

							@Override
							public void uploading(long fileSize, long readCount, int percent) {
								// The percent is boxed as an Integer and turned back into an int
								// in handleMessage by way of its string form.
								handler.sendMessage(handler.obtainMessage(2, percent));
							}

							@Override
							public void failed(String msg) {
								handler.sendMessage(handler.obtainMessage(1, msg));
							}

							@Override
							public void sucess(String msg) {
								handler.sendMessage(handler.obtainMessage(0, msg));
							}
						};

						Yst_ImagesSendListDao.sendFileToServer_to_java(imageFile, f_imageFile, callback);
						return;
					}
				} catch (Exception e) {
					Lg.error(e);
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
				}
			}
		}.start();
	}
}
