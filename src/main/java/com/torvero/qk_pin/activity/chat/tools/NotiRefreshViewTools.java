/*
 * Process-wide holder for two refresh listeners: one part of the code registers a listener and
 * another fetches it to call onRefresh. Each setter replaces the previous listener, and each
 * getter returns null until its setter has been called.
 */
package com.torvero.qk_pin.activity.chat.tools;

/**
 * 
 *         JPush 刷新相关监听通知
 */
public class NotiRefreshViewTools {

	private NotiRefreshViewTools() {
	};

	private static NotiRefreshViewTools mIntance;

	/**
	 * Lazy and not synchronized.
	 */
	public static NotiRefreshViewTools getInstance() {
		if (mIntance == null) {
			mIntance = new NotiRefreshViewTools();
		}
		return mIntance;
	}

	public interface IListener_RefreshView {
		public void onRefresh();
	}

	IListener_RefreshView mListener_RefreshView;

	public void setListener_RefreshView(IListener_RefreshView vListener) {
		this.mListener_RefreshView = vListener;
	}

	public IListener_RefreshView getListener_RefreshView() {
		return mListener_RefreshView;
	}

	/**
	 * 
	 * Class: Listener_MsgList 刷新当前activity中的List
	 * 
	 */
	public interface Listener_MsgList {
		public void onRefresh();
	}

	Listener_MsgList mListener_MsgList;

	public void setListener_MsgList(Listener_MsgList listener_MsgList) {
		this.mListener_MsgList = listener_MsgList;
	}

	public Listener_MsgList getListener_MsgList() {
		return mListener_MsgList;
	}
}
