/*
 * Callback pair that MyResponse drives: start from onStart, then finish with the response.
 */
package com.ixnezo.net;

/**
 * 请求回调：start()在请求前，finish()带回结果，均在主线程
 */
public interface RequestCallBack<T> {

	void start();

	void finish(NetResponse<T> result);
}
