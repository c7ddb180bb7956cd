package com.torvero.ichat.asyncHttp;

/**
 * 使用 com.loopj.android.http 的异步HTTP客户端
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
