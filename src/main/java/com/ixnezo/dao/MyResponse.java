/*
 * Adapts the async HTTP library's handler callbacks to RequestCallBack: onStart forwards start(),
 * and each success or failure becomes a NetResponse passed to finish(). A successful body is
 * parsed as a JSON object whose result, msg and info fields fill the success flag, the description
 * and, through the subclass's getContent, the content. An instance stays in a static set from
 * construction until onFinish.
 */
package com.ixnezo.dao;

import android.content.Context;

import com.ixnezo.base.LogOut;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.rennevan.applib.util.NetUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 把服务器返回的 {"result","msg","info"} 转成 NetResponse 交给回调；info 由 getContent 解析
 */
public abstract class MyResponse<T> extends AsyncHttpResponseHandler {

	/** loopj 1.4.4 reaches a handler only through a weak reference: each is held here until its request ends */
	private static final Set<MyResponse<?>> running = Collections.synchronizedSet(new HashSet<MyResponse<?>>());

	private Context context;
	private RequestCallBack<T> callBack;

	public MyResponse(Context context, RequestCallBack<T> callBack) {
		this.context = context;
		this.callBack = callBack;
		running.add(this);
	}

	@Override
	public void onFinish() {
		running.remove(this);
	}

	/**
	 * info节点的文本（字符串原样，对象或数组为其json文本，没有时为""）
	 */
	public abstract T getContent(String json);

	@Override
	public void onStart() {
		callBack.start();
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		NetResponse<T> response = new NetResponse<T>();
		try {
			JSONObject jo = new JSONObject(content);
			Object info = jo.opt("info");
			response.desc = jo.optString("msg");
			response.content = getContent(info == null || info == JSONObject.NULL ? "" : info.toString());
			// Success is true only when result is exactly "succ". If parsing or getContent throws
			// before this line, the catch replaces desc and leaves success false, and content may
			// stay null.
			response.netMsg.success = "succ".equals(jo.optString("result"));
		} catch (Exception e) {
			LogOut.e("MyResponse", e.toString() + ":" + content);
			response.netMsg.success = false;
			response.desc = "数据解析失败";
		}
		// Reached on parse failure too, so the callback gets a response either way.
		callBack.finish(response);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		LogOut.e("MyResponse", String.valueOf(error));
		NetResponse<T> response = new NetResponse<T>();
		response.netMsg.success = false;
		// Connectivity is checked at failure time to tell a missing network apart from a failed
		// request.
		response.desc = NetUtil.isAvailable(context) ? "网络请求失败，请稍后重试" : "网络不可用，请检查网络设置";
		callBack.finish(response);
	}
}
