/*
 * Sends a chat message to a group and keeps the local group-message table in step. exec wraps
 * msgId, content and the current user's uid into a JSON payload whose type depends on how
 * IChatProtol classifies content. It posts that payload with group_id set to touid and throws
 * unless result is "succ". insertRecMsg stores a group message row, and the two updateHasRead
 * overloads set hasRead to 2 in yst_ChatGroupMsgList.
 */
package com.torvero.qk_pin.activity.chat.dao;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.ChatGroupMsgListDao;
import com.torvero.ichat.msg_rec_send.IChatProtol;
import com.torvero.ichat.utils.DateUtils;
import com.torvero.ichat.utils.HttpJsonUtils;
import com.torvero.qk_pin.data.UserInfoData;

import java.util.Date;

import org.json.JSONObject;

public class SendGroupMsgDao extends ChatGroupMsgListDao {

	static final String Const_group_url = ChatConst.m_url_root + "?app=mobile&mod=User&act=sendGroupMsg&";
	public SendGroupMsgDao(Context context,String list_type) {
		super(context);
		this.list_type = list_type;
	}

	private String list_type = ""; // 消息类型 1好友聊天信息 2群组聊天信息
	/**
	 * Set msgId, touid and content before exec; touid holds the group id.
	 */
	public String msgId, touid, content, duration ="";

	public String ret_msg;
	public boolean ret_ok;


	@Override
	public void exec() throws Exception {
		info("__________post url__________");
			JSONObject json = new JSONObject();
			RequestParams params = new RequestParams();
			json.put("messageId", msgId);
			// The same msgId value is sent under both messageId and mtime.
			json.put("mtime", msgId);
			// Audio is tested first, then image, and anything else is sent as plain text with an
			// empty duration.
			if (IChatProtol.isAudioFile(content)) {
				json.put("type", "sound");
				json.put("content", IChatProtol.getAudioFile(content));
				json.put("duration", IChatProtol.getAudioTimes(content));
			} else if (IChatProtol.isImgFile(content)) {
				json.put("type", "img");
				json.put("content", IChatProtol.getImgFile(content));
				json.put("duration", "");
			} else {
				json.put("type", "str");
				json.put("content", content);
				json.put("duration", "");
			}
			json.put("fromuid", UserInfoData.getCurrentUser().getUid() + "");
			params.put("uid", UserInfoData.getCurrentUser().getUid() + "");
			params.put("content", json.toString());
			params.put("group_id", touid);
			// The request parameters are turned into a string with toString and posted as the
			// body.
			String res = HttpJsonUtils.post(Const_group_url, params.toString());
			Log.e("sendGroupMsg", Const_group_url + params.toString());
			JSONObject ret_json = new JSONObject(res);
			debug("__________return>>>>>" + ret_json);
			String result = ret_json.optString("result");
			String info = ret_json.optString("info");
			String msg = ret_json.optString("msg");
			debug(result);
			debug(msg);
			debug(info);
			ret_ok = "succ".equals(result);
			ret_msg = msg;
			// ret_ok and ret_msg are set before the throw, so callers can still read them after a
			// failure.
			if (!ret_ok)
				throw new Exception(msg);

	}




	public void insertRecMsg(String msgId, String from, String groupId,
							 String sendUName, String sendUImg, String msg, String type, String soundTime) {
		// diffTime is computed from the sender and group before the row is written.
		int diffTime = getDiffTime(from, groupId);
		String vFields = "myUID,msgId,sendUser,groupId,sendUName,sendUImg,message, type, sendOK, hasRec, hasRead, diffTime,soundTime,imgSoundType, modifyDate,sumTime";
		// 1: sent by the current user, 2: received
		String msgType = from.equals(getUserNo())?"1":"2";
		// Values are positional and must match the 16 names in vFields one for one. sendOK, hasRec
		// and hasRead are 1, imgSoundType is 2, sumTime is 0, and modifyDate is now, formatted by
		// DateUtils.
		Object[] objects = new Object[] { UserInfoData.getCurrentUser().getUid(), msgId, from, groupId,sendUName,sendUImg, msg, strToInt(msgType), 1, 1, 1, diffTime, soundTime,2,DateUtils.formatDateTime(new Date()),0 };
		insertFieldValue(vFields, objects);
	}

	public void updateHasRead(String from) {
		// This matches on groupId alone, with no myUID or hasRead condition.
		String sql = "Update yst_ChatGroupMsgList set hasRead=2  Where groupId='" + sqlText(from) + "'  ";
		try {
			execSQL(sql);
		} catch (Exception e) {
			// Failures are handed to error instead of being thrown, so callers get no exception.
			this.error(e);
		}
	}

	public void updateHasRead(String from, String msgId) {
		// This marks the current user's copy of one message by msgId and skips rows already read.
		String sql = "Update yst_ChatGroupMsgList set hasRead=2  Where myUID='" + sqlText(String.valueOf(UserInfoData.getCurrentUser().getUid())) + "'    and msgId='" + sqlText(msgId) + "'     and hasRead<>2";
		try {
			execSQL(sql);
		} catch (Exception e) {
			this.error(e);
		}
	}

	private static String sqlText(String value) {
		// String.valueOf turns null into the text "null". Each single quote is doubled so the
		// value stays inside its quoted SQL literal, for example it's becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}
}
