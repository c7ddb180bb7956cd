// Stand-in for the UpYun form-upload SDK's UpYunException (com.upyun.api.utils).
package com.upyun.api.utils;

public class UpYunException extends Exception {
	private static final long serialVersionUID = 1L;

	public UpYunException(String message) {
		super(message);
	}

	public UpYunException(String message, Throwable cause) {
		super(message, cause);
	}
}
