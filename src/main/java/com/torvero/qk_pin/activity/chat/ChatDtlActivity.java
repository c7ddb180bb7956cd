/*
 * Specializes the chat library's chat screen: message text shows face tags as images, and card
 * messages open the user, group or activity they point to. While the screen is in front, the chat
 * library gets the list type and a refresh callback. That callback only reloads group
 * conversations from the database.
 */
package com.torvero.qk_pin.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rennevan.applib.MainApp;
import com.torvero.ichat.api.ChatApi;
import com.torvero.ichat.dao.ChatMsgBean;
import com.torvero.ichat.ui.ActivityChat;
import com.torvero.ichat.ui.adapter.ChatAdapter;
import com.torvero.ichat.ui.cs.FaceImageUtils;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.activity.chat.tools.NotiRefreshViewTools;
import com.torvero.qk_pin.activity.d.D5_Activity;
import com.torvero.qk_pin.activity.g.G5_Activity;

import java.util.List;

/**
 * 聊天界面(单聊、群聊)。Intent: uid, uname, uimg, list_type("1"单聊 "2"群聊)
 */
public class ChatDtlActivity extends ActivityChat {

	/** 推送存下群消息后从数据库重读(单聊消息由 onSingleChatMsg 加入界面) */
	private final NotiRefreshViewTools.IListener_RefreshView mRefresh = new NotiRefreshViewTools.IListener_RefreshView() {
		// Reloads all rows rather than appending, then scrolls to the newest message.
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

	/** 气泡中的[表情]显示为图片;点卡片(type|logo|name|id)打开它所指的用户、群组或活动 */
	@Override
	protected ChatAdapter getChatAdapter(List<ChatMsgBean> list, ChatAdapter.ICallback_chat callback_ada, String mToChatUserImg) {
		return new ChatAdapter(this, list, callback_ada, mToChatUserImg) {
			@Override
			protected void doAnalyseText(boolean isLeft, AdaWrap vAdaWrap, ChatMsgBean info, int index, String message) {
				(isLeft ? vAdaWrap.yst_txt_left : vAdaWrap.yst_txt_right).setText(FaceImageUtils.getImageFromSDCARD(ChatDtlActivity.this, message));
			}

			@Override
			protected void doClick(AdaWrap vAdaWrap, View v, ChatMsgBean info, int index) {
				// Only the card views on either side are handled here; every other view keeps the
				// base behaviour.
				if (v != vAdaWrap.yst_other_left && v != vAdaWrap.yst_other_right) {
					super.doClick(vAdaWrap, v, info, index);
					return;
				}
				// A card reads "type|logo|name|id": "group|logo|Run|42" opens group 42.
				String[] m = info.message.split("\\|");
				Intent intent;
				if ("user".equals(m[0])) {
					intent = new Intent(ChatDtlActivity.this, B5_Activity.class).putExtra("fid", m[3]);
				} else if ("group".equals(m[0])) {
					intent = new Intent(ChatDtlActivity.this, G5_Activity.class).putExtra("group_id", m[3]);
				} else {
					// 与活动列表一样带上本机位置 "lat,lng"
					String location = MainApp.getPref("LOCATION", "");
					// Any type other than user and group is treated as an activity.
					intent = new Intent(ChatDtlActivity.this, D5_Activity.class).putExtra("a_id", m[3]);
					// The position is added only when the stored value holds a comma, e.g.
					// "31.2,121.5" gives lat "31.2" and lng "121.5".
					if (location.contains(","))
						intent.putExtra("lat", location.split(",")[0]).putExtra("lng", location.split(",")[1]);
				}
				startActivity(intent);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 消息按当前界面的类型发送
		ChatApi.getInstance(this).setChatType(getIntent().getStringExtra(CONST_LIST_TYPE));
		// Registered here and cleared in onPause, so refreshes reach this screen only while it is
		// in front.
		ChatApi.getInstance(this).setChatView(mRefresh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChatApi.getInstance(this).setChatView(null);
	}
}
