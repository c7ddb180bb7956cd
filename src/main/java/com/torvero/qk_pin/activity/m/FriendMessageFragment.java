/*
 * Shows a paged list of messages in a swipe-to-refresh ListView, requested with type "2" and the
 * location saved in preferences. initView wires the listeners, and 500 ms later it creates the
 * adapter and loads page 1. Pull-to-refresh reloads from page 1. loadData's callback turns the
 * JSON "data" array into Message rows, which replace the adapter's rows on page 1 and are appended
 * on later pages. Stopping at the bottom of the list twice in a row raises page and fetches the
 * next one, and page is stepped back when that fetch brings nothing or fails.
 */
package com.torvero.qk_pin.activity.m;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.adapter.MessageAdapter;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.Attach;
import com.torvero.qk_pin.entity.Message;
import com.torvero.qk_pin.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendMessageFragment extends Fragment implements AbsListView.OnScrollListener{

	private View view;
	private SwipeRefreshLayout myRefreshListView;
	private ListView lv_container;
	/**
	 * Page number starting at 1, sent with each request. It is lowered again whenever a later page
	 * yields no rows.
	 */
	private int page = 1;
	/**
	 * Cleared and refilled from each non-empty response before it is passed to the adapter.
	 */
	private List<Message> mData = new ArrayList<Message>();
	private MessageAdapter mAdapter;
	private String lat="";
	private String lng="";
	/**
	 * Passed as the type argument of every getMessageList call.
	 */
	private String type="2";
	private ServerDao serverDao;
	private BaseActivity baseActivity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_m1, null);
		initView();
		return view;
	}
	
	private void initView(){
		serverDao = new ServerDaoImpl(getActivity());
		baseActivity=(BaseActivity) getActivity();
		String location=MainApp.getPref("LOCATION", "");
		// The preference is split on the comma into lat then lng; with no saved value both stay
		// empty strings.
		if (!location.equals("")) {
			lat=location.split(",")[0];
			lng=location.split(",")[1];
		}
		myRefreshListView=(SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
		lv_container=(ListView) view.findViewById(R.id.lv_container);
		myRefreshListView.setColorScheme(android.R.color.holo_orange_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light,
				android.R.color.holo_blue_bright);
		myRefreshListView.setOnRefreshListener(onRefresh);
		lv_container.setOnScrollListener(this);
		// The adapter must exist before loadData's callback uses it, so both run together in this
		// delayed task.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setAdapter();
				loadData();
			}
		}, 500);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	/**
	 * Main-thread handler used for the delayed first load and for onLoad's delayed next-page load.
	 */
	private Handler mHandler = new Handler() {
	};
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			page = 1;
			mData.clear();
			loadData();

		}
	};
	/**
	 * On a load-more event, waits one second, then advances page and loads it.
	 */
	private RefreshLayout.OnLoadListener onLoad = new RefreshLayout.OnLoadListener() {

		@Override
		public void onLoad() {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					page++;
					loadData();

				}
			}, 1000);
		}

	};
	
	private MessageAdapter.OnListener onClickListener = new MessageAdapter.OnListener() {
		
		@Override
		public void userClick(int position, Message message, ImageView iv) {
		}

		@Override
		public void itemClick(int position, Message message, LinearLayout ll) {
			
			Intent intent=new Intent(getActivity(),M2_Activity.class);
			intent.putExtra("feed_id", message.getFeed_id());
			intent.putExtra("uid", message.getUid());
			intent.putExtra("distance", message.getDistance());
			startActivity(intent);
		}
		@Override
		public void commentClick(int position, Message message, TextView tv) {
			Intent intent=new Intent(getActivity(),M3_Activity.class);
			intent.putExtra("feed_id", message.getFeed_id());
			startActivity(intent);
		}

	};
	
	private void setAdapter(){
		mAdapter=new MessageAdapter(getActivity(), onClickListener);
	}
	
	/**
	 * Asks for the current page for the logged-in user's uid. The callback hides the progress
	 * dialog shown in start and stops the refresh spinner before parsing.
	 */
	private void loadData(){
		serverDao.getMessageList(UserInfoData.getCurrentUser().getUid()+"", lat, lng, page+"", type,new RequestCallBack<String>() {

			@Override
			public void start() {
				baseActivity.showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				baseActivity.cancelByProgressDialog();
				myRefreshListView.setRefreshing(false);
				if (result.netMsg.success) {
					try {
						JSONObject obj=new JSONObject(result.content);
						// Parsing goes ahead only when "data" is present, not blank, a JSON array
						// and non-empty.
						if (obj.has("data")&&!TextUtils.isEmpty(obj.opt("data").toString())&&obj.optJSONArray("data")!=null&&obj.optJSONArray("data").length()!=0) {
							JSONArray data=obj.optJSONArray("data");
							mData.clear();
							for (int i = 0; i < data.length(); i++) {
								Message inbox = new Message();
								JSONObject obj_inbox = data.optJSONObject(i);
								
								inbox.setFeed_id(obj_inbox.optString("feed_id"));
								inbox.setUid(obj_inbox.optString("uid"));
								inbox.setCtime(obj_inbox.optString("ctime"));
								inbox.setContent(obj_inbox.optString("content"));
								inbox.setAvatar_small(obj_inbox.optString("avatar_small"));
								inbox.setUname(obj_inbox.optString("uname"));
								inbox.setDistance(obj_inbox.optString("distance"));
								inbox.setSex(obj_inbox.optString("sex"));
								inbox.setAge(obj_inbox.optString("age"));
								
								List<Attach> photos=new ArrayList<Attach>();
								// JSONObject.NULL equals null, so a JSON-null or empty-string
								// attach value leaves the photo list empty.
								if (!obj_inbox.opt("attach").equals(null)&&!obj_inbox.opt("attach").equals("")) {
									JSONArray attach=obj_inbox.optJSONArray("attach");
									for (int j = 0; j < attach.length(); j++) {
										Attach attachs=new Attach();
										
										JSONObject objs_attachs=attach.optJSONObject(j);
										
										attachs.setAttatch_id(objs_attachs.optString("attatch_id"));
										attachs.setAttach_name(objs_attachs.optString("attach_name"));
										attachs.setAattach_url(objs_attachs.optString("attach_url"));
										attachs.setAttach_width(objs_attachs.optInt("attach_width"));
										attachs.setAttach_height(objs_attachs.optInt("attach_height"));
										attachs.setAttach_small(objs_attachs.optString("attach_small"));
										attachs.setAttach_middle(objs_attachs.optString("attach_middle"));
										
										photos.add(attachs);
									}
								}
								
								inbox.setAttatch(photos);
								
								mData.add(inbox);
							}
							// Page 1 replaces the adapter's rows; any later page appends to them.
							if (page == 1) {
								mAdapter.setData(mData);
							} else {
								mAdapter.addData(mData);
							}
							lv_container.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
							// Moves the list to one past the first row that was visible when the
							// next page was requested.
							if (page>1) {
								lv_container.setSelection(getFirstVisiblePosition+1);
							}
						}else {
							// An empty first page shows the toast but leaves the adapter's current
							// rows as they are. An empty later page is rolled back so it can be
							// requested again.
							baseActivity.showMessageByRoundToast("没有更多数据");
							if (page>1) page--;
						}
					} catch (Exception e) {
						// On a parse error, a later page is stepped back; page 1 stays at 1.
						if (page>1) page--;
					}
				}else {
					baseActivity.showMessageByRoundToast("暂无数据");
					if (page>1) page--;
				}
				
			}
		});
	}
	/**
	 * State for spotting a second stop at the bottom, plus the first visible position kept for
	 * restoring the scroll after an append.
	 */
	private int getLastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;
	private int getFirstVisiblePosition = 0;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The first idle stop at the last item records its position and the bottom child's screen
		// y, then returns. A second stop with the same position and y loads the next page. For
		// example, 19 and 1100 are recorded; a second stop at 19 and 1100 raises page from 1 to 2.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (view.getCount() > 0 && view.getLastVisiblePosition() == (view.getCount() - 1)) {
				View v = view.getChildAt(view.getChildCount() - 1);
				int[] location = new int[2];
				v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
				int y = location[1];
				if (view.getLastVisiblePosition() != getLastVisiblePosition
						&& lastVisiblePositionY != y) {
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					return;
				} else if (view.getLastVisiblePosition() == getLastVisiblePosition
						&& lastVisiblePositionY == y) {
					
					page++;
					getFirstVisiblePosition=view.getFirstVisiblePosition();
					loadData();
				}

			}
			// Cleared after a load request or any stop that records nothing, so each further load
			// needs two new bottom stops.
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}
	}
}
