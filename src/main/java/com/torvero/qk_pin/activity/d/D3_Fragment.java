/*
 * Shows a paged list of activities (Act) for one category, optionally filtered by time and type,
 * near the location stored under the "LOCATION" preference. setArguments must supply type and the
 * initial filters before onCreateView, which wires the view, DAO and receiver and makes the first
 * loadData call. Later loads come from three paths sharing the page counter: swipe-to-refresh
 * resets it to 1, settling twice at the list bottom increments it, and a "com.D3.filter" broadcast
 * resets it and rereads the filters. loadData replaces the list for page 1, appends for later
 * pages, and rolls page back when a later page fails or comes back empty.
 */
package com.torvero.qk_pin.activity.d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.Act;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class D3_Fragment extends Fragment implements AbsListView.OnScrollListener{
	private ListView lv_container;
	/**
	 * Category sent to getActList as a string; it never changes after setArguments.
	 */
	private int type;
	/**
	 * One-based page index; it is incremented before a load-more request and decremented in
	 * loadData when that page yields nothing, so it tracks the last page requested.
	 */
	private int page = 1;
	private TextView tv_more_title;
	private String lat = "",lng = "";
	private List<Act> mData = new ArrayList<Act>();
	private ActAdapter mAdapter;
	/**
	 * Posts the one-second delayed load used by onLoad.
	 */
	private android.os.Handler mHandler = new android.os.Handler();
	/**
	 * Active filters; null or empty means unfiltered, which decides both whether an empty result
	 * clears the list and what the filter button reads.
	 */
	private String a_time,a_type;
	private FilterReceiver filterReceiver = new FilterReceiver();
	private SharedPreferences spf;
	private SwipeRefreshLayout myRefreshListView;
	
	@Override
	public void setArguments(Bundle args) {
		// These fields are copied here rather than read later from getArguments, so they are set
		// before onCreateView's first load uses them.
		type = args.getInt("type");
		a_time = args.getString("a_time");
		a_type = args.getString("a_type");
		super.setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_d3, null);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.D3.filter");
		// Registered on every view creation and paired with the unregister in onDestroy.
		getActivity().registerReceiver(filterReceiver, filter);
		lv_container = (ListView)v.findViewById(R.id.lv_container);
		myRefreshListView = (SwipeRefreshLayout)v.findViewById(R.id.swipe_layout);
		
		// The preference holds "lat,lng": for "30.25,120.16", lat becomes "30.25" and lng
		// "120.16"; with nothing stored both stay "" and are sent empty.
		String location = MainApp.getPref("LOCATION", "");
		if (!location.equals("")) {
			lat = location.split(",")[0];
			lng = location.split(",")[1];
		}
		
		myRefreshListView.setColorScheme(android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light,
                android.R.color.holo_blue_bright);
		myRefreshListView.setOnRefreshListener(onRefresh);
		// serverDao and baseActivity must be assigned before loadData, which uses both.
		serverDao = new ServerDaoImpl(getActivity());
		baseActivity = ((BaseActivity)getActivity());
		ViewGroup il = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.include_loading_footer, null);
		tv_more_title = (TextView)il.findViewById(R.id.tv_more_title);
		// The fragment itself handles scroll state to detect the bottom-of-list load.
		lv_container.setOnScrollListener(this);
		loadData();
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(filterReceiver);
		spf = getActivity().getSharedPreferences("filter", getActivity().MODE_PRIVATE);
		spf.edit().putString("a_time", "").putString("a_type", "").commit();
		spf.edit().clear().commit();
	};
	
	/**
	 * 获取数据
	 */
	private void loadData() {
		// Numeric type and page are passed as strings; the filters go through as stored, possibly
		// null.
		serverDao.getActList(lat,lng,type+"", a_time,a_type,page+"",new RequestCallBack<String>() {

			@Override
			public void start() {
				baseActivity.showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				System.out.println(result);
				baseActivity.cancelByProgressDialog();
				// Stops the swipe spinner on every outcome, since a refresh always ends in this
				// callback.
				myRefreshListView.setRefreshing(false);
				if(result.netMsg.success && result.content != null){
					try {
						JSONObject jobj = new JSONObject(result.content);
						jobj.optInt("pages");
						jobj.optInt("total");
						JSONArray jdata = jobj.optJSONArray("data");
						// An empty array means no more items; the list is cleared only when a
						// filter is active, so an unfiltered empty load-more keeps what is already
						// shown.
						if (jdata.length() == 0 || "".equals(jobj.opt("data")) || "[ ]".equals(jobj.opt("data"))) {
							baseActivity.showMessageByRoundToast("暂无数据");
							if ((a_time != null && a_time.length() !=0) || (a_type != null && a_type.length() != 0)) {
								mData.clear();
							}
						}else {
							// Page 1 replaces the list so a refresh or new filter drops old
							// entries; later pages append to it.
							if (page == 1) {
								mData = new Gson().fromJson(jdata.toString(), new TypeToken<List<Act>>() { }.getType());
							} else {
								ArrayList<Act> tmp = new Gson().fromJson(jdata.toString(), new TypeToken<List<Act>>() { }.getType());
								mData.addAll(tmp);
							}
							
							if ((a_time != null && a_time.length() != 0) || (a_type != null && a_type.length() != 0)) {
								// Writes straight to a static view on D3_Index_Activity, showing
								// "已筛选" when either filter is set and "筛选" otherwise.
								D3_Index_Activity.tv_right.setText("已筛选");
							}else {
								D3_Index_Activity.tv_right.setText("筛选");
							}
						}
						
						// A fresh adapter is built each time, which resets the scroll position;
						// that is why the later-page branch below restores it.
						mAdapter = new ActAdapter(mData);
						lv_container.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						if (page > 1) {
							// getFirstVisiblePosition was saved when the bottom was reached; for
							// example, if row 14 was at the top, row 15 is selected after
							// appending.
							lv_container.setSelection(getFirstVisiblePosition+1);
							if (jdata.length() == 0) {
								// Rolls the counter back so the next bottom pull asks for the same
								// page again instead of skipping past it.
								page--;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse failure on a later page undoes the increment just as an empty
						// page does; page 1 is never decremented below 1.
						if (page > 1) {
							page--;
						}
					}
				} else if (page > 1) {
					page--;
				}
			}
		});
	}
	
	class ActAdapter extends BaseAdapter{
		private List<Act> mData;
		private LayoutInflater inflater;
		public ActAdapter(List<Act> mData) {
			this.mData = mData;
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView, so no row state
			// carries over from another position.
			convertView = inflater.inflate(R.layout.layout_d3_item, null);
			final Act act = mData.get(position);
			ImageView iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			TextView tv_act_name = (TextView)convertView.findViewById(R.id.tv_act_name);
			TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			TextView tv_place = (TextView)convertView.findViewById(R.id.tv_place);
			TextView tv_car_cost = (TextView)convertView.findViewById(R.id.tv_car_cost);
			TextView tv_act_cost = (TextView)convertView.findViewById(R.id.tv_act_cost);
			TextView tv_is_free = (TextView)convertView.findViewById(R.id.tv_is_free);
			TextView tv_act_time = (TextView)convertView.findViewById(R.id.tv_act_time);
			TextView tv_join_count = (TextView)convertView.findViewById(R.id.tv_join_count);
			LinearLayout ll_item_layout = (LinearLayout)convertView.findViewById(R.id.ll_item_layout);
			ImageLoader.getInstance().displayImage(act.getA_cover(), iv_icon,ImageLoaderConfig.normal);
			tv_act_name.setText(act.getA_title());
			tv_time.setText(act.getA_starttime()+"~"+act.getA_endtime());
			tv_place.setText(act.getA_addr());
			// "0" or null car fee shows "商家赞助"; a real fee hides the free tag, which the
			// activity-fee check below may show again.
			if ("0".equals(act.getA_carfee()) || act.getA_carfee() == null) {
				tv_car_cost.setText("商家赞助");
			}else {
				tv_car_cost.setText(act.getA_carfee()+"元/人");
				tv_is_free.setVisibility(View.GONE);
			}
			// The free tag ends up visible whenever the activity fee is "0", null or empty; it is
			// hidden only when the car fee is set and the activity fee is paid, and otherwise
			// keeps the layout default.
			if ("0".equals(act.getA_fee()) || act.getA_fee() == null || "".equals(act.getA_fee())) {
				tv_act_cost.setText("商家赞助");
				tv_is_free.setVisibility(View.VISIBLE);
			}else {
				tv_act_cost.setText(act.getA_fee()+"元/人");
			}
			
			
			// Empty or null counts become 0; for example user_num "12" and carowner_num "3" give
			// "12人想参加(3位车主)".
			int all_join_count = "".equals(act.getUser_num()) || act.getUser_num() == null? 0:Integer.parseInt(act.getUser_num());
			// The first two characters of the start time act as a tag: "今天", "明天" or "周末" is
			// shown, and any other prefix hides the tag view.
			String s = act.getA_starttime().substring(0, 2);
			if ("今天".equals(s) || "明天".equals(s) || "周末".equals(s)) {
				tv_act_time.setText(s);
			}else {
				tv_act_time.setVisibility(View.GONE);
			}
			
		
			int car_join_count = "".equals(act.getCarowner_num()) || act.getCarowner_num() == null? 0:Integer.parseInt(act.getCarowner_num());
			tv_join_count.setText(all_join_count + "人想参加" + "("+car_join_count+"位车主" + ")");
			
			ll_item_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the activity id and the fragment's coordinates so the detail screen
					// uses the same location.
					Intent intent = new Intent(getActivity(), D5_Activity.class);
					intent.putExtra("a_id", act.getA_id());
					intent.putExtra("lat", lat);
					intent.putExtra("lng", lng);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
	}

	
	/**
	 * 下拉刷新
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {

			// Resetting to 1 makes loadData replace the list instead of appending.
			page=1;
			loadData();
        }
    };
	
	/**
	 * 上拉刷新
	 */
	private RefreshLayout.OnLoadListener onLoad = new RefreshLayout.OnLoadListener() {

		@Override
		public void onLoad() {
			// Waits one second, then advances the page and loads it.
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
	 * Index and on-screen y of the bottom row from the previous idle event, used to require two
	 * identical bottom settles before loading more.
	 */
	private int getLastVisiblePosition = 0,lastVisiblePositionY=0;
	private BaseActivity baseActivity;
	private ServerDao serverDao;
	/**
	 * First visible row at the moment a load-more was triggered, restored by loadData after the
	 * new adapter is set.
	 */
	private int getFirstVisiblePosition = 0;
	 
	  @Override
	  public void onScroll(AbsListView view, int firstVisibleItem,  
	          int visibleItemCount, int totalItemCount) {  
	         
	  }
	  
	  @Override
	  public void onScrollStateChanged(AbsListView view, int scrollState) {  
		  
	      if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
	    	 
	          // Acts only when the list is non-empty and its last row is on screen; the y position
	          // comes from the last child view, which is that row.
	          if (view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {  
	        	  
	        	  View v = view.getChildAt(view.getChildCount() - 1);  
	              int[] location = new int[2];  
	              v.getLocationOnScreen(location);  
	              int y = location[1];  
	              
	              // The first settle at the bottom records index and y and returns early, skipping
	              // the reset below; for example (9, 1800) is stored and the next settle at (9,
	              // 1800) loads the next page.
	              if (view.getLastVisiblePosition() != getLastVisiblePosition  
	                      && lastVisiblePositionY != y) {// 第一次拖至底部   
	                  getLastVisiblePosition = view.getLastVisiblePosition();  
	                  lastVisiblePositionY = y;  
	                  return;  
	              } else if (view.getLastVisiblePosition() == getLastVisiblePosition  
	                      && lastVisiblePositionY == y) {// 第二次拖至底部   
	                  page++;
	                  loadData();
	              }
	              getFirstVisiblePosition = view.getFirstVisiblePosition();
	          }
	          // Reached on every idle event except the first-settle return, so the recorded bottom
	          // state survives only until the next idle event.
	          getLastVisiblePosition = 0;// 重置   
	          lastVisiblePositionY = 0;// 重置   
	      }  
	  }
	  
	  class FilterReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Restarts from page 1 so the filtered result replaces the list, rereading both
			// filters from MainApp preferences rather than from the intent.
			if (intent.getAction().equals("com.D3.filter")) {
				page = 1;
				a_time = MainApp.getPref("a_time", "");
				a_type = MainApp.getPref("a_type", "");
				Log.e("d3 onResume", a_time+">>>>"+a_type);
				loadData();
			}
		}
		  
	  }
	  
}
