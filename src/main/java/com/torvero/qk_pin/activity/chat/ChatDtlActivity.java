package com.torvero.qk_pin.activity.chat;

import android.os.Bundle;

import com.torvero.ichat.api.ChatApi;
import com.torvero.ichat.ui.ActivityChat;

/**
 * 聊天界面(单聊、群聊)。Intent: uid, uname, uimg, list_type("1"单聊 "2"群聊)
 */
public class ChatDtlActivity extends ActivityChat {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 打开聊天库并取回登录用户
		ChatApi.getInstance(this).onAppStart();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 消息按当前界面的类型发送
		ChatApi.getInstance(this).setChatType(getIntent().getStringExtra(CONST_LIST_TYPE));
	}
}
