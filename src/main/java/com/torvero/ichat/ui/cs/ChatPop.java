/*
 * Shows a small popup beside a chat message view with copy and delete buttons. showPopView builds
 * a fresh ChatPop for each call, and showPop stores the message so the inner popup's click handler
 * can read its text. The inner MyCustPopWin looks up its layout, background and button ids by name
 * through ResUtils. A copy click puts the message on the clipboard, and a delete click goes to the
 * IChatCallbackPop.
 */
package com.torvero.ichat.ui.cs;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.torvero.ichat.dao.ChatMsgBean;
import com.torvero.ichat.ui.tools.BasePopWin;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.ResUtils;
import com.torvero.ichat.utils.ScreenUtils;

/**
 * 描述:右键功能类
 */
public class ChatPop {
	
	Activity context;
	IChatCallbackPop callback;
	MyCustPopWin mPopWin;
	ChatMsgBean info;
	
	public static void showPopView(Activity activity,View v,ChatMsgBean info,int l,IChatCallbackPop callback){
		ChatPop pop =new ChatPop(activity,callback);
		pop.showPop(v,info,l);
	}
	
	public ChatPop(Activity context,IChatCallbackPop callback) {
		this.context = context;
		this.callback = callback;
	}
	
	public void showPop(View v,ChatMsgBean info,int l) {
		this.info= info;
		// The popup is created once per ChatPop; calling showPop while it is showing closes it
		// instead, so repeated calls toggle it.
		if(this.mPopWin==null){
			mPopWin =new MyCustPopWin(context);
		}
		if(mPopWin.isShowing()){
			mPopWin.close();
		}else{
			int w =ScreenUtils.getInstance(context).getWidth();
			// An l of 1 uses showLeft with an x offset of screen width minus 100, e.g. 620 on a
			// 720-pixel-wide screen; any other value uses showRight with fixed offsets.
			if(l==1){
				mPopWin.showLeft(v,w-100,-60);
			}else{
				mPopWin.showRight(v,-120,-60);
			}
		}
	}
	
	public int getId(String sub){
		return ResUtils.getId(context, sub);
	}
	
	public void doCopy(String s) {
		try {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(s);
		} catch (Exception e) {
			Lg.error(e.toString());
		}
	}
	public class MyCustPopWin extends BasePopWin {

		View yst_btn_copy;
		View yst_btn_del;


		public MyCustPopWin(Activity context) {
			super(context, ResUtils.getLayoutId(context, "yst_activity_chat_pop"),130,53,ResUtils.getDrawableId(context, "yst_chat_pop_bg"));
			init();
		}

		public void init() {
			yst_btn_copy = getClickView(getId("yst_btn_copy"));
			yst_btn_del = getClickView(getId("yst_btn_del"));
		}

		@Override
		public void doClickEvent(View v) {
			// Ids are resolved by name on each click and compared with the clicked view; every
			// click, even on neither button, ends by closing the popup.
			if (v.getId() == getId("yst_btn_copy")) {
				doCopy(info.message);
				showMsg(context, "已复制");
			} else if (v.getId() == getId("yst_btn_del")) {
				if (callback != null) {
					callback.onDelete(v);
				}
			}
			this.close();
		}
	}


	public interface IChatCallbackPop {
		public void onSend(View v);
		public void onDelete(View v);
		public void onSave(View v);
	}
}
