/*
 * Shows the chat conversation list. Data flows from two DAOs: loadData loads list rows and then
 * counts. refreshUserListData then reads the rows on a worker thread and posts a fresh ListAdapter
 * to the main thread. Pull-to-refresh, the NotiRefreshViewTools listener and onResume all end in
 * that refresh, and onResume relies on the DAOs that loadData creates during onCreate. Row taps
 * open the chat, avatar taps open a user or group page, and a long press deletes one conversation
 * on the server and then locally. A popup menu clears every conversation, and Back must be pressed
 * twice within 2000 ms to finish.
 */
package com.torvero.qk_pin.activity.c;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.entity.ListInfo;
import com.torvero.ichat.dao.Yst_BaseDao.IDaoCallback;
import com.torvero.ichat.utils.ImageDownladUtils;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.XmlUtils;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.activity.chat.ChatDtlActivity;
import com.torvero.qk_pin.activity.chat.dao.ChatListCntDao;
import com.torvero.qk_pin.activity.chat.dao.ChatListMsgDao;
import com.torvero.qk_pin.activity.chat.dao.DelMsgDao;
import com.torvero.qk_pin.activity.chat.tools.NotiRefreshViewTools;
import com.torvero.qk_pin.activity.chat.tools.NotiRefreshViewTools.Listener_MsgList;
import com.torvero.qk_pin.activity.g.G5_Activity;
import com.torvero.qk_pin.emoji.SmileyParser;
import com.torvero.qk_pin.entity.MessageInfo;
import com.torvero.qk_pin.utils.CalculateTime;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天列表
 *
 */
public class C1_Activity extends BaseActivity implements OnScrollListener {

	/**
	 * Caches one row's child views, found once when the row is inflated and kept as the row's tag.
	 */
	public class Holder {
		TextView tv_content;
		TextView tv_name;
		TextView tv_time;
		TextView tv_circle;
		ImageView iv_user_img;
		View layout_msg_bg;
	}
	/**
	 * Reads the list it is given without copying it; the activity swaps in a new list and adapter
	 * instead of changing this one.
	 */
	public class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<MessageInfo> messages2;

		public ListAdapter(List<MessageInfo> messages) {
			messages2 = messages;
			inflater = LayoutInflater.from(C1_Activity.this);
		}

		@Override
		public int getCount() {
			return messages2.size();
		}

		@Override
		public Object getItem(int position) {
			return messages2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse the cached Holder, but every listener is set again on each call so
		 * it captures the current position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			 Holder holder;
			if(convertView==null){
				holder=new Holder();
				convertView = inflater.inflate(R.layout.layout_c1_item, null);
				holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_circle=(TextView) convertView.findViewById(R.id.tv_circle);
				holder.iv_user_img=(ImageView) convertView.findViewById(R.id.iv_header);
				holder.layout_msg_bg=convertView.findViewById(R.id.layout_msg_bg);
				convertView.setTag(holder);
				convertView.setFocusable(true);
				convertView.setFocusableInTouchMode(true);
			}else{
				holder=(Holder) convertView.getTag();
			}
		
			// An empty avatar clears the ImageView, so a recycled row does not keep the
			// image it showed before.
			if (!TextUtils.isEmpty(messages2.get(position).getAvatar_small())) {
				ImageLoader.getInstance().displayImage(
						messages2.get(position).getAvatar_small(),
						 holder.iv_user_img,
						ImageLoaderConfig.options);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_user_img);
				holder.iv_user_img.setImageDrawable(null);
			}
			holder.tv_name.setText(messages2.get(position).getUname());
			// If getStandardDate throws, the time text is cleared.
			try {
				String ctime = CalculateTime.getStandardDate(messages2.get(
						position).getCtime());
				holder.tv_time.setText(ctime);

			} catch (Exception e) {
				holder.tv_time.setText("");
			}

			String msg = messages2.get(position).getContent();
			// Audio is tested before image; content starting with {"audio or {"image shows a fixed
			// label, and anything else, null included, goes through the smiley parser.
			if (isAudio(msg)) {
				holder.tv_content.setText("语音");
			} else if (isImg(msg)) {
				holder.tv_content.setText("图片");
			} else
				holder.tv_content
						.setText((SmileyParser.getInstance(getApplicationContext()))
								.addSmileySpans(msg,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE));

		

			 holder.iv_user_img.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					// A list_type of 1 opens the user page with from_uid as fid, 2 opens the group
					// page with from_uid as group_id, and any other value does nothing.
					if (messages2.get(position).getList_type() == 1) {
						intent.setClass(C1_Activity.this, B5_Activity.class);
						intent.putExtra("fid",messages2.get(position).getFrom_uid()+"");
						intent.putExtra("uname", messages2.get(position).getUname());
						intent.putExtra("uimg", messages2.get(position).getAvatar_small()); // 头像
						startActivity(intent);
					} else if (messages2.get(position).getList_type() == 2) {
						intent.setClass(C1_Activity.this, G5_Activity.class);
						System.out.println("=========="+messages2.get(position).getFrom_uid());
						intent.putExtra("group_id",messages2.get(position).getFrom_uid()+"");
						startActivity(intent);
					}
				}
			});
			// A message_id above zero is shown as the badge text; zero or a negative value hides
			// the badge, which also clears a badge left on a recycled row.
			if (messages2.get(position).getMessage_id()>0) {
				holder.tv_circle.setText(messages2.get(position).getMessage_id()+"");
				holder.tv_circle.setVisibility(View.VISIBLE);

			} else {
				holder.tv_circle.setVisibility(View.GONE);
			}
			 holder.layout_msg_bg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					Intent intent = new Intent(C1_Activity.this,
							ChatDtlActivity.class);
					intent.putExtra("uid",messages2.get(position).getFrom_uid()+"");
					intent.putExtra("uname", messages2.get(position).getUname());
					intent.putExtra("uimg", messages2.get(position).getAvatar_small()); // 头像
					intent.putExtra("list_type",messages2.get(position).getList_type()+"");
					startActivity(intent);
				}
			});
			holder.layout_msg_bg.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					String uid = messages2.get(position).getFrom_uid()+"";
					Log.e("long click", uid);
					showPopMenu(messages2.get(position));
					// Returning false leaves the long press unconsumed for the view.
					return false;
				}
			});
			

			return convertView;
		}

		/**
		 * Returns the stored string for key, with "0" as the default passed to XmlUtils.
		 */
		private String getRedNum(String key) {
			return XmlUtils.getFromXml(getApplicationContext(), key, "0");
		}

		/**
		 * Null content returns false, as it does in isAudio.
		 */
		public boolean isImg(String msg) {
			if (msg != null && msg.startsWith("{\"image"))
				return true;
			else
				return false;

		}

		public boolean isAudio(String msg) {
			if (msg != null && msg.startsWith("{\"audio"))
				return true;
			else
				return false;

		}

	}

	private ListView lv_container;
	/**
	 * Paging state, rebuilt by initData, whose loading time is stamped by doLastUpdateDate.
	 */
	private ListInfo diggListInfo;
	private ViewGroup vg_loading_footer;
	private TextView tv_more_title;
	private ListAdapter mAdapter;
	/**
	 * Always replaced as a whole, never changed in place, by initObj, clearList and
	 * refreshUserListData.
	 */
	private List<MessageInfo> messages = new ArrayList<MessageInfo>();
	private SwipeRefreshLayout myRefreshListView;

	private C1_PopupWindow c1_PopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isExit is static, so it is reset here to keep a pending Back press from an earlier
		// instance from finishing this one.
		isExit = false;
		setContentView(R.layout.activity_c1);
		lv_container = (ListView) this.findViewById(R.id.lv_container);
		myRefreshListView = (SwipeRefreshLayout) this
				.findViewById(R.id.swipe_layout);
		lv_container.setOnScrollListener(this);
		// initData runs loadData, which creates dao_msgcnt; onResume calls dao_msgcnt right after
		// onCreate, so this call must stay in onCreate.
		initView();
		initObj();
		initTopTitleBar();
		initData();
		regRec();
	}

	private void initTopTitleBar() {
		ViewGroup il_topbar = (ViewGroup) this.findViewById(R.id.il_topbar);
		il_topbar.findViewById(R.id.btn_left).setVisibility(View.GONE);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("消息");
		ImageView iv_right = (ImageView) il_topbar.findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.b5_more_btn);
		iv_right.setOnClickListener(listener);
	}

	/** 监听下拉事件 */
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Reloads without rebuilding diggListInfo, unlike initData.
			loadData();
		} 
	};

	/** 监听底部事件 */
	private RefreshLayout.OnLoadListener onLoad = new RefreshLayout.OnLoadListener() {

		@Override
		public void onLoad() {
			// When called, it only shows the no-more-data toast after 1500 ms and loads nothing.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showMessageByRoundToast("没有更多数据");
				}
			}, 1500);
		}
	};

	private void initView() {
		vg_loading_footer = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.include_loading_footer, null);
		tv_more_title = (TextView) vg_loading_footer
				.findViewById(R.id.tv_more_title);

		myRefreshListView.setColorScheme(android.R.color.holo_orange_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light,
				android.R.color.holo_blue_bright);
		myRefreshListView.setOnRefreshListener(onRefresh);

		c1_PopupWindow = new C1_PopupWindow(this, listener);
		// mMenuView is a static field that the constructor one line above has just filled, so this
		// listener goes on the current popup's view.
		C1_PopupWindow.mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release above the top edge of pop_layout closes the popup: with that top at
				// 800 px, a release at y 300 dismisses it and one at 900 does not. Every touch is
				// consumed.
				int height = C1_PopupWindow.mMenuView
						.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						c1_PopupWindow.dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Shared by the title-bar icon and both popup buttons, which are told apart by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_right:
				c1_PopupWindow.showAtLocation((View) findViewById(R.id.ll_top),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.btn_dismiss:
				c1_PopupWindow.dismiss();
				break;
			case R.id.btn_clear:
				// Clears only a non-empty list, and the popup closes in both cases.
				if (messages.size() > 0) {

					clearList();
				} else {
					showMessageByRoundToast("列表中暂无消息");
				}
				c1_PopupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private Handler mHandler = new Handler();

	/**
	 * On failure only the progress dialog closes and the list stays as it was.
	 */
	private void clearList() {
		
		// finish removes the local rows only when the server reports success.
		serverDao.doClearMessage(new RequestCallBack<String>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if (result.netMsg.success) {
					showMessageByRoundToast(result.desc);
					// The old list is kept because messages is reassigned next, and
					// deleteAllMsgList still needs its rows to remove them locally.
					List<MessageInfo> cleared = messages;
					messages = new ArrayList<MessageInfo>();
					mAdapter = new ListAdapter(messages);
					lv_container.setAdapter(mAdapter);
					deleteAllMsgList(cleared);
				} 
			
			}
		});
	}

	private void initObj() {
		diggListInfo = new ListInfo();
		diggListInfo.setState(0);
		messages = new ArrayList<MessageInfo>();
	}

	/**
	 * Each notification runs initData, which rebuilds the paging state and reloads everything.
	 */
	private void regRec() {
		NotiRefreshViewTools.getInstance().setListener_MsgList(
				new Listener_MsgList() {

					@Override
					public void onRefresh() {
						initData();
					}
				});
	}

	/**
	 * getData runs off the main thread; the adapter is set through mHandler, whose field
	 * initializer runs on the main thread, so views are touched only there.
	 */
	private void refreshUserListData() {

		new Thread() {
			public void run() {
			 
				messages = dao_msglist.getData();
				
				mHandler.post(new Runnable() {
					public void run() {

						System.out.println("设置：  " + messages.size());
						mAdapter = new ListAdapter(messages);
						lv_container.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}.start();

	}

	ChatListCntDao dao_msgcnt;
	ChatListMsgDao dao_msglist;

	private void loadData() {
		// Stops the pull spinner at once instead of waiting for the load to finish.
		myRefreshListView.setRefreshing(false);
		// The DAOs are created lazily on the first load and reused afterwards.
		if (dao_msglist == null)
			dao_msglist = new ChatListMsgDao(this);
		if (dao_msgcnt == null)
			dao_msgcnt = new ChatListCntDao(this);
		// Counts load only after the rows load successfully, and the list refreshes only if both
		// succeed. doLastUpdateDate runs after the count load whether or not it succeeded, and a
		// failed row load stops the chain.
		dao_msglist.loadData(new IDaoCallback() {
			
			@Override
			public void exec(boolean isSuccess, Object result) {
			 
				if (isSuccess) {
					dao_msgcnt.loadData(new IDaoCallback() {
						
						@Override
						public void exec(boolean isSuccess, Object result) {
							doLastUpdateDate();
							if (isSuccess)
								refreshUserListData();
						}
					});
				}

			}
		});

	}

	private void initData() {
		initData(0);
	}

	private void initData(int state) {
		// Builds a fresh ListInfo from fixed arguments and the given state, then stamps the time
		// and loads.
		diggListInfo = new ListInfo(0, 1, 10, 0, 0, state,
				"item_0", "0", false, 0);
		setLastUpdateDate(System.currentTimeMillis());
		loadData();
	}

	public void setLastUpdateDate(long loadTime) {
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads only the counts, then rebuilds the list from the stored rows.
		dao_msgcnt.loadData(new IDaoCallback() {
			@Override
			public void exec(boolean isSuccess, Object result) {
				if (isSuccess) {
					refreshUserListData();

				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Cancels the timer so no pending Back-press reset runs after destruction.
		tExit.cancel();
		super.onDestroy();
	}

	private void doLastUpdateDate() {
		long loadTime = System.currentTimeMillis();
		// Stored as a string of epoch milliseconds.
		diggListInfo.setLoadingMillisecond(loadTime + "");
		setLastUpdateDate(loadTime);
	}

	protected void showPopMenu(final MessageInfo info) {
		// The confirm label sits on the negative button and starts the deletion; the positive
		// button only closes the dialog, as does a touch outside it.
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("提示信息")
				.setMessage("删除该聊天")
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteMsgList(info);
							}
						})
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();

	}

	private void deleteMsgList(final MessageInfo info) {
		// The server is asked first, and local rows are touched only after it reports success. The
		// progress dialog is shown again for the local load and closes whether or not that load
		// succeeds.
		serverDao.doDelMessage(info.getList_id()+"",info.getList_type()+"", new RequestCallBack<String>() {

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if (result.netMsg.success) {
					Lg.debug("delete:" + info.getUname());
					showDialogByProgressDialog("正在删除聊天信息,请稍等...");
					dao_list.list_id = info.getList_id();
					dao_list.loadData(new IDaoCallback() {
						@Override
						public void exec(boolean isSuccess, Object result) {
							if (isSuccess) {

								// Removes the local rows matched by list id, sender id and list
								// type, then rebuilds the list.
								dao_list.deleteListId(info.getList_id(),info.getFrom_uid(), info.getList_type());
								refreshUserListData();
							}
							cancelByProgressDialog();
						}
					});
				}

			}

			@Override
			public void start() {
				showDialogByProgressDialog("");

			}
		});

	}

	/**
	 * 删除所有聊天信息
	 */
	private void deleteAllMsgList(List<MessageInfo> messages) {
		// The parameter shadows the field and holds the list that was just replaced. Each row is
		// deleted locally, bitmaps are freed and the list is reloaded, and the progress dialog
		// opened by clearList's start is then closed.
		for (int i = 0; i < messages.size(); i++) {
			dao_list.list_id = messages.get(i).getList_id();
			dao_list.deleteListId(messages.get(i).getList_id(),messages.get(i).getFrom_uid(), messages.get(i).getList_type());

		}
		ImageDownladUtils downloader = new ImageDownladUtils(this);
		downloader.freeBmp();
		refreshUserListData();
		cancelByProgressDialog();
	}

	DelMsgDao dao_list = new DelMsgDao(this);

	/**
	 * Static, so the flag is shared by every instance of this activity.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press sets the flag and shows a toast, and a second press before the
		// reset finishes the activity. Presses at 0 ms and 1500 ms finish it, while at 0 ms and
		// 2500 ms the second press only warns again. Every key returns false without calling
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				this.showMessageByRoundToast("再按一次退出程序");
				// A TimerTask can be scheduled only once; scheduling it again throws
				// IllegalStateException, so a new task is scheduled each time. After
				// 2000 ms it clears isExit.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				finish();
			}
			return false;

		}
		return false;
	}

	/**
	 * The last visible position and its on-screen y from the previous idle state, used to spot a
	 * second stop at the bottom.
	 */
	private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;
	private int getFirstVisiblePosition = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// At the bottom with the saved pair at 0,0, an idle with last position 5 and y 1200 saves
		// 5,1200 and returns. The next idle at the same place matches both values, shows the toast
		// and resets the pair to 0,0, so the toast appears on every second stop at the end.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

			if (view.getCount() > 0 && view.getLastVisiblePosition() == (view.getCount() - 1)) {

				// 已滚动到最后一项
				View v = view.getChildAt(view.getChildCount() - 1);
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int y = location[1];
				// 此处的值会不断的变化

				if (view.getLastVisiblePosition() != getLastVisiblePosition
						&& lastVisiblePositionY != y) {
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					return;
				} else if (view.getLastVisiblePosition() == getLastVisiblePosition
						&& lastVisiblePositionY == y) {

					getFirstVisiblePosition = view.getFirstVisiblePosition();
					showMessageByRoundToast("没有更多数据");
				}
			}
			// Any other outcome, including leaving the bottom or only one value matching, clears
			// the saved pair.
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;

		}

	}

}
