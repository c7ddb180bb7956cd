/*
 * Sends a chat message to a friend or a group and updates yst_ChatMsgList. The list_type given to
 * the constructor picks the route in exec. Both routes build the same JSON payload, typed sound,
 * img or str by IChatProtol, and share one response check. ret_ok is true only for result "succ",
 * and otherwise exec throws with msg. insertRecMsg records a received message, and the
 * updateHasRead overloads set hasRead to 2 on the current user's unread rows.
 */
package com.torvero.qk_pin.activity.chat.dao;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.ChatMsgListDao;
import com.torvero.ichat.msg_rec_send.IChatProtol;
import com.torvero.ichat.utils.DateUtils;
import com.torvero.ichat.utils.HttpJsonUtils;
import com.torvero.qk_pin.data.UserInfoData;

import java.util.Date;

import org.json.JSONObject;

public class SendMsgDao extends ChatMsgListDao {

	static final String Const_pos_url = ChatConst.m_url_root + "?app=mobile&mod=User&act=doPost&";

	static final String Const_group_url = ChatConst.m_url_root + "?app=mobile&mod=User&act=sendGroupMsg&";

	/**
	 * Only "1" selects the friend route in exec. Any other value, including "" or null, goes to
	 * the group endpoint.
	 */
	private String list_type = ""; // 消息类型 1好友聊天信息 2群组聊天信息
	public SendMsgDao(Context context, String list_type) {
		super(context);
		this.list_type = list_type;
	}

	/**
	 * Set msgId, touid and content before exec; touid is a user id on the friend route and a group
	 * id otherwise.
	 */
	public String msgId, touid, content, duration ="";

	public String ret_msg;
	public boolean ret_ok;



	@Override
	public void exec() throws Exception {
		info("__________post url__________");
		JSONObject json = new JSONObject();
		RequestParams params = new RequestParams();
		String res = "";
		// "1".equals tolerates a null list_type, which then falls through to the group branch.
		if ("1".equals(list_type)) {
			json.put("messageId", msgId);
			json.put("mtime", msgId);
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
			// Only the friend payload carries touid inside the JSON, and the request sends it
			// again as the to parameter.
			json.put("touid", touid);
			params.put("uid", UserInfoData.getCurrentUser().getUid() + "");
			params.put("content", json.toString());
			params.put("to", touid);
			res=HttpJsonUtils.post(Const_pos_url, params.toString());
		} else {
			json.put("messageId", msgId);
			json.put("mtime", msgId);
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
			// On the group route the target goes out as group_id instead of to.
			params.put("group_id", touid);
			res=HttpJsonUtils.post(Const_group_url, params.toString());
		}
		// A response that is not a JSON object makes the constructor throw. exec then fails before
		// ret_ok is assigned, so ret_ok keeps its earlier value.
		JSONObject ret_json=new JSONObject(res);
		debug("__________return>>>>>"
				+ ret_json);
		String result= ret_json.optString("result");
		String info= ret_json.optString("info");
		String msg= ret_json.optString("msg");
		debug(result);
		debug(msg);
		debug(info);
		ret_ok ="succ".equals(result);
		ret_msg=msg;
		if(!ret_ok)
			throw new Exception(msg);
	}

	public void insertRecMsg(String msgId, String from, String to, String msg, String type, String soundTime) {
		// diffTime is derived from the sender and receiver before the insert.
		int diffTime = getDiffTime(from, to);
		String vFields = "myUID,msgId,sendUser,recUser,message, type, sendOK, hasRec, hasRead, diffTime,soundTime,imgSoundType, is_del, modifyDate,sumTime";
		// This row has 15 values matching vFields in order. type is always 2, sendOK, hasRec and
		// hasRead are 1, imgSoundType is 2, is_del is 0 and sumTime is 0.
		Object[] objects = new Object[] { UserInfoData.getCurrentUser().getUid(), msgId, from, to, msg, 2, 1, 1, 1, diffTime, soundTime,2,0,DateUtils.formatDateTime(new Date()),0 };
		insertFieldValue(vFields, objects);
	}

	public void updateHasRead(String from) {
		// This matches rows whose recUser equals the given id, only for the current user and only
		// while hasRead is not already 2.
		String sql = "Update yst_ChatMsgList set hasRead=2  Where myUID='" + sqlText(String.valueOf(UserInfoData.getCurrentUser().getUid())) + "'    and recUser='" + sqlText(from) + "'     and hasRead<>2";
		try {
			execSQL(sql);
		} catch (Exception e) {
			// Errors are passed to error and swallowed, so callers are not told when the update
			// fails.
			this.error(e);
		}
	}

	public void updateHasRead(String from, String msgId) {
		// This targets a single message by msgId in the current user's rows, leaving rows already
		// read alone.
		String sql = "Update yst_ChatMsgList set hasRead=2  Where myUID='" + sqlText(String.valueOf(UserInfoData.getCurrentUser().getUid())) + "'    and msgId='" + sqlText(msgId) + "'     and hasRead<>2";
		try {
			execSQL(sql);
		} catch (Exception e) {
			this.error(e);
		}
	}

	private static String sqlText(String value) {
		// null becomes the text "null", and each single quote is doubled so the value stays within
		// its quoted SQL literal.
		return String.valueOf(value).replace("'", "''");
	}
}
