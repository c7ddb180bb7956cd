/*
 * Runs a conversation screen for one partner or one group. It reads the partner's id, name and
 * image from the launching intent and loads stored messages page by page from one of two DAOs
 * picked by list_type. It shows them through ChatAdapter and keeps a ChatMsgBean per row in mList,
 * whose isDoing, sendOK and doPercent fields the send, upload, receipt and timeout callbacks
 * change before calling notifyDataSetChanged. Text is sent through MsgSend, while images and audio
 * are first uploaded by ImagePhotoChat or AudioSoundChat, whose callbacks add the row, track
 * progress and then send the message text. Incoming messages and receipts arrive through a
 * ChatApi.MessageListener registered in regListener and removed in onDestroy, and setStatus
 * decides which footer panel is visible.
 */
package com.torvero.ichat.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.ichat.api.ChatApi;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.ChatGroupMsgListDao;
import com.torvero.ichat.dao.ChatMsgBean;
import com.torvero.ichat.dao.ChatMsgListDao;
import com.torvero.ichat.emoji.EmojiParser;
import com.torvero.ichat.listener.ChatListenerManager;
import com.torvero.ichat.msg_rec_send.ChatSendMsg;
import com.torvero.ichat.msg_rec_send.IChatProtol;
import com.torvero.ichat.ui.adapter.ChatAdapter;
import com.torvero.ichat.ui.cs.AudioSoundChat;
import com.torvero.ichat.ui.cs.FaceImageUtils;
import com.torvero.ichat.ui.cs.ImagePhotoChat;
import com.torvero.ichat.ui.cs.ImagePhotoUpload;
import com.torvero.ichat.ui.cs.MsgSend;
import com.torvero.ichat.ui.libs.pullView.ListViewEx;
import com.torvero.ichat.ui.libs.pullView.RefreshBase;
import com.torvero.ichat.ui.tools.NetCheck;
import com.torvero.ichat.utils.DateUtils;
import com.torvero.ichat.utils.DialogUtils;
import com.torvero.ichat.utils.FileDownloadUtils;
import com.torvero.ichat.utils.FileUtils;
import com.torvero.ichat.utils.KeyBoaardUtils;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.NetUtils;
import com.torvero.ichat.utils.NotiListener;
import com.torvero.ichat.utils.ResUtils;
import com.torvero.ichat.utils.StringUtils;
import com.torvero.ichat.utils.XmlUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * The protected methods such as getData, getChatAdapter, isHideProtocol, showUserInfo and freeUser
 * can be overridden by subclasses; here they hold the default behaviour.
 */
public class ActivityChat extends Activity implements View.OnClickListener {
	/**
	 * Static, so the local row ids of sent messages keep counting up across every instance of this
	 * screen; addSendMsg takes one per row, while received rows all use the fixed id 99999.
	 */
	static int mNewRec = 10000;
	protected EditText yst_ed_msg;
	protected ListViewEx mListView;
	protected List<ChatMsgBean> mList;
	protected ChatAdapter mChatAdapter;
	protected View yst_chat_btn_more, yst_keyboard_del;
	protected View yst_btn_send, yst_layout_imgpho_all, yst_layout_foot_emoj,
			yst_layout_send, yst_layout_audio, yst_layout_foot_bg_panel;

	/**
	 * Built during field initialization, before onCreate, with the image upload callbacks; the
	 * same object later handles picker and camera results in onActivityResult.
	 */
	ImagePhotoChat mImgPho = new ImagePhotoChat(this, getImagePhotoChat());

	protected String mToChatUserNo;
	protected String mToChatUserName;
	protected String mToChatUserImg;
	/**
	 * Both stores are created up front; list_type decides which one every read and write uses.
	 */
	protected ChatMsgListDao dao_chat = new ChatMsgListDao(this);
	protected ChatGroupMsgListDao dao_group_chat = new ChatGroupMsgListDao(
			this);

	/**
	 * Its callbacks are empty; init runs in initViews, regListener in regListener and
	 * unRegListener in onDestroy.
	 */
	NetCheck netchk = new NetCheck(this, getNetCallback());

	/**
	 * Set to true by upload progress callbacks and back to false when an image or audio upload
	 * finishes; while it is true, the back button and an idle back key leave the activity open.
	 */
	private boolean mIsUploadFile = false;

	public static final String CONST_NO = "no";
	public static final String CONST_IMG = "img";
	public static final String CONST_NAME = "name";

	/**
	 * Intent extra read only when "uid" is missing or empty.
	 */
	public static final String CONST_sendUserId = "sendUserId";

	/**
	 * "1" selects the single-chat DAO; any other value, null included, selects the group DAO.
	 */
	private String list_type = "";
	public static final String CONST_LIST_TYPE = "list_type";

	/**
	 * Created in initViews once the layout exists, with the normal audio upload callbacks.
	 */
	AudioSoundChat soundPlay;

	private void testInit() {
		mToChatUserNo = "test001";
		mToChatUserName = "test001";
		mToChatUserImg = "http://images.example/head/44.png";
		ChatConst.sta_userNo = "test_me";
		XmlUtils.saveToXml(getApplicationContext(), "my_head_no", ChatConst.sta_userNo);
		XmlUtils.saveToXml(getApplicationContext(), "my_head_img", mToChatUserImg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(this, "yst_activity_chat"));


		// Partner id, display name and avatar image come from the extras "uid", "uname" and
		// "uimg".
		mToChatUserNo = getIntent().getStringExtra("uid");
		mToChatUserName = getIntent().getStringExtra("uname");
		mToChatUserImg = getIntent().getStringExtra("uimg");
		list_type = getIntent().getStringExtra(CONST_LIST_TYPE);

		
		
		debug("本次聊天对象信息:");
		debug(mToChatUserNo);
		debug(mToChatUserName);
		debug(mToChatUserImg);
		debug("" + list_type);

		// When the shared user number is empty, it is restored from the value saved under
		// "my_head_no".
		if (isEmpty(ChatConst.sta_userNo)) {
			ChatConst.sta_userNo = XmlUtils.getFromXml(this, "my_head_no", "");
		}

		// fall back to the sender id passed by the notification
		if (mToChatUserNo == null || mToChatUserNo.length() == 0) {
			mToChatUserNo = getIntent().getStringExtra(CONST_sendUserId);

			if (mToChatUserNo != null && mToChatUserNo.length() != 0) {
				mToChatUserNo = getIntent().getStringExtra(CONST_sendUserId);
			} else {
				// The activity still opens with an empty partner id; sendMsg and reSendMsg then
				// stop at their missing-target check.
				showMsg("没定义发送用户值:" + CONST_sendUserId);
			}
		}

		setTitle(mToChatUserName);
		// Records which conversation is open; freeUser resets it to null when the activity is
		// destroyed.
		NotiListener.mChatNotiID = mToChatUserNo;

		initLater();
	}

	protected void initLater() {
		// Any exception during view setup shows a toast and finishes the activity, since a missing
		// resource would otherwise fail later.
		try {
			initViews();
			initListView();
			// Runs after initListView, because setStatus(0) calls gotoBottom, which dereferences
			// mListView and mChatAdapter.
			setStatus(0);

		} catch (Exception e) {
			Lg.error(e);
			showMsg("资源文件缺失!");
			finish();
		}

		setEditListener(yst_ed_msg);
		regListener();

		NotiListener.clearNotification(ActivityChat.this);;


		// Wires the emoji grid: tagged views reach onClick, which inserts them as "[tag]" text.
		initImageClick(findViewById(getId("include_chat_event1")));
		
		

		if (mListView != null) {
			// Touching the message list closes any open footer panel and the keyboard; returning
			// false lets the list still scroll.
			mListView.getRefreshableView().setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (mStatus > 0) {
								setStatus(0);
							}
							if (isShowKeyBoard()) {
								hideKeyBoard();
							}
							yst_layout_foot_bg_panel.setVisibility(View.GONE);

							return false;
						}
					});
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the partner id, so any send or resend attempted afterwards stops at the
		// empty-target check; the network and message listeners are removed so they no longer
		// reach this instance.
		msgSend = null;
		if (mChatAdapter != null) {
			mChatAdapter.freeeBmp();
		}

		mToChatUserNo = "";
		netchk.unRegListener();
		ChatListenerManager.getInstance().removeMessageListener(msgListener);
		
		freeUser();
	}
	
	/**
	 * Separate from onDestroy so a subclass can release more per-conversation state.
	 */
	protected void freeUser(){
		NotiListener.mChatNotiID = null;
	}

	/**
	 * Only logs the new orientation; Android calls this only for configuration changes the
	 * activity declares it handles.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			debug("横屏模式");

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			debug("竖屏模式");
		}

	}

	// binds click handling to tagged layouts and image views, recursing into untagged layouts
	private void initImageClick(View v) {
		// An ImageView always gets the listener, a tagged LinearLayout gets it as one unit, an
		// untagged LinearLayout is searched child by child, and any other view type is ignored.
		if (v instanceof ImageView) {
			v.setOnClickListener(this);
		} else if (v instanceof LinearLayout) {

			if (v != null && v.getTag() != null) {

				v.setOnClickListener(this);
			} else {
				LinearLayout layout = (LinearLayout) v;
				for (int i = 0; i < layout.getChildCount(); i++) {
					initImageClick(layout.getChildAt(i));
				}

			}
		}
	}

	private void initViews() {

		// Each optional control is looked up and wired only when the layout contains it; the panel
		// fields are assigned even when null, and setStatus checks them.
		if (findViewById(getId("yst_comm_title")) != null)
			((TextView) (findViewById(getId("yst_comm_title"))))
					.setText(getTitle());

		if (findViewById(getId("yst_btn_back")) != null)
			findViewById(getId("yst_btn_back")).setOnClickListener(this);

		if (findViewById(getId("tv_right")) != null)
			findViewById(getId("tv_right")).setOnClickListener(this);

		if (findViewById(getId("yst_btn_setting")) != null)
			findViewById(getId("yst_btn_setting")).setOnClickListener(this);

		if (findViewById(getId("yst_btn_tel")) != null)
			findViewById(getId("yst_btn_tel")).setOnClickListener(this);

		if (findViewById(getId("yst_page_error")) != null)
			findViewById(getId("yst_page_error")).setOnClickListener(this);

		netchk.init();

		yst_layout_send = findViewById(getId("yst_layout_send"));

		yst_layout_foot_bg_panel = findViewById(getId("yst_layout_foot_bg_panel"));

		if (findViewById(getId("yst_btn_sound")) != null)
			findViewById(getId("yst_btn_sound")).setOnClickListener(this);

		yst_btn_send = findViewById(getId("yst_btn_send"));
		if (yst_btn_send != null) {
			yst_btn_send.setOnClickListener(this);
			// Starts hidden with the "more" button shown; TextWatcher_Enum swaps the two as text
			// is typed or cleared.
			yst_btn_send.setVisibility(View.GONE);
		}

		yst_chat_btn_more = findViewById(getId("yst_chat_btn_more"));
		if (yst_chat_btn_more != null) {
			yst_chat_btn_more.setOnClickListener(this);
			yst_chat_btn_more.setVisibility(View.VISIBLE);
		}

		if (findViewById(getId("yst_btn_imgbq")) != null)
			findViewById(getId("yst_btn_imgbq")).setOnClickListener(this);

		if (findViewById(getId("yst_ed_msg")) != null) {
			yst_ed_msg = (EditText) findViewById(getId("yst_ed_msg"));
			yst_ed_msg.setOnClickListener(this);
		}

		yst_layout_imgpho_all = findViewById(getId("yst_layout_imgpho_all"));

		if (findViewById(getId("yst_layout_img")) != null)
			findViewById(getId("yst_layout_img")).setOnClickListener(this);

		if (findViewById(getId("yst_layout_pho")) != null)
			findViewById(getId("yst_layout_pho")).setOnClickListener(this);

		if (findViewById(getId("yst_layout_pos")) != null)
			findViewById(getId("yst_layout_pos")).setOnClickListener(this);

		if (findViewById(getId("yst_layout_sound")) != null)
			findViewById(getId("yst_layout_sound")).setOnClickListener(this);

		yst_layout_audio = findViewById(getId("yst_layout_audio"));

		if (findViewById(getId("yst_btn_more_audio")) != null)
			findViewById(getId("yst_btn_more_audio")).setOnClickListener(this);

		if (findViewById(getId("yst_btn_key_audio")) != null)
			findViewById(getId("yst_btn_key_audio")).setOnClickListener(this);

		// Created only after setContentView, because the constructor binds to a button in the
		// layout.
		soundPlay = new AudioSoundChat(this, getAudioSoundCallback());

		yst_layout_foot_emoj = findViewById(getId("yst_layout_foot_emoj"));
		yst_keyboard_del = findViewById(getId("yst_keyboard_del"));
		if (yst_keyboard_del != null)
			yst_keyboard_del.setOnClickListener(this);

	}

	private void initListView() {
		if (findViewById(getId("yst_listView")) != null) {
			mListView = (ListViewEx) findViewById(getId("yst_listView"));

			// Post-increment loads page 1 now and leaves mPageIndex at 2 for the first
			// pull-to-refresh.
			mList = getData(mToChatUserNo, mPageIndex++);

			ChatAdapter.ICallback_chat callback_ada = new ChatAdapter.ICallback_chat() {
				@Override
				public void exec(ChatAdapter.AdaWrap vAdaWrap, View view, ChatMsgBean info,
						int index) {
					onClickLisItemEvent(view, info, index);
				}
			};
			mChatAdapter = getChatAdapter(mList, callback_ada, mToChatUserImg);

			mListView.getRefreshableView().setAdapter(mChatAdapter);

			mListView.setPullLabel("下拉即可加载更多.");
			mListView.setReleaseLabel("松开即可加载更多.");
			mListView.setRefreshingLabel("加载中,请稍后...");

			// Each pull loads an older page; once a page comes back empty, isEndRefresh stays true
			// and later pulls only close the spinner.
			mListView.setOnRefreshListener(new RefreshBase.OnRefreshListener() {

				@Override
				public void onRefresh() {
					if (isEndRefresh) {
						ActivityChat.this.mListView.onRefreshComplete();
					} else {
						addNewData();
					}
				}

			});

			// Opens the conversation at its newest message.
			gotoBottom();

		} else
			error("yst_listView is not exists");

	}

	/**
	 * The page number is passed straight to the chosen DAO; both the first load and every
	 * pull-to-refresh read through here.
	 */
	protected List<ChatMsgBean> getData(String mToChatUserNo, int position) {
		List<ChatMsgBean> data = null;
		if ("1".equals(list_type)) {
			data = dao_chat.getData(mToChatUserNo, position);
		} else {
			data = dao_group_chat.getData(mToChatUserNo, position);
		}
		return data;
	}

	protected ChatAdapter getChatAdapter(List<ChatMsgBean> list,
			ChatAdapter.ICallback_chat callback_ada, String mToChatUserImg) {
		return new ChatAdapter(this, list, callback_ada, mToChatUserImg);
	}

	/**
	 * Next page to load; incremented in initListView and in the background thread of addNewData.
	 */
	int mPageIndex = 1;
	private boolean isEndRefresh = false;

	// loads the next page of older messages in the background and prepends it
	protected void addNewData() {
		// A Handler created with no looper argument binds to the looper of the calling thread, so
		// handleMessage runs there rather than on the worker thread below.
		Handler vhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// An empty page ends paging for good and changes all three pull labels.
					if (mList_new.size() == 0) {
						isEndRefresh = true;
						ActivityChat.this.mListView.onRefreshComplete();
						ActivityChat.this.mListView.setPullLabel("已经没更多数据了");
						ActivityChat.this.mListView.setReleaseLabel("已经没更多数据了");
						ActivityChat.this.mListView.setRefreshingLabel("已经没更多数据了");
					} else {
						// Older messages go in front of the current rows. Selecting pos - 1 keeps
						// the view near where it was: 20 new rows give selection 19, the last new
						// row, just above the old first row. With only one new row the selection
						// is not moved.
						mList.addAll(0, mList_new);
						mChatAdapter.notifyDataSetChanged();
						int pos = mList_new.size();
						if (pos > 1) {
							mListView.getRefreshableView().setSelection(
									pos - 1);
						}
					}
				} finally {

					// Ends the refresh on both paths; the empty path has already called it once.
					ActivityChat.this.mListView.onRefreshComplete();
				}
			}
		};

		// The DAO read runs off the UI thread; the result is handed over through the shared field
		// mList_new, then the handler is signalled after a one-second pause.
		new Thread() {
			public void run() {
				mList_new = getData(mToChatUserNo, mPageIndex++);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				vhandler.sendEmptyMessage(0);
			};
		}.start();

	}

	/**
	 * Written by the background thread in addNewData and read only in its handler afterwards.
	 */
	List<ChatMsgBean> mList_new;

	/**
	 * Handles clicks inside a message row and tells the two cases apart by the clicked view's id.
	 * The send button sends the row's content again under a new id, so a new row appears. The
	 * status or error icon retries the same row under its existing msgId, so that row's state
	 * changes in place.
	 */
	protected void onClickLisItemEvent(View view, ChatMsgBean info, int index) {
		String msg = info.message;
		if (view.getId() == getId("yst_btn_send")) {
			// The new message id is the current time in milliseconds as a string.
			String newMsgId = "" + System.currentTimeMillis();

			// An unsent image is uploaded again from the local file named after the URL inside the
			// message; after upload the ImagePhotoChat callbacks add and send the row.
			if (IChatProtol.isImgFile(msg) && info.sendOK == 0) {
				String url = IChatProtol.getImgFile(msg);
				String fileName = FileUtils.getLocalFileName(this, url);
				File file = new File(fileName);
				mImgPho.uploadFileToServer(newMsgId, file);
			}
			else if (IChatProtol.isAudioFile(msg) && info.sendOK == 0) {
				String url = IChatProtol.getAudioFile(msg);
				String fileName = FileUtils.getLocalFileName(this, url);
				File file = new File(fileName);
				String times = IChatProtol.getAudioTimes(msg);
				// Defaults to 1 when the message carries no duration or the duration is not a
				// number.
				int playTimes = 1;
				if (!isEmpty(times)) {
					try {
						playTimes = Integer.valueOf(times);
					} catch (Exception e) {
						error(e);
					}
				}
				soundPlay.uploadFileToServer(newMsgId, file, playTimes);
			} else {
				sendMsg(newMsgId, msg, true);
			}
		}
		else if (view.getId() == getId("txt_status")
				|| view.getId() == getId("yst_iv_img_error")) {
			// Rows that are sent or still sending (sendOK 1) ignore taps on the status icon.
			if (info.sendOK != 0)
				return;
			debug("重新发送");

			if (IChatProtol.isImgFile(msg) && info.sendOK == 0) {
				String url = IChatProtol.getImgFile(msg);
				String fileName = FileUtils.getLocalFileName(this, url);
				debug("send fileName:" + fileName);
				File file = new File(fileName);

				reSendImg(info, file);

			}
			else if (IChatProtol.isAudioFile(msg) && info.sendOK == 0) {
				String url = IChatProtol.getAudioFile(msg);
				String fileName = FileUtils.getLocalFileName(this, url);
				debug("send audio:" + fileName);
				String times = IChatProtol.getAudioTimes(msg);
				int playTimes = 1;
				if (!isEmpty(times)) {
					try {
						playTimes = Integer.valueOf(times);
					} catch (Exception e) {
						error(e);
					}

				}

				File file = new File(fileName);
				reSendAudio(info, file, playTimes);

			} else {
				reSendMsg(info);
			}

		}
	}

	/**
	 * Uploads the audio again under the row's own msgId. Progress updates that row, success sends
	 * the text through reSendMsg without adding a row, and failure marks the row failed in memory.
	 */
	private void reSendAudio(final ChatMsgBean info, File file, int playTimes) {
		AudioSoundChat.ICallbackAudio callback = new AudioSoundChat.ICallbackAudio() {
			@Override
			public void onAfterSend(String msgId, String msg,
					File f_imageFile, int playTimes, boolean res) {

				if (res) {
					debug("文件上传成功，开始发送消息...");
					reSendMsg(info);
				} else {
					boolean b = updateFailedMsg(msgId);
					if (b)
						mChatAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onBeforeSend(String msgId, String msg,
					File f_imageFile, int playTimes) {
				updateSendingStatus(msgId);
				mChatAdapter.notifyDataSetChanged();
			}

			@Override
			public void onUploadProcess(String msgId, String imageFile,
					File f_imageFile, int percent) {
				mIsUploadFile = true;
				debug("上传进度:" + percent);
				updateUploadPercent(msgId, percent);
				mChatAdapter.notifyDataSetChanged();

			}
		};
		// A separate uploader bound to this retry callback. Its constructor rebinds the hold-to-talk
		// button to its own recorder, so soundPlay binds it back afterwards.
		AudioSoundChat retryUpload = new AudioSoundChat(ActivityChat.this, callback);
		retryUpload.uploadFileToServer(info.msgId, file, playTimes);
		soundPlay.initConfig();

	}

	/**
	 * Uses a new ImagePhotoUpload for each retry, with the same flow as reSendAudio: the row keeps
	 * its msgId, success calls reSendMsg and failure marks the row failed.
	 */
	private void reSendImg(final ChatMsgBean info, File file) {
		ImagePhotoUpload imgPho = new ImagePhotoUpload(ActivityChat.this,
				new ImagePhotoUpload.ICallbackChat() {

					@Override
					public void onAfterSend(String msgId, String url,
							String imageFile, File f_imageFile, boolean res) {

						if (res) {
							debug("文件上传成功，开始发送消息...");
							reSendMsg(info);
						} else {
							boolean b = updateFailedMsg(msgId);
							if (b)
								mChatAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onBeforeSend(String msgId, String msg,
							String imageFile, File f_imageFile) {
						updateSendingStatus(msgId);
						mChatAdapter.notifyDataSetChanged();
					}

					@Override
					public void onUploadProcess(String msgId,
							String imageFile, File f_imageFile, int percent) {
						debug("上传进度:" + percent);
						updateUploadPercent(msgId, percent);
						mChatAdapter.notifyDataSetChanged();

					}
				});

		imgPho.uploadFileToServer(info.msgId, file);
	}

	/**
	 * Current footer mode as last given to setStatus; onClick reads it to toggle panels, and the
	 * list touch handler reads it to collapse them.
	 */
	private int mStatus;

	// -1: all hidden, 0: text input, 1: image/photo panel, 2: emoji panel, other: audio
	private void setStatus(int iStatus) {
		// If any of the four panels is missing, the method logs and returns without changing
		// mStatus.
		if (yst_layout_send == null || yst_layout_imgpho_all == null
				|| yst_layout_audio == null || yst_layout_foot_emoj == null) {
			error("object is null in setStatus()");
			return;
		}
		mStatus = iStatus;
		if (iStatus == -1) {
			hideKeyBoard();
			yst_layout_send.setVisibility(View.GONE);
			yst_layout_foot_bg_panel.setVisibility(View.GONE);
			yst_layout_imgpho_all.setVisibility(View.GONE);
			yst_layout_audio.setVisibility(View.GONE);
			yst_layout_foot_emoj.setVisibility(View.GONE);
		} else if (iStatus == 0) {
			yst_layout_send.setVisibility(View.VISIBLE);
			yst_layout_imgpho_all.setVisibility(View.GONE);
			yst_layout_audio.setVisibility(View.GONE);
			yst_layout_foot_emoj.setVisibility(View.GONE);
			gotoBottom();
		} else if (iStatus == 1) {
			hideKeyBoard();
			yst_layout_send.setVisibility(View.VISIBLE);
			yst_layout_foot_bg_panel.setVisibility(View.GONE);
			yst_layout_imgpho_all.setVisibility(View.VISIBLE);
			yst_layout_audio.setVisibility(View.GONE);
			yst_layout_foot_emoj.setVisibility(View.GONE);
			gotoBottom();
		} else if (iStatus == 2) {
			hideKeyBoard();
			yst_layout_send.setVisibility(View.VISIBLE);
			yst_layout_foot_bg_panel.setVisibility(View.GONE);
			yst_layout_imgpho_all.setVisibility(View.GONE);
			yst_layout_audio.setVisibility(View.GONE);
			yst_layout_foot_emoj.setVisibility(View.VISIBLE);
			gotoBottom();
		} else {
			hideKeyBoard();
			yst_layout_send.setVisibility(View.GONE);
			yst_layout_foot_bg_panel.setVisibility(View.GONE);
			yst_layout_imgpho_all.setVisibility(View.GONE);
			yst_layout_audio.setVisibility(View.VISIBLE);
			yst_layout_foot_emoj.setVisibility(View.GONE);
			gotoBottom();

		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Sees every key event before onKeyDown. A first back press with the background panel
		// visible hides the panel here and then still continues through normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& yst_layout_foot_bg_panel.getVisibility() == View.VISIBLE) {
			yst_layout_foot_bg_panel.setVisibility(View.GONE);
		}

		return super.dispatchKeyEvent(event);  
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		debug("  keyCode=" + keyCode);
		// Back closes the image panel first, then the emoji panel, then the background panel. Only
		// when none is open does the default handling run, and during an upload it returns false
		// without calling it, so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			debug("  form/back!");

			if (yst_layout_imgpho_all.getVisibility() == View.VISIBLE) {
				yst_layout_imgpho_all.setVisibility(View.GONE);
				yst_layout_foot_bg_panel.setVisibility(View.GONE);
			} else if (yst_layout_foot_emoj.getVisibility() == View.VISIBLE) {
				yst_layout_foot_emoj.setVisibility(View.GONE);
				yst_layout_foot_bg_panel.setVisibility(View.GONE);
			} else if (yst_layout_foot_bg_panel.getVisibility() == View.VISIBLE) {
				yst_layout_foot_bg_panel.setVisibility(View.GONE);

			} else if (!mIsUploadFile) {
				return super.onKeyDown(keyCode, event);
			} else {
				return false;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	/**
	 * Any view with a tag counts as an emoji key. For example, the tag "smile" appends "[smile]";
	 * then the whole text is re-rendered through FaceImageUtils so emoji codes display as images,
	 * and the cursor moves to the end.
	 */
	public void onClick(View v) {
		if (v != null && v.getTag() != null) {
			debug(v.getTag().toString());
			String stxt = "[" + v.getTag().toString() + "]";
			yst_ed_msg.append(stxt);
			yst_ed_msg.setText(FaceImageUtils.getImageFromSDCARD(this,
					yst_ed_msg.getText().toString()));
			int ind = yst_ed_msg.getText().toString().length();
			yst_ed_msg.setSelection(ind);

		} else if (v.getId() == getId("yst_btn_back")) {
			if (isShowKeyBoard()) {
				hideKeyBoard();
			}
			// The back button only closes the screen when no upload is running.
			if (!mIsUploadFile) {
				finish();
			}
		} else if (v.getId() == getId("tv_right")) {
			showUserInfo();
			
		} else if (v.getId() == getId("yst_page_error")) {

		} else if (v.getId() == getId("yst_btn_sound")) {
			setStatus(3);
		} else if (v.getId() == getId("yst_btn_send")) {
			click_send(v);
		} else if (v.getId() == getId("yst_chat_btn_more")) {
			// The more button toggles: if the image panel is already open it returns to typing
			// with the keyboard, otherwise it opens the image panel. The emoji button below works
			// the same way with mode 2.
			if (mStatus == 1) {
				setStatus(0);
				showKeyBoard();
				yst_layout_foot_bg_panel.setVisibility(View.VISIBLE);
			} else {
				setStatus(1);
			}
		} else if (v.getId() == getId("yst_btn_imgbq")) {
			if (mStatus == 2) {
				setStatus(0);
				showKeyBoard();
				yst_layout_foot_bg_panel.setVisibility(View.VISIBLE);
			} else {
				setStatus(2);
			}
		} else if (v.getId() == getId("yst_ed_msg")) {
			// Tapping the input returns to text mode when the keyboard is up or the image or voice
			// panel is open (modes 1 and 3); an open emoji panel stays. The background panel is
			// shown in every case.
			if (isShowKeyBoard()) {
				setStatus(0);
			}
			else if (mStatus > 0 && mStatus != 2) {
				setStatus(0);
			}
			yst_layout_foot_bg_panel.setVisibility(View.VISIBLE);
		} else if (v.getId() == getId("yst_layout_img")) {
			click_sel_img(v);
		} else if (v.getId() == getId("yst_layout_pho")) {
			click_take_pho(v);
		} else if (v.getId() == getId("yst_btn_more_audio")) {
			setStatus(1);
		} else if (v.getId() == getId("yst_btn_key_audio")) {
			setStatus(0);
			yst_layout_foot_bg_panel.setVisibility(View.VISIBLE);
			yst_ed_msg.requestFocus();
			showKeyBoard();
		} else if (v.getId() == getId("yst_keyboard_del")) {
			clearLastInput();
		}

	}

	
	protected void showUserInfo(){
		
	}
	
	/**
	 * Looks up a view id by its resource name through ResUtils; every view lookup and every id
	 * comparison in onClick goes through it.
	 */
	protected int getId(String id) {
		return ResUtils.getId(getApplicationContext(), id);
	}

	protected void clearInput() {
		yst_ed_msg.setText("");
	}

	// deletes the character before the cursor, or the whole emoji if it is one
	protected void clearLastInput() {
		// Empty text does nothing, and a single character is cleared wherever the cursor is.
		// Otherwise, with the cursor at 5, the substring from 3 to 5 is checked: if it is a listed
		// emoji both chars go, otherwise only char 4. A cursor at 1 deletes the first char, and a
		// cursor at 0 deletes nothing.
		if (yst_ed_msg.getText().toString().length() == 0)
			return;
		if (yst_ed_msg.getText().toString().length() == 1) {
			yst_ed_msg.setText("");
		} else {
			int index = yst_ed_msg.getSelectionStart();
			if (index < 2) {
				if (index == 1)
					yst_ed_msg.getText().delete(0, 1);
			} else {
				Editable editable = yst_ed_msg.getText();
				String str = yst_ed_msg.getText().toString().substring(index - 2, index);
				if (isEmoji(str))
					editable.delete(index - 2, index);
				else
					editable.delete(index - 1, index);
			}
		}
	}

	/**
	 * Emoji list loaded once from EmojiParser and then cached.
	 */
	String[] emojis;

	private boolean isEmoji(String str) {
		if (emojis == null) {
			try {
				emojis = EmojiParser.getInstance(this).getEmojis();
			} catch (UnsupportedEncodingException e) {
				// The fallback array stops the parser from being asked again after an encoding
				// failure.
				emojis = new String[] { "" };
			}
		}

		if (emojis != null) {
			for (String item : emojis) {
				if (str.equals(item)) {
					return true;
				}
			}
		}

		return false;
	}

	private void click_sel_img(View v) {
		mImgPho.selectImage();
	}

	private void click_take_pho(View v) {
		mImgPho.takePhoto();
	}

	/**
	 * Only results with RESULT_OK are forwarded; an exception thrown while ImagePhotoChat handles
	 * them produces a toast instead of a crash.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && mImgPho != null) {
			try {
				mImgPho.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				Lg.error(e);
				showMsg("相机出现异常了,需要重新启动你的手机才行!");
			}

		}

	}

	/**
	 * A non-empty message is sent under a new id of the current time in milliseconds, and the
	 * input is cleared right away, before any send result arrives.
	 */
	private void click_send(View view) {
		String msg = yst_ed_msg.getText().toString();

		if (isNotEmpty(msg)) {
			sendMsg("" + System.currentTimeMillis(), msg, true);

			clearInput();
		} else {
			showMsg("请输入发送内容");
		}



	}

	/**
	 * Sends text to the current partner. onBeforeSend adds the row only when addItem is true;
	 * upload callbacks pass false because they already added it. On success the message is stored
	 * as sent and the row's isDoing is cleared. On failure it is stored as failed. Either way a
	 * receipt timer starts.
	 */
	protected void sendMsg(String mMsgId, final String msg,
			final boolean addItem) {
		if (isEmpty(mToChatUserNo)) {
			showMsg("出现异常异常错误,发送对象丢失!");
			return;
		}

		if (msgSend == null) {
			msgSend = new MsgSend(this);
		}

		// The partner id is captured now, because mToChatUserNo is cleared in onDestroy and
		// failure callbacks can arrive later.
		final String toUserNo = mToChatUserNo;
		msgSend.sendMsg(mMsgId, msg, mToChatUserNo,
				new ChatApi.SendMessageListener() {
					public void onSucess(String msgId, final String toUser,
							String res) {
						// The stored row goes to the single-chat or group store according to
						// list_type; the recipient comes from the callback.
						if ("1".equals(list_type)) {
							insertSendMsg(ChatConst.sta_userNo, toUser, msg,
									msgId, true);
						} else {
							insertSendGroupMsg(ChatConst.sta_userNo, toUser,
									msg, msgId, true);
						}
						boolean b = updateBackMsg(msgId);
						if (b)
							mChatAdapter.notifyDataSetChanged();

					}

					public void onFailed(String msgId, String errMsg) {
						error("保存[失败]消息到本地  >>>>" + errMsg + ":" + msgId + ","
								+ msg);

						if ("1".equals(list_type)) {
							// The failure callback carries no recipient, so the chat partner
							// captured when the send began is stored.
							insertSendMsg(ChatConst.sta_userNo, toUserNo,
									msg, msgId, false);
						} else {
							insertSendGroupMsg(ChatConst.sta_userNo, toUserNo,
									msg, msgId, false);
						}
						
						boolean b = updateFailedMsg(msgId);
						if (b)
							mChatAdapter.notifyDataSetChanged();

					}

					public void onBeforeSend(String msgId, String toUser,
							String msgBody) {
						if (addItem) {

							// Audio messages carry their duration. A value such as "12" becomes
							// the row's sound time, while an empty value or "0" gives 0. The row
							// starts as sent with isUploading 1, which shows it as still sending.
							if (IChatProtol.isAudioFile(msg)) {
								String soundTime = IChatProtol
										.getAudioTimes(msg);

								if (soundTime != null
										&& soundTime.length() > 0
										&& !"0".equals(soundTime)) {

									addSendMsg(msgId, toUser, msgBody, 1, 0,
											Integer.valueOf(soundTime), 1);
								} else {
									addSendMsg(msgId, toUser, msgBody, 1, 0,
											0, 1);
								}
							} else {
								addSendMsg(msgId, toUser, msgBody, 1, 0, 0, 1);
							}
						}
					}
				});

		sendAndWaitBack();

	}

	// reconnects to the server if no receipt has arrived after 5 seconds
	private void sendAndWaitBack() {
		// Each send raises the counter and sets the shared flag, which updateBackMsg and
		// updateFailedMsg clear. For example, two unanswered sends one second apart each fire a
		// reconnect at 5 s and 6 s, and the counter ends at 0. A single receipt clears the flag,
		// so every pending timer then skips its reconnect.
		mNeedRefresh = true;
		mRefreshMsgCount++;
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mNeedRefresh && mRefreshMsgCount > 0) {
					reConnetServer();
				}
				mRefreshMsgCount--;
				debug("发送标记 mRefreshMsgCount:" + mRefreshMsgCount);
			}
		}, 5000);
	}

	/**
	 * Chooses by connection state. On a network error, rows still sending for more than one second
	 * are marked failed. While a login is in progress nothing happens. When logged in, it
	 * disconnects and logs in again, then resends rows still marked sending, or marks them failed
	 * if the login fails. In any other state nothing happens.
	 */
	protected void reConnetServer() {
		if (ChatApi.getInstance(this).getListener_Chat().isNetError()) {
			Lg.error("reConnetServer:本地网络错误!");
			try {
				if (updateOverToFailed(1))
					mChatAdapter.notifyDataSetChanged();

			} catch (ParseException e) {
				error(e);
			}

			return;
		} else if (ChatApi.getInstance(this).getListener_Chat().isLoging()) {
			Lg.info("reConnetServer:正在连接中。。。");

			return;
		} else if (ChatApi.getInstance(this).getListener_Chat().hasLogin()) {
			Lg.debug("reConnetServer:disconnect");
			ChatApi.getInstance(this).getListener_Chat().disconnect();

			Lg.debug("reConnetServer:autoLogin。。。。。。");
			ChatApi.getInstance(this).getListener_Chat()
					.autoLogin(new ChatApi.LoginListener() {
						public void onSucess() {
							debug("___________重新发送正在发送的消息_____________");
							reSendFailedMsg();
							mChatAdapter.notifyDataSetChanged();
						}

						public void onFailed(int status, String errMsg) {
							try {

								if (updateOverToFailed(1))
									mChatAdapter.notifyDataSetChanged();
							} catch (ParseException e) {
								error(e);
							}

						}
					});
		}
	}

	/**
	 * Picks rows with isDoing 1, those still waiting, and passes null as the listener, so no
	 * callback from these sends updates the rows.
	 */
	protected void reSendFailedMsg() {
		for (ChatMsgBean bean : mList) {
			if (bean.isDoing == 1) {
				ChatSendMsg.getInstance(this).sendMsg(bean.msgId, bean.recUser,
						bean.message, null);
			}
		}

	}

	// marks messages still sending for longer than waiSec seconds as failed
	protected boolean updateOverToFailed(int waiSec) throws ParseException {
		// The cutoff is now minus waiSec, formatted and then parsed back so it has the same
		// precision as the stored date. With waiSec 1 and now at 12:00:05, the cutoff is 12:00:04,
		// so a row modified at 12:00:00 fails. Dates of 11 chars or fewer are skipped; an
		// unparsable date throws ParseException to the caller.
		boolean res = false;
		for (ChatMsgBean bean : mList) {
			if (bean.isDoing == 1) {
				String sendMsgDate = bean.modifyDate;
				String befroeSec = DateUtils.formatDateTime(DateUtils.addSecond(
						new Date(), -1 * waiSec));

				if (sendMsgDate != null && sendMsgDate.length() > 11
						&& (DateUtils.parseDateTime(sendMsgDate).getTime() < DateUtils
								.parseDateTime(befroeSec).getTime())) {
					bean.sendOK = 0;
					bean.isDoing = 0;
					bean.doPercent = 0;
					res = true;
					error(bean.msgId + "," + bean.message + "消息没收到回执，强制标记失败!");
					updateFailedToDb(bean.msgId);
				}

			}
		}
		return res;
	}

	/**
	 * Writes the failed state to whichever store list_type selects.
	 */
	protected void updateFailedToDb(String msgId) {
		if ("1".equals(list_type)) {
			dao_chat.updateErrorMsg(msgId);
		} else {
			dao_group_chat.updateErrorMsg(msgId);
		}
	}

	/**
	 * Created on first use, on the thread that calls sendAndWaitBack; the five-second receipt
	 * timers run on it.
	 */
	private Handler getHandler() {
		if (mHandler == null)
			mHandler = new Handler();
		return mHandler;
	}

	Handler mHandler;

	protected void insertSendMsg(String sta_userNo, String toUser,
			String msgBody, String msgId, boolean sendOK) {
		dao_chat.insertSendMsg(sta_userNo, toUser, msgBody, msgId, sendOK);
	}

	protected void insertSendGroupMsg(String sta_userNo, String toUser,
			String msgBody, String msgId, boolean sendOK) {
		dao_group_chat.insertSendMsg(sta_userNo, toUser, msgBody, msgId, sendOK);
	}

	/**
	 * Factory used by reSendMsg when no sender exists yet; sendMsg constructs its own directly.
	 */
	protected MsgSend getMsgSend() {
		return new MsgSend(this);
	}

	MsgSend msgSend;

	// toggles between the send button and the "more" button depending on input
	class TextWatcher_Enum implements TextWatcher {
		boolean isInputBusing = false;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

			if (arg0 == null || arg0.length() == 0) {
				if (!isInputBusing) {
					isInputBusing = true;
					clearInput();
					isInputBusing = false;
					yst_btn_send.setVisibility(View.GONE);
					yst_chat_btn_more.setVisibility(View.VISIBLE);
				}

			} else {
				// Decides from the EditText's current text rather than the callback argument; text
				// that isEmpty counts as empty keeps the send button hidden.
				if (yst_ed_msg.getText() != null) {
					String txt = yst_ed_msg.getText().toString();
					if (isEmpty(txt)) {
						yst_btn_send.setVisibility(View.GONE);
						yst_chat_btn_more.setVisibility(View.VISIBLE);
					} else {
						yst_btn_send.setVisibility(View.VISIBLE);
						yst_chat_btn_more.setVisibility(View.GONE);
					}

				}
			}
		}
	}

	private void setEditListener(EditText edt) {
		if (edt != null)
			edt.addTextChangedListener(new TextWatcher_Enum());
	}

	/**
	 * Called during field initialization for NetCheck; both callbacks are empty.
	 */
	private NetCheck.INetCallback getNetCallback() {
		return new NetCheck.INetCallback() {

			@Override
			public void onNetError() {
			}

			@Override
			public void onLoginSucess() {
			}
		};
	}

	private ChatApi.MessageListener msgListener;

	/**
	 * The listener is kept in a field so onDestroy removes the same instance.
	 */
	private void regListener() {

		netchk.regListener();

		ChatApi.getInstance(this).addMessageListener(
				msgListener = new ChatApi.MessageListener() {
					public void onSingleChatMsg(String sendUser, String msgId,
							String msgBody, String msgDate, String fullMsg) {
						// Single-chat messages count only when they come from the current partner
						// and isHideProtocol does not filter them; the in-memory rows are marked
						// read before the new one is added.
						if (sendUser.equals(mToChatUserNo)&&!isHideProtocol(msgBody, sendUser, msgId)) {
							debug(sendUser + " 发来消息:" + msgBody);
							updateAllHasRead();
							addRecMsg(sendUser, msgId, msgBody, msgDate);
						}
					}

					public void onGroupChatMsg(String sendUser,
							String sendGroupID, String msgId, String msgBody,
							String msgDate, String fullMsg) {
						// Group messages are matched by group id, and the row keeps the individual
						// sender; no read marking happens here.
						if (sendGroupID.equals(mToChatUserNo)&&!isHideProtocol(msgBody, sendUser, msgId)) {
							debug(sendGroupID + " 群发来消息:" + msgBody);
							addRecMsg(sendUser, msgId, msgBody, msgDate);

						}
					}

					public void onFailed(String msgId, String fullMsg) {
						debug("错误消息:" + fullMsg);

					}

					@Override
					public void onOtherMsg(String type, String sendUser,
							String msgId, String msgBody, String msgDate,
							String fullMsg) {

						// a "headline" message is the server receipt for a sent message
						if ("headline".equals(type) && msgId != null) {
							// A receipt only clears the sending state of a row that is in memory;
							// receipts for unknown ids are ignored.
							boolean res = updateBackMsg(msgId);
							if (res)
								mChatAdapter.notifyDataSetChanged();
						} else {
							debug(sendUser + " 发来其他类型消息:" + "type=" + type + "," +
									"msgId=" + msgId + "," + msgBody);
						}
					}

				});

	}

	/**
	 * Changes only the in-memory rows; nothing is written to a DAO.
	 */
	protected void updateAllHasRead() {
		
		for (ChatMsgBean bean : mList) {
			if (bean.hasRead==0) {
				bean.hasRead=1;
			}
		}
		
	}
	
	

	/**
	 * Clears isDoing on the first row with this id and leaves sendOK as it is. It returns whether
	 * a row was found, so callers redraw only on a change, and it clears the shared receipt flag.
	 */
	protected boolean updateBackMsg(String msgId) {
		boolean res = false;
		for (ChatMsgBean bean : mList) {
			if (msgId.equals(bean.msgId)) {
				bean.isDoing = 0;
				mNeedRefresh = false;
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * Marks the first row with this id as failed and idle, in memory only; callers that need
	 * persistence write it separately.
	 */
	protected boolean updateFailedMsg(String msgId) {
		boolean res = false;
		for (ChatMsgBean bean : mList) {
			if (msgId.equals(bean.msgId)) {
				bean.sendOK = 0;
				bean.isDoing = 0;
				mNeedRefresh = false;
				res = true;
				break;
			}
		}
		return res;
	}

	boolean mNeedRefresh = false;
	int mRefreshMsgCount = 0;

	final int mMinWaitSecond = 5;

	/**
	 * Returns false here, so every matching message is shown; a subclass can override it to hide
	 * control messages.
	 */
	protected boolean isHideProtocol(String msgBody, String sendUser,
			String msgId) {
		return false;
	}

	/**
	 * If the file named after the URL already exists locally, the message is shown at once.
	 * Otherwise it downloads on a background thread and posts to the handler on success and on
	 * both failure callbacks, so the row appears in every outcome except an exception thrown by
	 * the download.
	 */
	protected void downLoadImgAndSendMsg(final String urlFile, String msg,
			final String sendUser, final String msgId, final String msgBody,
			final String msgDate) {
		String saveToFile = FileUtils.getLocalFileName(this, urlFile);
		if (new File(saveToFile).exists()) {
			addRecMsg(sendUser, msgId, msgBody, msgDate);
			return;
		}

		// Created on the calling thread, so addRecMsg runs on that thread's looper.
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message message) {
				if (message.what == 0) {
					addRecMsg(sendUser, msgId, msgBody, msgDate);
				}
			};
		};

		new Thread() {
			public void run() {
				try {
					FileDownloadUtils.doDownlad_noThread(urlFile, saveToFile,
							new FileDownloadUtils.ICallbackDownload() {

								@Override
								public void dowloading(String msg, int step) {
								}

								@Override
								public void failed_noFindFile(String msg) {
									Lg.error(msg);
									handler.sendMessage(handler
											.obtainMessage(0, msg));
								}

								@Override
								public void failed(String msg) {
									Lg.error(msg);
									handler.sendMessage(handler
											.obtainMessage(0, msg));
								}

								@Override
								public void connecting(String msg) {
								}

								@Override
								public void sucess(String msg) {
									handler.sendMessage(handler
											.obtainMessage(0, msg));
								}
							});

				} catch (Exception e) {
					Lg.error(e);
				}
			};
		}.start();

	}

	/**
	 * Created during field initialization, so these callbacks read mToChatUserNo and list_type
	 * when they run, not when they are built.
	 */
	private ImagePhotoUpload.ICallbackChat getImagePhotoChat() {
		return new ImagePhotoUpload.ICallbackChat() {
			@Override
			public void onAfterSend(String msgId, String msg,
					String imageFile, File f_imageFile, boolean res) {

				// The upload has finished. After a successful upload the message text is sent
				// without a new row, since onBeforeSend already added it, and the row's final
				// state follows the upload result.
				mIsUploadFile = false;
				if (res)
					sendMsg(msgId, msg, false);
				else if ("1".equals(list_type))
					insertSendMsg(ChatConst.sta_userNo, mToChatUserNo, msg, msgId, false);
				else
					insertSendGroupMsg(ChatConst.sta_userNo, mToChatUserNo, msg, msgId, false);
				updateUploadStatus(msgId, res);
				mChatAdapter.notifyDataSetChanged();

			}

			@Override
			public void onBeforeSend(String msgId, String msg,
					String imageFile, File f_imageFile) {
				// The image row appears before the upload starts, with type 1 and marked as
				// sending.
				addSendMsg(msgId, mToChatUserNo, msg, 1, 1, 0, 1);
			}

			@Override
			public void onUploadProcess(String msgId, String imageFile,
					File f_imageFile, int percent) {
				mIsUploadFile = true;
				debug("上传进度:" + percent);
				updateUploadPercent(msgId, percent);
				mChatAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Only a row that is still sending changes. At 100 its sending state ends, and it counts as
	 * sent only if the network is connected at that moment. Any other value, say 40, is stored as
	 * doPercent 40. The search stops at the first row with the id.
	 */
	protected void updateUploadPercent(String msgId, int percent) {
		for (int i = 0; i < mList.size(); i++) {
			ChatMsgBean info = mList.get(i);
			if (info.msgId.equals(msgId)) {
				if (info.isDoing == 1) {
					if (percent == 100) {
						info.isDoing = 0;
						if (NetUtils.getInstance(this).isNetworkConnected()) {
							info.sendOK = 1;
						} else {
							info.sendOK = 0;
						}
						break;
					} else {
						info.doPercent = percent;
					}

				}
				break;
			}
		}
	}

	/**
	 * Final state after an upload: sending ends, and sendOK follows the result.
	 */
	protected void updateUploadStatus(String msgId, boolean sendOk) {
		if (!sendOk) {
			for (int i = 0; i < mList.size(); i++) {
				ChatMsgBean info = mList.get(i);
				if (info.msgId.equals(msgId)) {
					info.isDoing = 0;
					info.sendOK = 0;
					break;
				}
			}
		} else {
			for (int i = 0; i < mList.size(); i++) {
				ChatMsgBean info = mList.get(i);
				if (info.msgId.equals(msgId)) {
					info.isDoing = 0;
					info.sendOK = 1;
					break;
				}
			}

		}

	}

	/**
	 * Same flow as getImagePhotoChat, but rows get type 2 and the recording's playTimes as their
	 * duration.
	 */
	private AudioSoundChat.ICallbackAudio getAudioSoundCallback() {
		return new AudioSoundChat.ICallbackAudio() {
			@Override
			public void onAfterSend(String msgId, String msg,
					File f_imageFile, int playTimes, boolean res) {

				mIsUploadFile = false;
				debug("上传后,发送消息 :" + msg + "," + res);
				if (res)
					sendMsg(msgId, msg, false);
				else if ("1".equals(list_type))
					insertSendMsg(ChatConst.sta_userNo, mToChatUserNo, msg, msgId, false);
				else
					insertSendGroupMsg(ChatConst.sta_userNo, mToChatUserNo, msg, msgId, false);
				updateUploadStatus(msgId, res);
				mChatAdapter.notifyDataSetChanged();
			}

			@Override
			public void onBeforeSend(String msgId, String msg,
					File f_imageFile, int playTimes) {
				debug("上传前显示消息:" + msg);
				// The voice row is added before the upload begins, so progress updates have a row
				// to find.
				addSendMsg(msgId, mToChatUserNo, msg, 1, 2, playTimes, 1);
			}

			@Override
			public void onUploadProcess(String msgId, String imageFile,
					File f_imageFile, int percent) {
				mIsUploadFile = true;
				debug("上传进度:" + percent);
				updateUploadPercent(msgId, percent);
				mChatAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Builds a received row from the message. Images get type 1 and audio gets type 2 with its
	 * parsed duration. A missing date becomes now. The row is added to memory only and the list
	 * scrolls to it.
	 */
	protected void addRecMsg(String sendUser, String msgId, String msgBody,
			String msgDate) {
		int soundTime = 0;
		int imgSoundType = 0;

		if (IChatProtol.isImgFile(msgBody)) {
			imgSoundType = 1;
		} else if (IChatProtol.isAudioFile(msgBody)) {
			imgSoundType = 2;
			String times = IChatProtol.getAudioTimes(msgBody);
			if (!isEmpty(times)) {
				try {
					soundTime = Integer.valueOf(times);
				} catch (NumberFormatException e) {
					error(e);
				}
			}
		}



		if (isEmpty(msgDate)) {
			msgDate = DateUtils.formatDateTime(new Date());
		}

		int diffTime = getDiffTime(sendUser, ChatConst.sta_userNo);
		int last_sumTime = getLastSumTime(sendUser, ChatConst.sta_userNo);
		// The running sum adds the gap to the last row, and the gap and sum come from the DAO. For
		// example, a last sum of 250 plus a gap of 40 gives 290; a gap over 60, or a sum over 300
		// (280 plus 30), resets it to 0.
		int sumTime = last_sumTime + diffTime;
		if (diffTime > 60) {
			sumTime = 0;
		}
		if (sumTime > 300) {
			sumTime = 0;
		}

		// Every received row gets id 99999; compared with addSendMsg, the sixth argument is 2
		// instead of 1, and the row starts sent and not uploading.
		ChatMsgBean bean = new ChatMsgBean(99999, msgId, sendUser,
				ChatConst.sta_userNo, msgBody, 2, 1, diffTime, imgSoundType,
				soundTime, msgDate, 0, sumTime);



		mList.add(bean);

		mChatAdapter.notifyDataSetChanged();

		gotoBottom();
	}

	/**
	 * Uses the same gap and running-sum rule as addRecMsg with the sender and receiver swapped,
	 * and takes a new local id from the static counter.
	 */
	protected void addSendMsg(String id, String toUser, String msgBody,
			int sendOK, int imgSoundType, int soundTime, int isUploading) {

		String msgDate = DateUtils.formatDateTime(new Date());
		int diffTime = getDiffTime(ChatConst.sta_userNo, toUser);
		int last_sumTime = getLastSumTime(ChatConst.sta_userNo, toUser);
		int sumTime = last_sumTime + diffTime;
		if (diffTime > 60) {
			sumTime = 0;
		}
		if (sumTime > 300) {
			sumTime = 0;
		}

		debug("  add new id:" + mNewRec);
		ChatMsgBean bean = new ChatMsgBean(mNewRec++, id,
				ChatConst.sta_userNo, toUser, msgBody, 1, sendOK, diffTime,
				imgSoundType, soundTime, msgDate, isUploading, sumTime);

		mList.add(bean);

		mChatAdapter.notifyDataSetChanged();
		gotoBottom();
	}

	/**
	 * Reads from the single-chat or group store as list_type selects; both time helpers feed
	 * addRecMsg and addSendMsg.
	 */
	protected int getLastSumTime(String sta_userNo, String toUser) {
		int res = 0;
		if ("1".equals(list_type)) {
			res = dao_chat.getLastSumTime(sta_userNo, toUser);
		} else {
			res = dao_group_chat.getLastSumTime(sta_userNo, toUser);
		}

		return res;
	}

	protected int getDiffTime(String sta_userNo, String toUser) {
		int res = 0;
		if ("1".equals(list_type)) {
			res = dao_chat.getDiffTime(sta_userNo, toUser);
		} else {
			res = dao_group_chat.getDiffTime(sta_userNo, toUser);
		}
		return res;
	}

	/**
	 * Created during field initialization on the UI thread; it only carries the delayed transcript
	 * reset.
	 */
	Handler mHandler_gotoBtm = new Handler();

	// scrolls to the last message, then turns transcript scrolling off again
	public void gotoBottom() {

		// Transcript scrolling is switched on only long enough for the jump, then switched off
		// after 600 ms; with an empty adapter the selection is -1.
		mListView.getRefreshableView().setTranscriptMode(
				ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		int pos = mChatAdapter.getCount() - 1;
		mListView.getRefreshableView().setSelection(pos);

		mHandler_gotoBtm.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.getRefreshableView().setTranscriptMode(
						ListView.TRANSCRIPT_MODE_DISABLED);
			}
		}, 600);

	}

	/**
	 * Sets the header title when the layout has one; subclasses can call it after creation.
	 */
	protected void setTopTitle(String title) {
		if (findViewById(getId("yst_comm_title")) != null)
			((TextView) (findViewById(getId("yst_comm_title"))))
					.setText(title);
	}

	/**
	 * Retries an existing row. Unlike sendMsg it adds no row and inserts nothing; success marks
	 * the stored message as sent, failure changes only the in-memory row, and a receipt timer
	 * starts as for a normal send.
	 */
	protected void reSendMsg(final ChatMsgBean info) {
		if (isEmpty(mToChatUserNo)) {
			showMsg("出现异常异常错误,发送对象丢失!");
			return;
		}

		String mMsgId = info.msgId;
		final String msg = info.message;

		if (msgSend == null) {
			msgSend = getMsgSend();
		}

		msgSend.sendMsg(mMsgId, msg, mToChatUserNo,
				new ChatApi.SendMessageListener() {
					public void onSucess(String msgId, final String toUser,
							String res) {
						updateSucessStatus(msgId);
						boolean b = updateBackMsg(msgId);
						if (b)
							mChatAdapter.notifyDataSetChanged();
					}

					public void onFailed(String msgId, String errMsg) {
						error("保存[失败]消息到本地  >>>>" + errMsg + ":" + msgId + ","
								+ msg);


						boolean b = updateFailedMsg(msgId);
						if (b)
							mChatAdapter.notifyDataSetChanged();
					}

					public void onBeforeSend(String msgId, String toUser,
							String msgBody) {
						updateSendingStatus(msgId);
						mChatAdapter.notifyDataSetChanged();
					}
				});

		sendAndWaitBack();
	}

	/**
	 * Persists success in whichever store list_type selects.
	 */
	protected void updateSucessStatus(String msgId) {
		if ("1".equals(list_type)) {
			dao_chat.updateSucessMsg(msgId);
		} else {
			dao_group_chat.updateSucessMsg(msgId);
		}
	}

	/**
	 * Marks the row as sending and, for now, as sent, so its failure icon goes away during the
	 * retry.
	 */
	protected void updateSendingStatus(String msgId) {

		for (ChatMsgBean bean : mList) {
			if (msgId.equals(bean.msgId)) {
				bean.isDoing = 1;
				bean.sendOK = 1;
				break;
			}
		}

	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Logs every touch and passes it on unchanged.
		debug("event>>" + event);

		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			debug("back>>" + event);
		}

		return super.dispatchTouchEvent(event);
	}

	
	
	protected boolean isShowKeyBoard(){
		return KeyBoaardUtils.isShowKeyBoard(this);
	}
	
	protected void hideKeyBoard(){
		KeyBoaardUtils.hideKeyBoard(this);
	}
	
	protected void showKeyBoard(){
		KeyBoaardUtils.showKeyBoard(this);
	}
	
	protected boolean isEmpty(String msg) {
		return StringUtils.isEmpty(msg);
	}

	protected boolean isNotEmpty(String msg) {
		return !isEmpty(msg);

	}

	/**
	 * Loading dialog bound to this activity, created during field initialization.
	 */
	DialogUtils dailog = new DialogUtils(this);

	protected void showDailog(String msg) {
		dailog.showDailogLoading(msg);
	}

	protected void hideDailog() {
		dailog.hideDailogLoading();
	}

	/**
	 * Long toast; used for missing targets, empty input and setup errors.
	 */
	protected void showMsg(String string) {

		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}

	/**
	 * Logging goes through Lg; the error overloads take a message or an exception.
	 */
	protected void debug(String msg) {
		Lg.debug(msg);
	}

	protected void error(String msg) {
		Lg.error(msg);
	}

	protected void error(Exception e) {
		Lg.error(e);
	}

}
