/*
 * Callbacks for one request's outcome: start and finish, plus success, server-reported failure,
 * other result code, unparsable JSON or transport and HTTP error.
 */
package com.rennevan.applib.http;

public interface UIHandler<T> {
	
	public void onSuccess(Result<T> rs,String content);
	
	public void onFailure(String msg,String content);
	
	public void onDone(Result<T> rs,int code,String content);
	
	public void onStart();
	
	public void onFinish();
	
	public void onJsonError(String content);
	
	public void onError(int errorCode,String content);
}
