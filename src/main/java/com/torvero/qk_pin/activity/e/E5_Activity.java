/*
 * Lists either the users being followed or the fans, chosen by the tag extra ("1" or "2"), with
 * the count from the intent shown in the title. loadData passes the tag to getUserList, points the
 * list field at the returned list and builds a fresh adapter. Pulling down clears that list,
 * notifies the adapter so the rows vanish, and loads again. Tapping a row opens B5_Activity with
 * the user's uid as the fid extra. The idle-scroll handler tracks the last row's position and
 * screen height and hides the load-more text.
 */
package com.torvero.qk_pin.activity.e;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.entity.UserInfo;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 关注和粉丝
 *
 */
public class E5_Activity extends BaseActivity implements AbsListView.OnScrollListener{
	
	private ListView lv_container;
	private ListAdapter mAdapter;
	
	private SwipeRefreshLayout myRefreshListView;
	private ServerDao serverDao;
	private TextView tv_footer;
	
	/**
	 * Must be present in the intent, because onCreate calls equals on it; loadData also sends it
	 * to getUserList.
	 */
	private String tag = "";
	/**
	 * Used only in the title; the list itself is not checked against it.
	 */
	private int count = 0;

	/**
	 * 用户列表
	 */
	private List<UserInfo> list = new ArrayList<UserInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_e1);
		serverDao = new ServerDaoImpl(this);
		tag = getIntent().getStringExtra("tag");
		count = getIntent().getIntExtra("count", 0);
		// Load-more text from the layout; the idle-scroll handler only ever hides it.
		tv_footer = (TextView) findViewById(R.id.pull_to_refresh_loadmore_text);
		lv_container = (ListView)findViewById(R.id.lv_container);
		myRefreshListView = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		ViewGroup il_topbar = (ViewGroup)findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		ImageButton btn_left = (ImageButton) il_topbar.findViewById(R.id.btn_left);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		il_topbar.setVisibility(View.VISIBLE);
		// Any tag other than "1" or "2" leaves the title as the layout set it. For example, tag
		// "2" with count 7 shows "粉丝(7)".
		if(tag.equals("1")){
			tv_title.setText("关注("+count+")");
		}else if(tag.equals("2")){
			tv_title.setText("粉丝("+count+")");
		}
		tv_right.setVisibility(View.GONE);
		btn_left.setOnClickListener(listener);
		
		myRefreshListView.setColorScheme(android.R.color.holo_orange_light, 
				android.R.color.holo_green_light,
				android.R.color.holo_red_light, 
				android.R.color.holo_blue_bright);
		myRefreshListView.setOnRefreshListener(onRefresh);
		
		
		loadData();
		
		lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try {
					Intent intent = new Intent(E5_Activity.this, B5_Activity.class);
					// The uid becomes a string by concatenation; an out-of-range position throws
					// inside the try, and the tap is ignored.
					intent.putExtra("fid", list.get(position).getUid()+"");
					startActivity(intent);
				} catch (Exception e) {
					
				}
			}
		});
	}
	
	private void loadData(){
		serverDao.getUserList(tag,new RequestCallBack<List<UserInfo>>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<List<UserInfo>> result) {
				cancelByProgressDialog();
				// The refresh spinner is stopped on every response, whether it succeeded or not.
				myRefreshListView.setRefreshing(false);
				if (result.netMsg.success) {
					if(result.content!=null){
						// The field now points at the returned list, so a later refresh clears
						// that very list.
						list = result.content;
						mAdapter = new ListAdapter(list);
						lv_container.setAdapter(mAdapter);
					}else{
						showMessageByRoundToast("暂无数据");
					}
				}else{
					// On failure the response's description is shown as a toast, and the previous
					// rows stay on screen.
					showMessageByRoundToast(result.desc);
				}
			}
		});
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			}	
		}
	};
	
	/**
	 * 滑动的时候调用该方法
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//判断是否是滑动到最底端
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// Reached when the sum equals the total, that is once the last row is at least partly
			// visible; for example, 3 + 7 = 10. An empty list also gets here, since 0 + 0 = 0.
			System.out.println("=======");
		}
	}
	/**
	 * Last visible position and on-screen Y of the last row at an idle stop; both are set back to
	 * 0 at the end of every idle event.
	 */
	private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;
	private int getFirstVisiblePosition = 0;
	/**
	 * 当前滑动状态的改变  
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
			// 判断滚动到底部，并且范围到底,是否控件可见范围内等
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				// Runs only when the list's final item is on screen. Its view is then the last
				// child, and its window Y is compared with the stored value.
				View lastVisibleItemView = view.getChildAt(view.getChildCount() - 1);
				//获取可见View的窗口坐标
				int[] location = new int[2];
				lastVisibleItemView.getLocationOnScreen(location);
				int lastVisiblePositionYTemp = location[1];
				// Both stored fields are 0 at the start of each idle event, so this holds when the
				// last position and Y are both non-zero; for example, position 9 at Y 1200 hides
				// the footer text.
				if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != lastVisiblePositionYTemp) {
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = lastVisiblePositionYTemp;
					tv_footer.setVisibility(View.GONE);
					getFirstVisiblePosition = view.getFirstVisiblePosition();
				} else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == lastVisiblePositionYTemp) {
					getFirstVisiblePosition = view.getFirstVisiblePosition();
				}

			} else {
				//当前屏幕的尾条目不是整个列表的尾条目
				tv_footer.setVisibility(View.GONE);
			}
			// Reset after every idle stop, whichever branch ran.
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}
	
	/**
	 * 
	 * 下拉刷新
	 *
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Clears the list that the adapter wraps, so the notify below empties the screen
			// before the reload.
			list.clear();
			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
			}
			loadData();
		}
	};
	/**
	 * Bound to the looper of the thread that creates the activity; only onLoad posts to it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * 上拉加载更多
	 */
	private RefreshLayout.OnLoadListener onLoad =new RefreshLayout.OnLoadListener() {
		@Override
		public void onLoad() {
			// Shows a no-more-data toast after one second, without requesting anything.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showMessageByRoundToast("没有更多数据");
				}
			}, 1000);
		}
	};

	/**
	 * Wraps the given list with no copy made. Each row shows the avatar, name, intro, gender with
	 * age, industry and brand icons, rank, verification badge, distance and time.
	 */
	class ListAdapter extends BaseAdapter{
		private List<UserInfo> list;
		private LayoutInflater inflater;
		
		public ListAdapter(List<UserInfo> list) {
			super();
			this.list = list;
			inflater = LayoutInflater.from(E5_Activity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Rows are recycled, so any view the branches below leave unset keeps what it
				// showed for a previous row.
				convertView = inflater.inflate(R.layout.layout_b1_item, null);
			}
			ImageView iv_header = (ImageView)convertView.findViewById(R.id.iv_header);
			TextView tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			TextView tv_text = (TextView)convertView.findViewById(R.id.tv_text);
			TextView tv_gender = (TextView)convertView.findViewById(R.id.tv_gender);
			TextView tv_distance = (TextView)convertView.findViewById(R.id.tv_distance);
			TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			TextView tv_level = (TextView)convertView.findViewById(R.id.tv_level);
			TextView tv_v = (TextView)convertView.findViewById(R.id.tv_v);
			
			ImageView iv_position = (ImageView)convertView.findViewById(R.id.iv_position);
			ImageView iv_brand_logo = (ImageView)convertView.findViewById(R.id.iv_brand_logo);
			
			UserInfo userInfo = list.get(position);
			ImageLoader.getInstance().displayImage(userInfo.getApi_icon(), iv_header, ImageLoaderConfig.options);
			tv_name.setText(userInfo.getUname());
			tv_text.setText(userInfo.getIntro());
			// Sex "1" or "2" picks the male or female badge and icon and shows the age.
			if("1".equals(userInfo.getSex())){
				tv_gender.setBackgroundResource(R.drawable.gender_male);
				Drawable drawable = getResources().getDrawable(R.drawable.boy);
				// setCompoundDrawables draws with the drawable's own bounds, so the bounds are
				// first set to its minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_gender.setCompoundDrawables(drawable, null, null, null);		
				tv_gender.setText(userInfo.getAge());
			}else if("2".equals(userInfo.getSex())){
				tv_gender.setBackgroundResource(R.drawable.gender_female);
				Drawable drawable = getResources().getDrawable(R.drawable.girl);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_gender.setCompoundDrawables(drawable, null, null, null);
				tv_gender.setText(userInfo.getAge());
			}else{
				// Any other sex value clears the background, icon and text.
				tv_gender.setBackgroundResource(0);
				tv_gender.setCompoundDrawables(null, null, null, null);
				tv_gender.setText("");
			}
			
			// A null or empty icon URL hides the view. Otherwise the view is made visible again,
			// because a recycled row may have hidden it.
			if(userInfo.getIndustry_icon()==null||"".equals(userInfo.getIndustry_icon())){
				iv_position.setVisibility(View.GONE);
			}else{
				iv_position.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(userInfo.getIndustry_icon(), iv_position, ImageLoaderConfig.normal);
			}
			
			if(userInfo.getBrand_logo()==null||"".equals(userInfo.getBrand_logo())){
				iv_brand_logo.setVisibility(View.GONE);
			}else{
				iv_brand_logo.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(userInfo.getBrand_logo(), iv_brand_logo, ImageLoaderConfig.normal);
			}
			tv_level.setText(userInfo.getRank());
			
			// The badge shows only when is_authentic is "2"; is_vip "1" then picks the VIP
			// background instead of the plain one.
			if("2".equals(userInfo.getIs_authentic())){
				tv_v.setVisibility(View.VISIBLE);
				if("1".equals(userInfo.getIs_vip())){
					tv_v.setBackgroundDrawable(getResources().getDrawable(R.drawable.v_vip));
				}else{
					tv_v.setBackgroundDrawable(getResources().getDrawable(R.drawable.v));
				}
				
			}else{
				tv_v.setVisibility(View.GONE);
			}
			tv_distance.setText("");
			try {
				// The distance is read as meters. Below 1000 it shows in meters, for example "850"
				// becomes "850.0m". Otherwise it is divided by 1000, for example "2500" becomes
				// "2.5km". A null or non-numeric value throws, and the exception is caught,
				// leaving tv_distance empty.
				if(userInfo.getDistance().length()>0){
					Double dis=Double.parseDouble(userInfo.getDistance());
					String strDistance="";
					if(dis<1000){
						strDistance=String.valueOf(dis);
						tv_distance.setText(strDistance+"m");
					}else{
						dis=dis/1000;
						strDistance=String.valueOf(dis);
						tv_distance.setText(strDistance+"km");
					}
				}
				
			} catch (Exception e) {
				
			}
			tv_time.setText(userInfo.getCtime());
			
			return convertView;
		}
	}
}
