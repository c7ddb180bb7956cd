package com.torvero.ichat.asyncHttp;

/**
 * 使用 com.loopj.android.http 的请求参数
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
