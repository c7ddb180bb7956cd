/*
 * Holds one row of the chat user list: the row id, the other party's name and avatar, last message
 * and its date, a message count and a list type, all as public fields.
 */
package com.torvero.ichat.dao;

public class ChatUserBean{
	
	public ChatUserBean(){}
	
	public ChatUserBean(int _id, String sendUName, String sendUImg, String sendMsg, String sendDate, int msgCnt, int list_type) {
		super();
		this._id = _id;
		this.sendUName = sendUName;
		this.sendUImg = sendUImg;
		this.sendMsg = sendMsg;
		this.sendDate = sendDate;
		this.msgCnt = msgCnt;
		this.list_type = list_type;
	}	
	
	public int _id;
	public String sendUName;
	public String sendUImg;
	public String sendMsg;
	public String sendDate;
	public int msgCnt;
	public int list_type;

}
