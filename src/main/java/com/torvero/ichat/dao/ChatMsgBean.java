/*
 * Plain holder for one chat message row. The constructor sets every field except hasRead,
 * doPercent and sendUserName, which keep their defaults unless assigned afterwards, as getData
 * does for hasRead and sendUserName.
 */
package com.torvero.ichat.dao;

/**
 * 一条聊天消息。type 1发送 2接收; imgSoundType 0文本 1图片 2语音; isDoing 1正在发送/上传,doPercent为上传百分比
 */
public class ChatMsgBean {
	public int _id, type, sendOK, diffTime, imgSoundType, soundTime, sumTime, hasRead, isDoing, doPercent;
	public String msgId, sendUser, recUser, message, modifyDate, sendUserName;

	public ChatMsgBean(int _id, String msgId, String sendUser, String recUser, String message, int type,
			int sendOK, int diffTime, int imgSoundType, int soundTime, String modifyDate, int isDoing, int sumTime) {
		this._id = _id;
		this.msgId = msgId;
		this.sendUser = sendUser;
		this.recUser = recUser;
		this.message = message;
		this.type = type;
		this.sendOK = sendOK;
		this.diffTime = diffTime;
		this.imgSoundType = imgSoundType;
		this.soundTime = soundTime;
		this.modifyDate = modifyDate;
		this.isDoing = isDoing;
		this.sumTime = sumTime;
	}
}
