/*
 * Plain result holder filled by MyResponse; success sits in a nested object and defaults to false.
 */
package com.ixnezo.net;

/**
 * 请求结果：content 数据，desc 服务器消息或错误说明，netMsg.success 是否成功
 */
public class NetResponse<T> {

	public T content;
	public String desc;
	public NetMsg netMsg = new NetMsg();

	public static class NetMsg {
		public boolean success;
	}
}
