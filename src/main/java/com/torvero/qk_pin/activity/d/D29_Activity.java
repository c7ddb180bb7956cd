/*
 * Shows the reservation orders from serverDao.getMyReserve as a paged list, one page per request.
 * pageIndex is the shared cursor: pull-to-refresh sets it to 1 so that the reply replaces the
 * rows, while stopping twice at the bottom of the list raises it so that the reply is appended. A
 * failed or empty later page steps it back. Each non-empty reply rebuilds the OrderAdapter over
 * mData, and tapping a row opens D28_Activity with that order's id.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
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

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.Order;
import com.torvero.qk_pin.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class D29_Activity extends BaseActivity implements
		 AbsListView.OnScrollListener {
	private SwipeRefreshLayout myRefreshListView;
	private ListView lv_container;
	/**
	 * The page number is 1-based and is sent with each request; page 1 replaces mData and higher
	 * pages are appended.
	 */
	private int pageIndex = 1;
	/**
	 * Holds the rows shown by the list; on page 1 it is reassigned to the reply list, and on later
	 * pages it grows in place.
	 */
	private List<Order> mData = new ArrayList<Order>();
	private OrderAdapter mAdapter;
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_left:
				finish();
				break;

			default:
				break;
			}
		}
	};

	private android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener onRefresh = new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// The page is reset so that the reply replaces the rows instead of appending.
			pageIndex = 1;
			loadData();
		}
	};
	private RefreshLayout.OnLoadListener onLoad = new RefreshLayout.OnLoadListener() {
		@Override
		public void onLoad() {
			pageIndex++;
			loadData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d29);

		lv_container = (ListView) findViewById(R.id.lv_container);

		myRefreshListView = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);

		myRefreshListView.setColorScheme(android.R.color.holo_orange_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light,
				android.R.color.holo_blue_bright);

		myRefreshListView.setOnRefreshListener(onRefresh);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("我的预约");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		((TextView) il_topbar.findViewById(R.id.tv_right))
				.setVisibility(View.GONE);
		
		// Paging is driven by the scroll listener (see onScrollStateChanged), and the first page
		// is requested right away.
		lv_container.setOnScrollListener(this);
		loadData();
		lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(D29_Activity.this,D28_Activity.class);
				// position indexes mData directly, which matches the rows because every adapter is
				// built over mData.
				intent.putExtra("order_id", mData.get(position).getOrder_id());
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Sends the page number as a string and shows a progress dialog while the request runs.
		serverDao.getMyReserve(pageIndex + "",
				new RequestCallBack<List<Order>>() {

					@Override
					public void start() {
						showDialogByProgressDialog("");
					}

					@SuppressWarnings("static-access")
					@Override
					public void finish(NetResponse<List<Order>> result) {
						cancelByProgressDialog();
						// Stops the pull-to-refresh spinner whatever the outcome.
						myRefreshListView.setRefreshing(false);
						if (result.netMsg.success) {
							// An empty page leaves the current rows as they are, steps a later page
							// back and shows a toast.
							if (result.content.size() > 0) {
								if (pageIndex == 1) {
									mData = result.content;
								} else {
									mData.addAll(result.content);
								}
								// A new adapter is set on every non-empty reply, which returns the
								// list to the top, so for later pages setSelection jumps to the
								// row after the one first visible when loading began, e.g. 7 gives
								// row 8.
								mAdapter = new OrderAdapter(mData);
								lv_container.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
								if (pageIndex > 1) {
									lv_container.setSelection(getFirstVisiblePosition + 1);
								}
							} else {
								if (pageIndex > 1) {
									pageIndex--;
								}
								showMessageByRoundToast("暂无数据");
							}
						} else if (pageIndex > 1) {
							pageIndex--;
						}
					}
				});
	}

	/**
	 * Required by OnScrollListener; paging is checked only when scrolling stops.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Holds the list it is given by reference rather than copying it; each row shows the time,
	 * fare, start and end addresses, state and name of one Order.
	 */
	class OrderAdapter extends BaseAdapter {
		private List<Order> mData;
		private LayoutInflater inflater;

		public OrderAdapter(List<Order> lt_data) {
			this.mData = lt_data;
			inflater = LayoutInflater.from(D29_Activity.this);
		}

		@Override
		public int getCount() {

			return this.mData.size();
		}

		@Override
		public Object getItem(int position) {

			return this.mData.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * 设置数据，清除以前的数据
		 * 
		 * @param lt_data
		 */
		public void setData(List<Order> lt_data) {
			// Clears this list and copies lt_data into it; a null list keeps the current rows but
			// still refreshes the view.
			if (lt_data != null) {
				this.mData.clear();
				this.mData.addAll(lt_data);
			}
			notifyDataSetChanged();
		}

		/**
		 * 设置数据，保留以前的数据
		 * 
		 * @param lt_data
		 */
		public void addData(List<Order> lt_data) {

			// A null list appends nothing, but the view is still refreshed.
			if (lt_data != null) {
				this.mData.addAll(lt_data);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given, but looks up every child view again on each
			// call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_d29_item, null);
			}

			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			TextView tv_start = (TextView) convertView.findViewById(R.id.tv_start);
			TextView tv_end = (TextView) convertView.findViewById(R.id.tv_end);
			TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			ImageView v = (ImageView) convertView.findViewById(R.id.iv_header);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			Order o = mData.get(position);
			
			tv_time.setText(o.getPool_time());
			tv_money.setText("￥"+o.getFare());
			tv_start.setText(o.getFrom_addr());
			tv_end.setText(o.getTo_addr());

			// The status code picks the label and colour: 0, and any code other than 1 to 4, shows
			// the cancelled label in black; 1 to 3 show waiting states in orange; 4 shows
			// confirmed in black.
			int state=Integer.parseInt(o.getOrder_status());
			if(state==0){
				tv_state.setText("已取消");
				tv_state.setTextColor(getResources().getColor(R.color.Black));
			}else if (state==1){
				tv_state.setText("等待抢单");
				tv_state.setTextColor(getResources().getColor(R.color.orange));
			}else if (state==2){
				tv_state.setText("等待支付");
				tv_state.setTextColor(getResources().getColor(R.color.orange));
			}else if (state==3){
				tv_state.setText("等待确认");
				tv_state.setTextColor(getResources().getColor(R.color.orange));
			}else if (state==4){
				tv_state.setText("已确认");
				tv_state.setTextColor(getResources().getColor(R.color.Black));
			}else{
				tv_state.setText("已取消");
				tv_state.setTextColor(getResources().getColor(R.color.Black));
			}
			
			tv_name.setText(o.getUname());
			return convertView;
		}
	}

	/**
	 * The last visible position and the on-screen top Y of the last row from the previous idle
	 * stop at the bottom; both are 0 when no stop is pending.
	 */
	private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;

	private int visibleItemCount;

	/**
	 * The first visible row, saved just before a next-page load so that loadData can restore the
	 * scroll position when the rows arrive.
	 */
	private int getFirstVisiblePosition = 0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is checked only when scrolling comes to rest.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 判断滚动到底部
			if (view.getCount() > 0 && view.getLastVisiblePosition() == (view.getCount() - 1)) {
				View lastVisiableChild = view.getChildAt(view.getChildCount() - 1);// 获取屏幕上最后个条目的view信息
				int[] location = new int[2];
				lastVisiableChild.getLocationOnScreen(location);// 获取最后个条目在屏幕上的坐标
				// Despite its name, this is the screen Y of the last row's top edge, not a height.
				int itemHeight = location[1];
				// The first stop at the bottom only records the position and Y, then returns
				// without the reset below; a second stop with the same position and Y loads the
				// next page. E.g. last row 9 at Y 1500 is stored, and the next idle stop that
				// again shows row 9 at 1500 requests pageIndex+1.
				if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != itemHeight) {
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = itemHeight;
					return;
				} else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == itemHeight) {
					pageIndex++;
					getFirstVisiblePosition = view.getFirstVisiblePosition();
					loadData();
				}
			}
			// Reached when the list is not at the bottom, when only one of the two values matches,
			// and after a load; clearing both values makes the two-stop check start over.
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}
	}
}
