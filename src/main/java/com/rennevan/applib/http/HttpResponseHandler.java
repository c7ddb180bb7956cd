/*
 * Connects the async HTTP library to a UIHandler. The inner handler gets the raw status and body,
 * parses a 200 body as JSON into a Result through the given ResultParse and ResultCodeParse, and
 * posts a flag-coded message. Its handleMessage then calls the matching outer method, which
 * forwards to the UIHandler; a login-timeout code becomes an app-wide broadcast instead. The
 * parsed Result stays on the inner handler and is read back when success or done is delivered.
 * cancel stops delivery by clearing the run flag.
 */
package com.rennevan.applib.http;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.config.Config;
import com.rennevan.applib.config.HttpConfig;
import com.rennevan.applib.log.LogUtil;

import java.io.IOException;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseHandler<T> {

	private static final String TAG = "HttpResponseHandler";

	// 异步库只以弱引用持有应答处理器，请求结束前在此保持引用
	private static final java.util.Set<Object> RUNNING = java.util.Collections.synchronizedSet(new java.util.HashSet<Object>());

	/**
	 * Created once per outer object in its constructor, it registers itself in RUNNING so it stays
	 * reachable until the finish message arrives.
	 */
	public class QuickAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

		/**
		 * These custom message codes differ from the start (2) and finish (3) codes that
		 * handleMessage also switches on.
		 */
		private static final int FLAG_SUCCESS = 1000;
		private static final int FLAG_FAILED = 1001;
		private static final int FLAG_LOGIN_TIMEOUT = 1002;
		private static final int FLAG_ERROR = 1003;
		private static final int FLAG_ERROR_JSON = 1004;
		private static final int FLAG_ERROR_DONE = 1005;

		private ResultParse<T> jsonParse;
		private ResultCodeParse resultCodeParse;

		/**
		 * Set on each parse of a 200 body and null after a JSON error; the outer onSuccess and
		 * onDone read it when their message is handled, so it holds the latest parse.
		 */
		private Result<T> rs;
		/**
		 * @return the rs
		 */
		public Result<T> getResult() {
			return rs;
		}

		private String data;
		/**
		 * @return the data
		 */
		public String getData() {
			return data;
		}

		/**
		 * Once false, every send and deliver path returns early, so a cancelled request makes no
		 * callbacks; only the finish code still releases the RUNNING entry.
		 */
		private boolean run;

		public void setRun(boolean run) {
			this.run = run;
		}

		public QuickAsyncHttpResponseHandler(ResultParse<T> jsonParse,ResultCodeParse resultCodeParse) {
			this.jsonParse = jsonParse;
			this.resultCodeParse = resultCodeParse;
			run = true;
			RUNNING.add(this);
		}

		/**
		 * Turns a failure into FLAG_ERROR: an IOException reports status 0, an
		 * HttpResponseException its HTTP status, and any other Throwable sends nothing.
		 */
		protected void sendFailureMessage(Throwable e, String content) {
			if (!run) {
				return;
			}
			if (e instanceof IOException) {
				sendMessage(obtainMessage(FLAG_ERROR, new Object[] { 0, content }));
			}
			if (e instanceof HttpResponseException) {
				sendMessage(obtainMessage(FLAG_ERROR, new Object[] { ((HttpResponseException) e).getStatusCode(), content }));
			}
		}

		@Override
		public void onFailure(Throwable e, String content) {
			if (!run) {
				return;
			}
			if (e instanceof IOException) {
				sendMessage(obtainMessage(FLAG_ERROR, new Object[] { 0, content }));
			}
			if (e instanceof HttpResponseException) {
				sendMessage(obtainMessage(FLAG_ERROR, new Object[] { ((HttpResponseException) e).getStatusCode(), content }));
			}
			super.onFailure(e, content);
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			if (!run) {
				return;
			}
			if (statusCode == HttpStatus.SC_OK) {
				// An empty 200 body can't be parsed, so it goes out as FLAG_ERROR with status 200
				// and an empty body.
				if (TextUtils.isEmpty(content)) {
					sendMessage(obtainMessage(FLAG_ERROR, new Object[] { statusCode, "" }));
					return;
				}
				try {
					JSONObject jo = new JSONObject(content);
					rs = new Result<T>();

					// The result code is parsed first; parseDataString then pulls out the data
					// text, which is kept in data and handed to both parseData and parseParams.
					rs.setResultCode(resultCodeParse.parse(jo));

					data = jsonParse.parseDataString(jo);
					rs.setData(jsonParse.parseData(jo, data));
					rs.setParams(jsonParse.parseParams(jo, data));
				} catch (JSONException e) {
					if (Config.ISDEVELOP) {
						LogUtil.log(TAG + "-json-parse-e>"+e.getMessage());
						LogUtil.log(TAG + "-json-parse-content>"+content);
					}
					// Clearing rs flags the JSON failure for the dispatch below and stops
					// getResult from returning an earlier response's result.
					rs = null;
				}

				// CODE_SUCCESS sends the body alone, CODE_FAILED and CODE_LOGIN_TIMEOUT send the
				// server message with the body, and any other code goes on as FLAG_ERROR_DONE.
				if (rs != null) {
					if (rs.getResultCode().getCode() == HttpConfig.CODE_SUCCESS) {
						// 成功返回
						sendMessage(obtainMessage(FLAG_SUCCESS, new Object[] { content }));
					} else if (rs.getResultCode().getCode() == HttpConfig.CODE_FAILED) {
						// 失败返回
						sendMessage(obtainMessage(FLAG_FAILED, new Object[] { rs.getResultCode().getMsg(), content }));
					} else if (rs.getResultCode().getCode() == HttpConfig.CODE_LOGIN_TIMEOUT) {
						// 登录超时
						sendMessage(obtainMessage(FLAG_LOGIN_TIMEOUT, new Object[] { rs.getResultCode().getMsg(), content }));
					} else {
						sendMessage(obtainMessage(FLAG_ERROR_DONE, new Object[] { rs.getResultCode().getCode(), content }));
					}
				} else {
					// The payload here is the body string itself, not an Object array; the
					// FLAG_ERROR_JSON case relies on this.
					sendMessage(obtainMessage(FLAG_ERROR_JSON, content));
				}
			} else {
				// Any non-200 status, e.g. 500, becomes FLAG_ERROR carrying {500, body}, which the
				// outer onError receives as 500.
				sendMessage(obtainMessage(FLAG_ERROR, new Object[] { statusCode, content }));
			}
			super.onSuccess(statusCode, content);
		}

		/**
		 * Uses the same status, parse and dispatch rules as onSuccess, but doesn't call the
		 * superclass afterwards.
		 */
		protected void sendSuccessMessage(int statusCode, String content) {
			if (!run) {
				return;
			}
			if (statusCode == HttpStatus.SC_OK) {
				if (TextUtils.isEmpty(content)) {
					sendMessage(obtainMessage(FLAG_ERROR, new Object[] { statusCode, "" }));
				} else {
					try {
						JSONObject jo = new JSONObject(content);
						rs = new Result<T>();

						rs.setResultCode(resultCodeParse.parse(jo));

						data = jsonParse.parseDataString(jo);
						rs.setData(jsonParse.parseData(jo, data));
						rs.setParams(jsonParse.parseParams(jo, data));
					} catch (JSONException e) {
						if (Config.ISDEVELOP) {
							LogUtil.log(TAG + "-json-parse-e>"+e.getMessage());
							LogUtil.log(TAG + "-json-parse-content>"+content);
						}
						rs = null;
					}
					
					if (rs != null) {
						if (rs.getResultCode().getCode() == HttpConfig.CODE_SUCCESS) {
							// 成功返回
							sendMessage(obtainMessage(FLAG_SUCCESS, new Object[] { content }));
						} else if (rs.getResultCode().getCode() == HttpConfig.CODE_FAILED) {
							// 失败返回
							sendMessage(obtainMessage(FLAG_FAILED, new Object[] { rs.getResultCode().getMsg(), content }));
						} else if (rs.getResultCode().getCode() == HttpConfig.CODE_LOGIN_TIMEOUT) {
							// 登录超时
							sendMessage(obtainMessage(FLAG_LOGIN_TIMEOUT, new Object[] { rs.getResultCode().getMsg(), content }));
						} else {
							sendMessage(obtainMessage(FLAG_ERROR_DONE, new Object[] { rs.getResultCode().getCode(), content }));
						}
					} else {
						sendMessage(obtainMessage(FLAG_ERROR_JSON, content));
					}
				}
			} else {
				sendMessage(obtainMessage(FLAG_ERROR, new Object[] { statusCode, content }));
			}
		}

		@Override
		protected void handleMessage(Message msg) {
			// The finish code releases the RUNNING entry before the run check, so a cancelled
			// handler is still released.
			if (msg.what == 3) {
				RUNNING.remove(this);
			}
			if (!run) {
				return;
			}
			Intent intent;
			Object[] response;
			switch (msg.what) {
			case 2:
				// start message
				HttpResponseHandler.this.onStart();
				break;
			case 3:
				// finish message
				RUNNING.remove(this);
				HttpResponseHandler.this.onFinish();
				break;
			case FLAG_SUCCESS:
				response = (Object[]) msg.obj;
				HttpResponseHandler.this.onSuccess(response[0].toString());
				break;
			case FLAG_FAILED:
				response = (Object[]) msg.obj;
				// A null body slot is passed on as an empty string.
				HttpResponseHandler.this.onFailure(response[0].toString(), response[1] == null ? "" : response[1].toString());
				break;
			case FLAG_LOGIN_TIMEOUT:
				response = (Object[]) msg.obj;
				// A login timeout never reaches the UIHandler; it is broadcast through the
				// application context with the server message and the body as the msg and content
				// extras.
				intent = new Intent("action_broadcast_common_msg_login_time");
				intent.putExtra("msg", response[0].toString());
				intent.putExtra("content", response[1] == null ? "" : response[1].toString());
				MainApp.getContext().sendBroadcast(intent);
				break;
			case FLAG_ERROR:
				response = (Object[]) msg.obj;
				// The status travels as an Object and is turned back into an int through its
				// string form, e.g. 0 for an IOException.
				HttpResponseHandler.this.onError(Integer.valueOf(response[0].toString()), response[1] == null ? "" : response[1].toString());
				break;
			case FLAG_ERROR_JSON:
				HttpResponseHandler.this.onJsonError(msg.obj.toString());
				break;
			case FLAG_ERROR_DONE:
				response = (Object[]) msg.obj;
				// The unmatched result code is delivered together with the Result parsed from this
				// response.
				HttpResponseHandler.this.onDone(Integer.valueOf(response[0].toString()), response[1].toString());
				break;
			default:
				super.handleMessage(msg);
			}
		}

	}

	/**
	 * Null after cancel, so the getter then returns null.
	 */
	private QuickAsyncHttpResponseHandler mAsyncHttpResponseHandler;
	public QuickAsyncHttpResponseHandler getAsyncHttpResponseHandler() {
		return mAsyncHttpResponseHandler;
	}

	private UIHandler<T> handler;

	public HttpResponseHandler(UIHandler<T> handler, ResultParse<T> jsonParse,ResultCodeParse resultCodeParse) {
		this.handler = handler;
		mAsyncHttpResponseHandler = new QuickAsyncHttpResponseHandler(jsonParse,resultCodeParse);
	}
	
	/**
	 * 关闭handler-忽略消息数据返回处理
	 */
	public void cancel(){
		if(mAsyncHttpResponseHandler!=null){
			// Stops the inner handler first, so messages already queued are dropped when handled.
			mAsyncHttpResponseHandler.setRun(false);
			mAsyncHttpResponseHandler = null;
		}
	}

	public void onError(int statusCode, String content) {
		handler.onError(statusCode, content);
	}

	public void onFailure(String msg, String content) {
		handler.onFailure(msg, content);
	}

	public void onSuccess(String content) {
		if (Config.ISDEVELOP) {
			Log.d("ixnezo",content);
		}
		// Reads the Result the inner handler stored while parsing the body this message carries.
		handler.onSuccess(mAsyncHttpResponseHandler.getResult(), content);
	}

	public void onDone(int code, String content) {
		handler.onDone(mAsyncHttpResponseHandler.getResult(), code, content);
	}

	public void onJsonError(String content) {
		handler.onJsonError(content);
	}

	public void onFinish() {
		handler.onFinish();
	}

	public void onStart() {
		handler.onStart();
	}
}
