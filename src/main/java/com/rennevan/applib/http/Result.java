/*
 * Generic parse result pairing a ResultCode with typed data and extra params. params can be set
 * but not read back here, and every field starts null.
 */
package com.rennevan.applib.http;

import java.util.Map;

/**
 * 请求结果：返回码、数据及参数
 */
public class Result<T> {

	private ResultCode resultCode;
	private T data;
	private Map<String, Object> params;

	public ResultCode getResultCode() {
		return resultCode;
	}

	public void setResultCode(ResultCode resultCode) {
		this.resultCode = resultCode;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
}
