/*
 * Extends the loopj response handler so each instance stays strongly referenced in a shared set
 * from construction until its finish message. It also counts retries itself before passing the
 * number to onRetry(int).
 */
package com.torvero.ichat.asyncHttp;

import android.os.Message;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * com.loopj.android.http 的应答处理,加上带重试次数的 onRetry(int)；库只以弱引用持有处理器，请求结束前在此保持引用
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	private static final Set<Object> RUNNING = Collections.synchronizedSet(new HashSet<Object>());
	private int mRetries;

	public AsyncHttpResponseHandler() {
		RUNNING.add(this);
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == FINISH_MESSAGE) {
			RUNNING.remove(this);
		}
		super.handleMessage(msg);
	}

	@Override
	public void onRetry() {
		// The pre-increment makes the first retry report 1.
		onRetry(++mRetries);
	}

	public void onRetry(int retryNo) {
		Log.d("AsyncHttpResponseHandler", "Request retry no. " + retryNo);
	}
}
