package com.torvero.qk_pin.activity.chat;

import android.os.Bundle;

import com.torvero.ichat.api.ChatApi;
import com.torvero.ichat.ui.ActivityChat;
import com.torvero.qk_pin.activity.chat.tools.NotiRefreshViewTools;

/**
 * 聊天界面(单聊、群聊)。Intent: uid, uname, uimg, list_type("1"单聊 "2"群聊)
 */
public class ChatDtlActivity extends ActivityChat {

	/** 推送存下群消息后从数据库重读(单聊消息由 onSingleChatMsg 加入界面) */
	private final NotiRefreshViewTools.IListener_RefreshView mRefresh = new NotiRefreshViewTools.IListener_RefreshView() {
		public void onRefresh() {
			if ("2".equals(getIntent().getStringExtra(CONST_LIST_TYPE))) {
				mList.clear();
				mList.addAll(getData(mToChatUserNo, 1));
				mChatAdapter.notifyDataSetChanged();
				gotoBottom();
			}
		}
	};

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
		ChatApi.getInstance(this).setChatView(mRefresh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChatApi.getInstance(this).setChatView(null);
	}
}
