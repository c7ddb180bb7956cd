/*
 * Fragment listing nearby messages fetched page by page from the server and parsed from JSON into
 * Message and Attach objects. A stored "LOCATION" preference of the form "lat,lng" supplies
 * coordinates for each getMessageList request, along with the current user's uid, the page number
 * and a fixed type. The shared page counter is reset to 1 on resume and on pull-to-refresh. It is
 * advanced when an idle scroll stops at the list bottom twice in the same place, and stepped back
 * when a later page returns nothing or fails. Page 1 replaces the adapter's data and later pages
 * are appended. Tapping an item opens M2_Activity, and tapping its comment control opens
 * M3_Activity.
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

public class NearMessageFragment extends Fragment implements
		AbsListView.OnScrollListener {
	private View view;
	private ListView lv_container;
	private MessageAdapter mAdapter;
	private SwipeRefreshLayout myRefreshListView;

	/**
	 * One-based page index, sent as a string.
	 */
	private int page = 1;
	/**
	 * Holds only the most recently parsed page; cleared before each parse and then handed to the
	 * adapter.
	 */
	private List<Message> mData = new ArrayList<Message>();

	private ServerDao serverDao;
	private BaseActivity baseActivity;
	/**
	 * Stay empty unless the location preference is set.
	 */
	private String lat = "";
	private String lng = "";
	/**
	 * Constant sent with every request.
	 */
	private String type = "1";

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

	// 刷新数据
	@Override
	public void onResume() {
		super.onResume();
		// Each return to the fragment clears the list and restarts from page 1.
		page = 1;
		mData.clear();
		mAdapter.notifyDataSetChanged();
		loadData();
	}

	private void initView() {
		serverDao = new ServerDaoImpl(getActivity());
		baseActivity = (BaseActivity) getActivity();
		// Split on the comma: "31.2,121.4" yields lat "31.2" and lng "121.4".
		String location = MainApp.getPref("LOCATION", "");
		if (!location.equals("")) {
			lat = location.split(",")[0];
			lng = location.split(",")[1];
		}
		myRefreshListView = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_layout);
		lv_container = (ListView) view.findViewById(R.id.lv_container);
		myRefreshListView.setColorScheme(android.R.color.holo_orange_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light,
				android.R.color.holo_blue_bright);
		myRefreshListView.setOnRefreshListener(onRefresh);
		lv_container.setOnScrollListener(this);
		setAdapter();
		loadData();
	}

	/**
	 * userClick does nothing; commentClick passes only feed_id, while itemClick also passes uid
	 * and distance.
	 */
	private void setAdapter() {
		mAdapter = new MessageAdapter(getActivity(),
				new MessageAdapter.OnListener() {

					@Override
					public void userClick(int position, Message msg,
							ImageView iv) {
					}

					@Override
					public void commentClick(int position, Message msg, TextView tv) {
						Intent intent = new Intent(getActivity(),
								M3_Activity.class);
						intent.putExtra("feed_id", msg.getFeed_id());
						startActivity(intent);
					}

					@Override
					public void itemClick(int position, Message msg,
							LinearLayout ll) {
						Intent intent = new Intent(getActivity(),
								M2_Activity.class);
						intent.putExtra("feed_id", msg.getFeed_id());
						intent.putExtra("uid", msg.getUid());
						intent.putExtra("distance", msg.getDistance());
						startActivity(intent);
					}
				});
	}

	/**
	 * 获取消息列表
	 */
	private void loadData() {
		// The uid is concatenated with "" to send it as a string.
		serverDao.getMessageList(UserInfoData
				.getCurrentUser().getUid() + "", lat, lng, page + "", type,
				new RequestCallBack<String>() {

					@Override
					public void start() {
						baseActivity.showDialogByProgressDialog("");
					}

					@Override
					public void finish(NetResponse<String> result) {
						// The dialog and refresh spinner are stopped on every response before any
						// parsing.
						baseActivity.cancelByProgressDialog();
						myRefreshListView.setRefreshing(false);
						if (result.netMsg.success) {
							JSONObject obj;
							try {
								obj = new JSONObject(result.content);
								// Treats a missing key, empty text or zero-length array as no
								// data; page 1 clears the list, and a later page is rolled back so
								// the next load asks for it again.
								if ((!obj.has("data"))
										|| TextUtils.isEmpty(obj.opt("data")
												.toString())
										|| obj.optJSONArray("data").length() == 0) {
									if (page == 1) {
										mData.clear();
										mAdapter.setData(new ArrayList<Message>());
									}
									baseActivity.showMessageByRoundToast("没有更多数据");
									if (page > 1) {
										page--;
									}
									return;
								}
								JSONArray data = obj.optJSONArray("data");
								// Cleared so that only this page's messages reach setData or
								// addData.
								mData.clear();
								for (int i = 0; i < data.length(); i++) {
									Message message = new Message();
									JSONObject msg_obj = data.optJSONObject(i);
									message.setFeed_id(msg_obj
											.optString("feed_id"));
									message.setUid(msg_obj.optString("uid"));
									message.setCtime(msg_obj.optString("ctime"));
									message.setContent(msg_obj
											.optString("content"));
									message.setAvatar_small(msg_obj
											.optString("avatar_small"));
									message.setUname(msg_obj.optString("uname"));
									message.setDistance(msg_obj
											.optString("distance"));
									message.setSex(msg_obj.optString("sex"));
									message.setAge(msg_obj.optString("age"));
									List<Attach> photos = new ArrayList<Attach>();
									// Attachments are optional; without an "attach" array the
									// message gets an empty list.
									if (msg_obj.optJSONArray("attach") != null) {
										JSONArray attach_array = msg_obj
												.optJSONArray("attach");
										for (int j = 0; j < attach_array
												.length(); j++) {
											Attach attach = new Attach();
											JSONObject attach_obj = attach_array
													.optJSONObject(j);
											attach.setAttatch_id(attach_obj
													.optString("attatch_id"));
											attach.setAttach_name(attach_obj
													.optString("attach_name"));
											attach.setAattach_url(attach_obj
													.optString("attach_url"));
											attach.setAttach_width(attach_obj
													.optInt("attach_width"));
											attach.setAttach_height(attach_obj
													.optInt("attach_height"));
											attach.setAttach_small(attach_obj
													.optString("attach_small"));
											attach.setAttach_middle(attach_obj
													.optString("attach_middle"));
											photos.add(attach);
										}
									}
									message.setAttatch(photos);
									mData.add(message);
								}
								// Page 1 replaces the adapter content; later pages are appended to
								// it.
								if (page == 1) {
									mAdapter.setData(mData);
								} else {
									mAdapter.addData(mData);
								}
								lv_container.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
								// After appending, selects the row after the first visible one
								// saved at load time: with 12 saved, row 13 is selected.
								if (page > 1) {
									lv_container
											.setSelection(getFirstVisiblePosition + 1);
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (page > 1) {
									page--;
								}
								baseActivity.showMessageByRoundToast("暂无数据");
							}
						} else {
							// Server failure rolls the page back the same way.
							if (page > 1) {
								page--;
							}
							baseActivity.showMessageByRoundToast("暂无数据");
						}
					}
				});
	}

	/*
	 * 下拉刷新
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Pull-to-refresh resets to page 1; the adapter content is replaced when that response
			// arrives.
			page = 1;
			mData.clear();
			loadData();
		}
	};

	private Handler mHandler = new Handler();

	/*
	 * 上拉加载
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

	/**
	 * Last-visible position and on-screen Y of the last child, recorded on the first idle stop at
	 * the bottom.
	 */
	private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;
	private int getFirstVisiblePosition = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/*
	 * 解决上拉列表自动加载两页的问题
	 * 
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
	 * .widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only idle scroll states are considered.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Acts only when the final item is visible.
			if (view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
				View v = view.getChildAt(view.getChildCount() - 1);
				int[] location = new int[2];
				v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
				int y = location[1];
				// The first stop at the bottom records the position and Y and returns without
				// loading. A second stop with both equal, such as 19 at y 1500 twice, loads the
				// next page. Any other idle state resets both values to 0.
				if (view.getLastVisiblePosition() != getLastVisiblePosition
						&& lastVisiblePositionY != y) {// 第一次拖至底部
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					return;
				} else if (view.getLastVisiblePosition() == getLastVisiblePosition
						&& lastVisiblePositionY == y) {// 第二次拖至底部
					page++;
					// Saved so the list can be repositioned once the new page is appended.
					getFirstVisiblePosition = view.getFirstVisiblePosition();
					loadData();

				}
			}
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}
	}
}
