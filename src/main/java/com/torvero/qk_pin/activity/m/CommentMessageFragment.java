/*
 * Shows a paged list of messages in a swipe-to-refresh ListView, requested from the server with
 * type "3" and the saved location. onCreateView inflates the layout, and initView wires the
 * refresh and scroll listeners and then, after 300 ms, creates the adapter and asks for page 1.
 * onResume and pull-to-refresh reset page to 1 and reload. loadData is the one path to the server:
 * its callback parses the JSON "data" array into Message rows, replaces the adapter's rows on page
 * 1 or appends them on later pages, and rolls page back when a later page brings nothing or fails.
 * Tapping a row opens M2_Activity and tapping its comment opens M3_Activity.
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

public class CommentMessageFragment extends Fragment implements AbsListView.OnScrollListener {

	/**
	 * 控件
	 */
	private View view;
	private SwipeRefreshLayout myRefreshListView;
	private ListView lv_container;

	/**
	 * Page number starting at 1, sent with every request. It is raised before a next-page load and
	 * lowered again when that load brings no rows, so it tracks the last page actually shown.
	 */
	private int page = 1;
	/**
	 * Holds only the rows parsed from the latest non-empty response. loadData clears it before
	 * each parse and then hands it to the adapter.
	 */
	private List<Message> mData = new ArrayList<Message>();
	private MessageAdapter mAdapter;
	/**
	 * These stay empty strings when no location preference is saved, and are sent that way.
	 */
	private String lat = "";
	private String lng = "";
	/**
	 * Sent unchanged as the type argument of every message-list request.
	 */
	private String type = "3";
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

	private void initView() {
		serverDao = new ServerDaoImpl(getActivity());
		baseActivity = (BaseActivity) getActivity();
		// The preference is read as "lat,lng". For "30.5,114.3" the split gives lat "30.5" and lng
		// "114.3"; an empty value leaves both empty.
		String location = MainApp.getPref("LOCATION", "");
		if (!location.equals("")) {
			lat = location.split(",")[0];
			lng = location.split(",")[1];
		}
		lv_container = (ListView) view.findViewById(R.id.lv_container);
		myRefreshListView = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_layout);
		myRefreshListView.setColorScheme(android.R.color.holo_orange_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light,
				android.R.color.holo_blue_bright);
		myRefreshListView.setOnRefreshListener(onRefresh);
		lv_container.setOnScrollListener(this);
		// The loadData callback uses mAdapter, so the delayed task creates the adapter before it
		// makes the first request.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setAdapter();
				loadData();
			}
		}, 300);

	}

	@Override
	public void onResume() {

		super.onResume();
		// Clears the shown rows and reloads from page 1.
		// On the first resume mAdapter can still be null, and the catch covers that.
		page = 1;
		try {
			mData.clear();
			mAdapter.notifyDataSetChanged();
			loadData();
		} catch (Exception e) {
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	private Handler handler = new Handler() {
	};
	/**
	 * Pull-to-refresh starts over at page 1. The spinner is stopped in loadData's finish callback.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			page = 1;
			mData.clear();
			loadData();
		}
	};

	private MessageAdapter.OnListener onClickListener = new MessageAdapter.OnListener() {

		@Override
		public void userClick(int position, Message message, ImageView iv) {
		}

		@Override
		public void itemClick(int position, Message message, LinearLayout ll) {

			Intent intent = new Intent(getActivity(), M2_Activity.class);
			intent.putExtra("feed_id", message.getFeed_id());
			intent.putExtra("uid", message.getUid());
			intent.putExtra("distance", message.getDistance());
			startActivity(intent);
		}

		@Override
		public void commentClick(int position, Message message, TextView tv) {

			Intent intent = new Intent(getActivity(), M3_Activity.class);
			intent.putExtra("feed_id", message.getFeed_id());
			startActivity(intent);
		}

	};

	private Handler mHandler = new Handler();

	@SuppressWarnings("unused")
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

	private void setAdapter() {
		mAdapter = new MessageAdapter(getActivity(), onClickListener);
	}

	/**
	 * Requests the current page for the logged-in user's uid. start shows a progress dialog;
	 * finish hides it, stops the refresh spinner and then parses the reply.
	 */
	private void loadData() {
		serverDao.getMessageList(UserInfoData.getCurrentUser().getUid() + "",
				lat, lng, page + "", type,
				new RequestCallBack<String>() {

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
								JSONObject obj = new JSONObject(result.content);
								// Rows are built only when "data" exists, is not blank, is a JSON
								// array and has at least one element. Anything else goes to the
								// empty branch below.
								if (obj.has("data")&&!TextUtils.isEmpty(obj.opt("data").toString())&&obj.optJSONArray("data")!=null&&obj.optJSONArray("data").length()!=0) {
									JSONArray data = obj.optJSONArray("data");
									mData.clear();
									for (int i = 0; i < data.length(); i++) {
										Message inbox = new Message();
										JSONObject obj_inbox = data
												.optJSONObject(i);

										inbox.setFeed_id(obj_inbox
												.optString("feed_id"));
										inbox.setUid(obj_inbox.optString("uid"));
										inbox.setCtime(obj_inbox
												.optString("ctime"));
										inbox.setContent(obj_inbox
												.optString("content"));
										inbox.setAvatar_small(obj_inbox
												.optString("avatar_small"));
										inbox.setUname(obj_inbox
												.optString("uname"));
										inbox.setDistance(obj_inbox
												.optString("distance"));
										inbox.setSex(obj_inbox.optString("sex"));
										inbox.setAge(obj_inbox.optString("age"));

										List<Attach> photos = new ArrayList<Attach>();
										// JSONObject.NULL equals null, so an attach value that is
										// JSON null or an empty string leaves photos empty.
										if (!obj_inbox.opt("attach").equals(
												null)
												&& !obj_inbox.opt("attach")
														.equals("")) {
											JSONArray attach = obj_inbox
													.optJSONArray("attach");
											for (int j = 0; j < attach.length(); j++) {
												Attach attachs = new Attach();

												JSONObject objs_attachs = attach
														.optJSONObject(j);

												attachs.setAttatch_id(objs_attachs
														.optString("attatch_id"));
												attachs.setAttach_name(objs_attachs
														.optString("attach_name"));
												attachs.setAattach_url(objs_attachs
														.optString("attach_url"));
												attachs.setAttach_width(objs_attachs
														.optInt("attach_width"));
												attachs.setAttach_height(objs_attachs
														.optInt("attach_height"));
												attachs.setAttach_small(objs_attachs
														.optString("attach_small"));
												attachs.setAttach_middle(objs_attachs
														.optString("attach_middle"));

												photos.add(attachs);
											}
										}

										inbox.setAttatch(photos);

										mData.add(inbox);
									}
									// Page 1 replaces the adapter's rows; later pages append to
									// them.
									if (page == 1) {
										mAdapter.setData(mData);
									} else {
										mAdapter.addData(mData);
									}
									lv_container.setAdapter(mAdapter);
									mAdapter.notifyDataSetChanged();
									// After the adapter is set again, the list is moved to one row
									// past the first row that was visible when the next page was
									// requested.
									if (page > 1) {
										lv_container
												.setSelection(getFirstVisiblePosition + 1);
									}
								} else {
									// An empty first page clears the list. An empty later page
									// steps page back, so the next bottom scroll asks for the same
									// page again.
									if (page==1) {
										mData.clear();
										mAdapter.setData(new ArrayList<Message>());
									} else {
										page--;
									}
									baseActivity
									.showMessageByRoundToast("没有更多数据");
								}
							} catch (Exception e) {
								// A parse error also rolls back a later page so it can be asked
								// for again; page 1 stays at 1.
								if (page > 1) {
									page--;
								}
							}
						} else {
							baseActivity.showMessageByRoundToast("暂无数据");
							if (page > 1) {
								page--;
							}
						}

					}
				});
	}

	/**
	 * These hold bottom-detection state: the last visible position and the screen y of the last
	 * child seen at the previous idle stop. The third value is the first visible position, saved
	 * so the scroll can be restored after an append.
	 */
	private int getLastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;
	private int getFirstVisiblePosition = 0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Acts only when scrolling stops with the last item visible. The first such stop records
		// the position and the y of the bottom child, then returns. A second stop with both values
		// unchanged advances page and loads. For example, stopping at position 19 of 20 with y
		// 1200 records 19 and 1200; stopping there again with 19 and 1200 requests the next page.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (view.getCount() > 0 && view.getLastVisiblePosition() == (view.getCount() - 1)) {
				View v = view.getChildAt(view.getChildCount() - 1);
				int[] location = new int[2];
				v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
				int y = location[1];
				if (view.getLastVisiblePosition() != getLastVisiblePosition
						&& lastVisiblePositionY != y) {// 第一次拖至底部
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					return;
				} else if (view.getLastVisiblePosition() == getLastVisiblePosition
						&& lastVisiblePositionY == y) {// 第二次拖至底部
					page++;
					getFirstVisiblePosition = view.getFirstVisiblePosition();
					loadData();
				}

			}
			// Reached after a load request or after any stop that records nothing, so the next
			// load needs two fresh stops at the bottom.
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}

	}
}
