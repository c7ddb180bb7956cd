package com.torvero.ichat.asyncHttp;

import android.util.Log;

/**
 * com.loopj.android.http 的应答处理,加上带重试次数的 onRetry(int)
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	private int mRetries;

	@Override
	public void onRetry() {
		onRetry(++mRetries);
	}

	public void onRetry(int retryNo) {
		Log.d("AsyncHttpResponseHandler", "Request retry no. " + retryNo);
	}
}
