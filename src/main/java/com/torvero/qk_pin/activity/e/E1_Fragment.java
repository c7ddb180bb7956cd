/*
 * Shows a paged list of nearby users that the server returns for the saved location, and opens a
 * detail screen for a tapped user. loadData reads the "LOCATION" preference, asks ServerDao for
 * page pageIndex, and on success replaces mUserInfos and installs a new UserInfoAdapter; when the
 * reply is empty or fails it steps pageIndex back. Pull-to-refresh resets pageIndex to 1.
 * Scrolling to the bottom reveals tv_footer, and tapping it moves to the next page and loads
 * again. onScrollStateChanged records the first visible position so that the list can be
 * repositioned once the new page arrives.
 */
package com.torvero.qk_pin.activity.e;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.entity.UserInfo;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class E1_Fragment extends Fragment implements AbsListView.OnScrollListener{
	
	private View view;
	private ListView lv_container;
	/**
	 * Replaced by the list from each successful response, so it holds one response's rows rather
	 * than an accumulation of pages; item clicks index into it.
	 */
	private List<UserInfo> mUserInfos = new ArrayList<UserInfo>();
	private UserInfoAdapter mAdapter;
	private SwipeRefreshLayout myRefreshListView;
	private ServerDao serverDao;
	private BaseActivity baseActivity;
	private TextView tv_footer; 
	/**
	 * One-based page number sent to the server; the footer tap raises it, and an empty or failed
	 * reply lowers it again, though that rollback never takes it below 1.
	 */
	private int pageIndex = 1;
	private int totalPage = 1;
	private String lat = "";
	private String lng = "";
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_e1, null);
		// initView must run before loadData, because loadData uses serverDao, baseActivity and
		// myRefreshListView, which initView assigns.
		initView();
		loadData();
		lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The uid is turned into a string extra "fid"; any exception while building or
				// starting the intent is swallowed, so the tap then does nothing.
				try {
					Intent intent = new Intent(getActivity(), B5_Activity.class);
					intent.putExtra("fid", mUserInfos.get(position).getUid() + "");
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
		return view;
	}
	
	private void initView() {
		tv_footer = (TextView) view.findViewById(R.id.pull_to_refresh_loadmore_text);
		baseActivity = (BaseActivity) getActivity();
		lv_container = (ListView) view.findViewById(R.id.lv_container);
		myRefreshListView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
		serverDao = new ServerDaoImpl(getActivity());
		myRefreshListView.setColorScheme(android.R.color.holo_orange_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light,
				android.R.color.holo_blue_bright);
		myRefreshListView.setOnRefreshListener(onRefresh);
		lv_container.setOnScrollListener(this);
		// The footer acts as a load-more button; the work is posted to mHandler so it runs on a
		// later pass of the main loop, and the footer stays hidden until scrolling reveals it
		// again.
		tv_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Incremented before loadData so the request asks for the next page; for
						// example, from 1 the call sends "2".
						pageIndex++;
						loadData();
						tv_footer.setVisibility(View.GONE);
					}
				});
			}
		});
	}
	private void loadData(){
		// The stored value must be "lat,lng" with a comma, e.g. "31.2,121.4" gives lat "31.2" and
		// lng "121.4"; an empty value skips the request and only shows a toast.
		String location = MainApp.getPref("LOCATION", "");
		if(!location.equals("")){
			lat = location.split(",")[0];
			lng = location.split(",")[1];
			serverDao.getFriendsList(lat, lng, pageIndex + "", new RequestCallBack<List<UserInfo>>() {
				@Override
				public void start() {
					// The progress dialog opened here is dismissed in finish whatever the outcome.
					baseActivity.showDialogByProgressDialog("");
				}
				@Override
				public void finish(NetResponse<List<UserInfo>> result) {
					baseActivity.cancelByProgressDialog();
					// Stops the swipe spinner for both refresh and footer loads.
					myRefreshListView.setRefreshing(false);
					if (result.netMsg.success) {
						if (result.content != null) {
							mUserInfos = result.content;
							mAdapter = new UserInfoAdapter(mUserInfos);
							lv_container.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
							// getFirstVisiblePosition is the first row recorded when the user last
							// stopped at the bottom; for example, 7 selects row 8.
							lv_container.setSelection(getFirstVisiblePosition + 1);
						} else {
							baseActivity.showMessageByRoundToast("暂无数据");
							// Rolling back keeps pageIndex on the last page that loaded; for
							// example, a footer tap moves 3 to 4, and an empty reply returns it to
							// 3.
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} else {
						baseActivity.showMessageByRoundToast("请求失败");
						if (pageIndex > 1) {
							pageIndex--;
						}
					}
				}
			});
		}else{
			baseActivity.showMessageByRoundToast("网络不稳定,请稍后重试");
		}
	}

	/**
	 * A pull restarts paging from the first page.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			pageIndex = 1;
			loadData();
		}
	};
	
	/**
	 * Requests nothing; it only posts a message through mHandler to appear 1000 ms later.
	 */
	private RefreshLayout.OnLoadListener onLoad = new RefreshLayout.OnLoadListener() {
		@Override
		public void onLoad() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					baseActivity.showMessageByRoundToast("没有更多数据");
				}
			}, 1000);
		}
	};
	
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates the
	 * fragment.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing mUserInfos empties the list that the last adapter shares; the new empty adapter
		// only replaces the field and is not given to the ListView.
		mAdapter = new UserInfoAdapter(new ArrayList<UserInfo>());
		mUserInfos.clear();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter = new UserInfoAdapter(new ArrayList<UserInfo>());
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row is on screen; for example, first 10 plus 5 visible equals 15 in
		// total.
		if(firstVisibleItem + visibleItemCount == totalItemCount){
			System.out.println("=======");
		}
	}
	
	private int getLastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;
	private int getFirstVisiblePosition = 0;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// 当滚动到最后一行的时候，计算最后可视的位置  
			if (view.getCount() > 0 && view.getLastVisiblePosition() == (view.getCount() - 1)) {
				// The bottom child's on-screen y is compared with the recorded one to tell a new
				// resting place from a repeat.
				View lastVisiblePositionView = view.getChildAt(view.getChildCount() - 1);
				int[] location = new int[2]; 
				lastVisiblePositionView.getLocationOnScreen(location);
				int y = location[1];
				// 判断lastPosition 是否在此item内  
				if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y) {
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					tv_footer.setVisibility(View.VISIBLE);
					getFirstVisiblePosition = view.getFirstVisiblePosition();
				}  else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == y) {
					getFirstVisiblePosition = view.getFirstVisiblePosition();
				}  
			} else {
				tv_footer.setVisibility(View.GONE);
			}
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}
	}
	
	/**
	 * Holds the list it is given by reference, which after a load is mUserInfos itself.
	 */
	class UserInfoAdapter extends BaseAdapter{
		private List<UserInfo> mUserInfos;
		private LayoutInflater inflater;

		public UserInfoAdapter(List<UserInfo> mUserInfos) {
			this.mUserInfos = mUserInfos;
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return mUserInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mUserInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Replaces the contents in place; a null argument leaves them unchanged but still
		 * notifies.
		 */
		public void setData(List<UserInfo> mUserInfos) {
			if(mUserInfos != null){
				this.mUserInfos.clear();
				this.mUserInfos.addAll(mUserInfos);
			}
			notifyDataSetChanged();
		}

		public void addData(List<UserInfo> mUserInfos) {
			if(mUserInfos != null){
				this.mUserInfos.addAll(mUserInfos);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView,  ViewGroup parent) {
			// Recycled rows are safe to reuse because every view below is rewritten on each
			// branch, so no stale data from an earlier row remains.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.layout_b1_item, null);
			}
			ImageView iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			TextView tv_gender = (TextView) convertView.findViewById(R.id.tv_gender);
			TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_level = (TextView) convertView.findViewById(R.id.tv_level);
			TextView tv_v = (TextView) convertView.findViewById(R.id.tv_v);
			ImageView iv_position = (ImageView) convertView.findViewById(R.id.iv_position);
			ImageView iv_brand_logo = (ImageView) convertView.findViewById(R.id.iv_brand_logo);
			UserInfo user = mUserInfos.get(position);
			ImageLoader.getInstance().displayImage(user.getApi_icon(), iv_header, ImageLoaderConfig.options);
			tv_text.setText(user.getIntro());
			// "1" is male and "2" is female. Any other value clears the badge.
			if("1".equals(user.getSex())){
				tv_gender.setBackgroundResource(R.drawable.gender_male);
				Drawable drable = getResources().getDrawable(R.drawable.boy);
				drable.setBounds(0, 0, drable.getMinimumWidth(), drable.getMinimumHeight());
				tv_gender.setCompoundDrawables(drable, null, null, null);
				tv_gender.setText(user.getAge());
			}else if("2".equals(user.getSex())){
				tv_gender.setBackgroundResource(R.drawable.gender_female);
				Drawable drable = getResources().getDrawable(R.drawable.girl);
				drable.setBounds(0, 0, drable.getMinimumWidth(), drable.getMinimumHeight());
				tv_gender.setCompoundDrawables(drable, null, null, null);
				tv_gender.setText(user.getAge());
			}else{
				tv_gender.setBackgroundResource(0);
				tv_gender.setCompoundDrawables(null, null, null, null);
				tv_gender.setText("");
			}
			// The industry icon is shown only for a non-empty URL.
			if(user.getIndustry_icon() != null && !"".equals(user.getIndustry_icon())){
				iv_position.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(user.getIndustry_icon(), iv_position, ImageLoaderConfig.normal);
			}else{
				iv_position.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(user.getBrand_logo(), iv_brand_logo, ImageLoaderConfig.normal);
			tv_level.setText(user.getRank());
			// The badge appears only when is_authentic is "2"; is_vip "1" picks the VIP drawable.
			if ("2".equals(user.getIs_authentic())) {
				tv_v.setVisibility(View.VISIBLE);
				if ("1".equals(user.getIs_vip())) {
					tv_v.setBackgroundDrawable(getResources().getDrawable(R.drawable.v_vip));
				} else {
					tv_v.setBackgroundDrawable(getResources().getDrawable(R.drawable.v));
				}
			} else {
				tv_v.setVisibility(View.GONE);
			}
			if(user.getDistance() != null && !"".equals(user.getDistance())){
				// The distance must parse as a number of metres: "850" shows "850.0m" and "2500"
				// becomes 2.5, shown as "2.5km".
				double distancedouble = Double.parseDouble(user.getDistance());
				if(distancedouble < 1000){
					String distance = String.valueOf(distancedouble);
					tv_distance.setText(distance + "m");
				}else{
					distancedouble = distancedouble/1000;
					String distance = String.valueOf(distancedouble);
					tv_distance.setText(distance + "km");
				}
			}else{
				tv_distance.setText("");
			}
			tv_time.setText(user.getCtime());
			tv_name.setText(user.getUname());
			return convertView;
		}
		
	}
}
