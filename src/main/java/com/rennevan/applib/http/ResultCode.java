/*
 * Code, message and params of a response; code defaults to 0, msg and params to null, and params
 * has only a setter.
 */
package com.rennevan.applib.http;

import java.util.Map;

/**
 * 返回码、消息及附加参数
 */
public class ResultCode {

	private int code;
	private String msg;
	private Map<String, Object> params;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
}
