/*
 * Sends one chat message through ChatApi while a loading dialog is shown. It then closes the
 * dialog and passes each result on to the caller's listener, if one is given.
 */
package com.torvero.ichat.ui.cs;

import android.content.Context;
import android.widget.Toast;

import com.torvero.ichat.api.ChatApi;
import com.torvero.ichat.utils.DialogUtils;
import com.torvero.ichat.utils.Lg;

/**
 * 发消息功能
 */
public class MsgSend {
	public Context context;
	public MsgSend(Context context) {
		this.context = context;
		dailog = new DialogUtils( context );
	}
	/***
	 * 发消息
	 */
	public void sendMsg(final String msgId, final String msg, String toUser, final ChatApi.SendMessageListener callback) {
		debug("发消息");
		showDailogLoading("正在发送...");
		// ChatApi takes the recipient before the body, the reverse of sendMsg's own parameter
		// order.
		ChatApi.getInstance(context).sendMsg(msgId, toUser, msg, new ChatApi.SendMessageListener() {
			public void onSucess(String msgId, String from, String msgBody) {
				hideDailogLoading();
				if(callback != null){
					callback.onSucess(msgId, from, msgBody);
				}
			}
			public void onFailed(String msgId, String errMsg) {
				hideDailogLoading();
				if(callback != null){
					callback.onFailed(msgId, errMsg);
				}
			}
			// Each of the three callbacks hides the dialog, so whichever arrives first closes it;
			// callback may be null.
			public void onBeforeSend(String msgId, String toUser, String msg) {
				hideDailogLoading();
				if(callback != null){
					callback.onBeforeSend(msgId, toUser, msg);
				}
			}
		});
	}
	DialogUtils dailog ;

	protected void showDailogLoading(String msg){
		dailog.showDailogLoading(msg);
	}
	protected void hideDailogLoading(){
		dailog.hideDailogLoading();
	}
	protected void showMsg(String string) {
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(context, string, 1).show();
	}
	protected void debug(String msg) {
		Lg.debug(msg);
	}
	protected void error(Exception e) {
		Lg.error(e);
	}
}
