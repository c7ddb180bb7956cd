/*
 * Lists commute-route orders for a driver, one page at a time, and lets a certified driver open an
 * order's detail screen. onCreate reads the cached car_status to set the certification banner.
 * initView then wires the views and triggers the first loadData. Each response refreshes
 * car_status and either replaces or appends to mData before the adapter is rebuilt. pageIndex is
 * shared by the swipe-refresh listener, which resets it to 1, and the scroll listener, which
 * advances it after two idle stops at the list bottom; loadData rolls it back when a later page
 * returns nothing.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.Order;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 上班顺路看单
 */
public class D14_Activity extends BaseActivity implements AbsListView.OnScrollListener{
	/**
	 * Rows shown by the list; replaced on page 1, appended to on later pages, and emptied by
	 * pull-to-refresh.
	 */
	private List<Order> mData = new ArrayList<Order>();
	private OrderAdapter mAdapter;
	private ListView lv_container;
	/**
	 * 1-based page requested from the server; raised by the scroll listener, reset by refresh, and
	 * stepped back by loadData when a later page is empty.
	 */
	private int pageIndex = 1;
	/**
	 * "2" marks the driver as certified; any other value, including empty, keeps the banner shown.
	 */
	private String car_status = "";
	private int flag = 0;
	private LinearLayout ll_state;
	private SwipeRefreshLayout myRefreshListView;
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.ll_state://去认证
				intent.setClass(D14_Activity.this, D12_Activity.class);
				startActivity(intent);
				break;
			case R.id.btn_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d14);
		// Seeds the banner from the locally stored user, so it is set on first draw before the
		// server reply arrives.
		car_status = UserInfoData.getCurrentUser().getCar_status();
		Log.e("car_status",">>>.."+car_status);
		initView();
	}

	private void initView(){
		ll_state = (LinearLayout) findViewById(R.id.ll_state);
		if("2".equals(car_status)){//已认证
			ll_state.setVisibility(View.GONE);
		}else{
			ll_state.setVisibility(View.VISIBLE);
		}
		ll_state.setOnClickListener(listener);
		ViewGroup il_topbar = (ViewGroup)findViewById(R.id.il_topbar);
		TextView tv_title = (TextView)il_topbar.findViewById(R.id.tv_title);
		tv_title.setText("上班顺路订单");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		myRefreshListView = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		myRefreshListView.setColorScheme(android.R.color.holo_orange_light, android.R.color.holo_green_light,android.R.color.holo_red_light, android.R.color.holo_blue_bright);
		myRefreshListView.setOnRefreshListener(onRefresh);
		lv_container = (ListView) findViewById(R.id.lv_container);
		lv_container.setOnScrollListener(this);
		loadData();
		lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The banner is visible exactly when car_status is not "2", so its visibility
				// stands in for the certification check here.
				if(ll_state.getVisibility() == View.VISIBLE){
					showMessageByRoundToast("您目前还没有认证,无法抢单哦!");
				}else{
					Intent intent = new Intent(D14_Activity.this, D15_Activity.class);
					// The detail screen reads this extra under the same "order_id" key.
					intent.putExtra("order_id", mData.get(position).getOrder_id());
					startActivity(intent);
				}
				
			}
		});

	}
	
	/**
	 * Fetches page pageIndex and merges it into mData. The callback stops the progress dialog and
	 * the swipe spinner first, so they stop even if parsing throws below.
	 */
	private void loadData(){
		serverDao.getDriverOrderList(pageIndex+"", new RequestCallBack<String>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				try {
					cancelByProgressDialog();
					myRefreshListView.setRefreshing(false);
					if(result.netMsg.success){
						JSONObject obj = new JSONObject(result.content);
						// Server value overrides the cached one read in onCreate.
						car_status = obj.optString("car_status");//标记是否认证了
						if("2".equals(car_status)){//已认证
							ll_state.setVisibility(View.GONE);
						}else{
							ll_state.setVisibility(View.VISIBLE);
						}
						// An empty-string "data" means this page has no rows. Stepping pageIndex
						// back makes the next bottom drag ask for the same page again; for
						// example, page 3 empty gives pageIndex 2, and the next drag requests 3
						// again.
						if(obj.opt("data").equals("")){
							showMessageByRoundToast("没有更多数据");
							if(pageIndex > 1){
								pageIndex--;
							}
						}else{
							String data = (obj.optJSONArray("data")).toString();
							List<Order> temp = new Gson().fromJson(data, new TypeToken<List<Order>>() {
							}.getType());
							// Page 1 replaces the list outright, so a refresh shows no stale rows;
							// later pages append in place.
							if(pageIndex == 1){
								mData = temp;
							}else{
								mData.addAll(temp);
							}
							// A fresh adapter is set on each page, which moves the list back to
							// the top; the setSelection below puts it back one row past where the
							// user was.
							mAdapter = new OrderAdapter(mData);
							lv_container.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
							if(pageIndex > 1){
								// getFirstVisiblePosition was captured by onScrollStateChanged
								// just before this page was requested.
								lv_container.setSelection(getFirstVisiblePosition + 1);
							}
						}
					}else{
						showMessageByRoundToast("暂无数据");
						if(pageIndex > 1){
							pageIndex--;
						}
					}
				} catch (Exception e) {
					// Parse errors are only printed; mData and pageIndex keep whatever state was
					// reached before the throw.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Binds Order rows to layout_d14_item. It holds the list by reference, so clearing the
	 * activity's list in onRefresh empties it too.
	 */
	class OrderAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Order> mData;

		public OrderAdapter(List<Order> mData) {
			super();
			this.mData = mData;
			inflater = LayoutInflater.from(D14_Activity.this);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused, but their child views are looked up again on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_d14_item,
						null);
			}
			ImageView iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_start = (TextView) convertView.findViewById(R.id.tv_start);
			TextView tv_end = (TextView) convertView.findViewById(R.id.tv_end);
			TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			Order entity = mData.get(position);
			ImageLoader.getInstance().displayImage(entity.getApi_icon(), iv_header, ImageLoaderConfig.options);
			tv_name.setText(entity.getUname());
			tv_time.setText(entity.getPool_time());
			tv_start.setText(entity.getFrom_addr());
			tv_end.setText(entity.getTo_addr());
			tv_money.setText("￥"+entity.getFare());
			// Status codes: 0 cancelled, 1 open with no badge, 2 waiting for payment, 3 paid, 4
			// confirmed. The string must be numeric for parseInt.
			int state = Integer.parseInt(entity.getOrder_status());
			switch (state) {
			case 0://已取消
				tv_state.setVisibility(View.VISIBLE);
				tv_state.setBackgroundResource(R.drawable.button_gray);
				tv_state.setText("已取消");
				break;
			case 1:
				tv_state.setVisibility(View.GONE);
				break;
			case 2:
				tv_state.setVisibility(View.VISIBLE);
				// The uid is turned into a string to match p_uid; a match shows the grey badge
				// instead of the stage label.
				if(entity.getP_uid().equals(UserInfoData.getCurrentUser().getUid()+"")){//已被抢
					tv_state.setBackgroundResource(R.drawable.button_gray);
					tv_state.setText("已被抢");
				}else{
					tv_state.setText("等待付款");
					tv_state.setBackgroundResource(R.drawable.d14_state);
				}
				break;
			case 3:
				tv_state.setVisibility(View.VISIBLE);
				if(entity.getP_uid().equals(UserInfoData.getCurrentUser().getUid()+"")){//已被抢
					tv_state.setBackgroundResource(R.drawable.button_gray);
					tv_state.setText("已被抢");
					
				}else{
					tv_state.setText("已支付");
					tv_state.setBackgroundResource(R.drawable.d14_state);
				}
				break;
			case 4:
				tv_state.setVisibility(View.VISIBLE);
				if(entity.getP_uid().equals(UserInfoData.getCurrentUser().getUid()+"")){//已被抢
					tv_state.setBackgroundResource(R.drawable.button_gray);
					tv_state.setText("已被抢");
				}else{
					tv_state.setText("已确认");
					tv_state.setBackgroundResource(R.drawable.d14_state);
				}
				break;
			default:
				break;
			}
			return convertView;
		}
	}
	/**
	 * Pull-to-refresh clears the rows and notifies at once, so the old list vanishes while page 1
	 * reloads.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		public void onRefresh() {
			pageIndex = 1;
			mData.clear();
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			loadData();
		}
	};

	private Handler mHandler = new Handler();
	private RefreshLayout.OnLoadListener onLoad = new RefreshLayout.OnLoadListener() {
		@Override
		public void onLoad() {
			pageIndex++;
			loadData();
		}
	};
	/**
	 * Bottom position and its screen y from the previous idle stop; both 0 means no stop is
	 * pending.
	 */
	private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;
	private int getFirstVisiblePosition = 0;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Paging needs two idle stops at the last row with the same position and y. For example, with
	 * 10 rows the first stop records 9 and y and returns. A second drag that cannot move gives 9
	 * and the same y, so pageIndex goes from 1 to 2 and loadData runs.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState){
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if(view.getCount() > 0 && view.getLastVisiblePosition() == (view.getCount() - 1)){
                        View lastVisibleItemView = view.getChildAt(view.getChildCount() - 1);
                        int[] location = new int[2];
                        lastVisibleItemView.getLocationOnScreen(location);
                        int y = location[1];
                        // First stop at the bottom: remember it and return before the reset below.
                        if(view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y){
                                //第一次拖至底部
                                getLastVisiblePosition = view.getLastVisiblePosition();
                                 lastVisiblePositionY = y;
                                return;
                        } else if(view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == y){
                                //第二次拖至底部
                                pageIndex++;
                                getFirstVisiblePosition = view.getFirstVisiblePosition();
                                loadData();
                        }
                }
                // Any other outcome, including a fired load or a stop away from the bottom, clears
                // the pending stop.
                getLastVisiblePosition = 0;
                lastVisiblePositionY = 0;
                break;
      }
	}
}
