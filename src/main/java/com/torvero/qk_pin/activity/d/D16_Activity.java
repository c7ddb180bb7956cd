/*
 * Shows the user's orders as a paged list loaded through serverDao.getMyOrder. Pull-to-refresh
 * resets to page 1. Reaching the bottom twice at the same spot asks for the next page. loadData
 * shares pageIndex and mData with the refresh and scroll handlers: callers set pageIndex first,
 * and the callback moves it back when a later page comes back empty or fails. Each row shows an
 * order's time, fare, route, status and counterpart. Its buttons open a chat, offer a phone call
 * behind a confirmation dialog, or open the order's details in D15_Activity.
 */
package com.torvero.qk_pin.activity.d;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.chat.ChatDtlActivity;
import com.torvero.qk_pin.entity.Order;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class D16_Activity extends BaseActivity implements AbsListView.OnScrollListener{
	private LinearLayout ll_state;
	private ListView lv_container;
	private SwipeRefreshLayout myRefreshListView;
	private Handler handler = new Handler();
	private OrderAdapter mAdapter;
	private List<Order> mData = new ArrayList<Order>();
	/**
	 * One-based page number, sent to the server as a string; it only grows in onScrollStateChanged
	 * and only resets in onRefresh.
	 */
	private int pageIndex = 1;
	
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// Page 1 makes loadData replace mData instead of appending to it.
			pageIndex = 1;
			loadData();
		}
	};
	private RefreshLayout.OnLoadListener onLoad = new RefreshLayout.OnLoadListener() {
		public void onLoad() {
			// Only shows a toast one second later; no request is made here.
			handler.postDelayed(new Runnable() {
				public void run() {
					showMessageByRoundToast("没有更多数据");
				}
			}, 1000);
		}
	};
	
	/**
	 * A back tap closes the screen, and an ll_state tap opens D12_Activity; other ids do nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			
			case R.id.btn_left:
				finish();
				break;
			case R.id.ll_state:
				intent.setClass(D16_Activity.this, D12_Activity.class);
				startActivity(intent);
				break;
				
			default:
				break;
			}
		}
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d16);
		initView();
	}
	private void initView(){
	    ViewGroup il_topbar = (ViewGroup)findViewById(R.id.il_topbar);
        ((TextView)il_topbar.findViewById(R.id.tv_title)).setText("我的订单");
        il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		lv_container = (ListView) findViewById(R.id.lv_container);
		myRefreshListView = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // The spinner cycles through these four colours while refreshing.
        myRefreshListView.setColorScheme(android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light,
                android.R.color.holo_blue_bright);
		myRefreshListView.setOnRefreshListener(onRefresh);
		// Registering the activity as scroll listener is what lets onScrollStateChanged trigger
		// paging.
		lv_container.setOnScrollListener(this);;
		loadData();
	}
	private void loadData() {
	    serverDao.getMyOrder(""+pageIndex, new RequestCallBack<List<Order>>() {
            
            @Override
            public void start() {
                showDialogByProgressDialog("");
            }
            @Override
            public void finish(NetResponse<List<Order>> result) {
                // The progress dialog and the refresh spinner are closed before any result check,
                // so neither stays up on failure or empty pages.
                cancelByProgressDialog();
                myRefreshListView.setRefreshing(false);
                if(result.netMsg.success){
                    if(result.content.size() == 0){
                        // Rolling back keeps the next bottom drag asking for the same page: if
                        // page 3 is empty, pageIndex drops to 2 and the next drag requests 3
                        // again. On page 1 nothing changes, so a refresh that returns no rows
                        // leaves the old rows on screen.
                        if(pageIndex > 1){
                            pageIndex --;
                        }
                        showMessageByRoundToast("没有更多数据");
                        return;
                    }
                    if(pageIndex ==1 ){
                        // Page 1 takes the response list itself as mData, and later pages are
                        // appended to that same list.
                        mData = result.content;
                    }else{
                        mData.addAll(result.content);
                    }
                    // A fresh adapter is set on every load, and this moves the list back to its
                    // top.
                    mAdapter = new OrderAdapter(mData);
                    lv_container.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    if(pageIndex > 1){
                        // This restores the place saved before the load, one row further on: if
                        // the first visible row was 5, the list jumps to row 6.
                        lv_container.setSelection(getFirstVisiblePosition+1);
                    }
                    
                }else{
                    if(pageIndex > 1){
                        // Same rollback as for an empty page, so a failed later page can be
                        // retried by dragging again.
                        pageIndex --;
                    }
                    showMessageByRoundToast("暂无数据");
                    return;
                }
            }
        });
    }
	public void onMobile(final String mobile){
		// Only the empty string is caught here; any other value goes to the dialog.
		if("".equals(mobile)){
			showMessageByRoundToast("对方未填写联系电话");
		}else{
			 new AlertDialog.Builder(D16_Activity.this).setMessage("确定拨打:"+mobile)
		     .setTitle("提示")
		     .setCancelable(false)//设置点击AlertDialog周边是否消失（设置是false的话就是不消失，默认是true就消失）
		     .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			 })
		     .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL dials at once without showing the dialer, and Android requires
					// the CALL_PHONE permission for it.
					Intent Inent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:"+mobile));
					startActivity(Inent);
					dialog.dismiss();
				}
			  }).create().show();
		}
	}
	/**
	 * Binds each row to the Order at its position. It keeps the list it was built with, so new
	 * data needs a new adapter, as loadData does.
	 */
	class OrderAdapter extends BaseAdapter{
        private List<Order> mData;
        private LayoutInflater inflater;
		public OrderAdapter(List<Order> mData){
		    this.mData = mData;
		    this.inflater = LayoutInflater.from(D16_Activity.this);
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
			if(convertView == null){
				// Recycled rows are reused, but their child views are looked up again on every
				// bind.
				convertView = inflater.inflate(R.layout.layout_d16_item, null);
			}
			LinearLayout ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			TextView tv_start = (TextView) convertView.findViewById(R.id.tv_start);
			TextView tv_end = (TextView) convertView.findViewById(R.id.tv_end);
			TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			ImageView iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView iv_chat = (ImageView) convertView.findViewById(R.id.iv_chat);
			ImageView iv_phone = (ImageView) convertView.findViewById(R.id.iv_phone);
			final Order order = mData.get(position);
			tv_time.setText(order.getPool_time());
			tv_money.setText("￥"+order.getFare());
			tv_start.setText(order.getFrom_addr());
			tv_end.setText(order.getTo_addr());
			// parseInt throws NumberFormatException if the status is not a decimal integer. Codes
			// 0, 2, 3 and 4 get a label, and any other code, 1 included, shows blank text.
			int state = Integer.parseInt(order.getOrder_status());
			if(state == 0){
				tv_state.setText("已取消");
			}else if(state == 2){
				tv_state.setText("等待支付");
			}else if(state == 3){
				tv_state.setText("等待确认");
			}else if(state == 4){
				tv_state.setText("已确认");
			}else{
				tv_state.setText("");
			}
			ImageLoader.getInstance().displayImage(order.getApi_icon(), iv_header, ImageLoaderConfig.options);
			tv_name.setText(order.getUname());
			
			// Listeners are set again on every bind, so a recycled row always acts on the order
			// now in it.
			iv_chat.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(D16_Activity.this, ChatDtlActivity.class);
                    intent.putExtra("uid",order.getP_uid()+"");//对方uid
                    intent.putExtra("uname",order.getUname());//对方用户名
                    intent.putExtra("uimg", order.getApi_icon());
                    // Fixed value that ChatDtlActivity receives with the counterpart's uid, name
                    // and icon.
                    intent.putExtra("list_type", "1");
                    startActivity(intent);
                }
            });
			iv_phone.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onMobile(order.getMbnumber());
                }
            });
			ll_item.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(D16_Activity.this,D15_Activity.class);
                    intent.putExtra("order_id", order.getOrder_id());
                    startActivity(intent);
                }
            });
			return convertView;
		}
		
	}
	/**
	 * These record the last visible position and its on-screen y from the first idle stop at the
	 * bottom, with 0 meaning nothing has been recorded.
	 */
	private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
    /**
     * The first visible row, saved just before a later page loads, so loadData can scroll back
     * near it.
     */
    private int getFirstVisiblePosition = 0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Bottom means the last adapter item is visible; an empty list never pages.
			if (view.getCount() > 0 && view.getLastVisiblePosition() == (view.getCount() - 1)) {
			
				View v = view.getChildAt(view.getChildCount() - 1);
				int[] location = new int[2];
				v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
				int y = location[1];
				// First stop at the bottom, for example last position 9 at y 1200: both differ
				// from the stored 0s, so they are stored and the method returns early.
				if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y) {
					// 第一次拖至底部
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					return;
				} else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == y) {
					// 第二次拖至底部
					pageIndex ++;
					getFirstVisiblePosition = view.getFirstVisiblePosition();
					loadData();
				}
			}
			// Reached after a page request, when the list is not at the bottom, or when only one
			// of the two values matches; any of these starts the two-stop sequence again.
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}
	}
	

}
