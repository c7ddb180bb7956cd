/*
 * Shows nearby users both as a scrollable list and as avatar markers on an AMap map, swapping
 * between the two with a 3D flip of their shared container. Pages of users come from
 * ServerDao.getFilterUser through two loaders, one unfiltered and one filtered, and each keeps its
 * own page cursor; is_filter picks which one startup, pull-to-refresh and load-more use. Each
 * successful page is parsed into mData, which backs the list adapter and is turned into map
 * markers by bindMapHeader and MarkerThread. Filter criteria come from the popup or from
 * B3_Activity's result and are saved to preferences, so the next launch restores them. The map's
 * location layer is fed through the LocationSource methods, while request coordinates come from
 * the saved LOCATION preference.
 */
package com.torvero.qk_pin.activity.b;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.Rotate3dAnimation;
import com.torvero.qk_pin.activity.a.LoginActivity;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.UserInfo;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.view.B2_PopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LocationSource to feed the map's location layer, AMapLocationListener to receive
 * location fixes, and OnScrollListener to record the list position that load-more later restores.
 */
@SuppressLint("InflateParams")
public class B1_Activity extends BaseActivity implements LocationSource, AMapLocationListener,OnScrollListener{
	
	private TextView tv_title, tv_left, tv_right;
	
	private MapView mapView;
	
	/**
	 * Set once by init() during onCreate; the click and refresh handlers call it without a null
	 * check, so init() must run before any of them can fire.
	 */
	private AMap aMap;
	
	private Bitmap bitmap;
	
	/**
	 * Request coordinates as text, split from the LOCATION preference; they stay empty when that
	 * preference is missing, and then no first load is scheduled.
	 */
	private String lat = "";
	private String lng = "";
	
	/**
	 * Holds 1 while the list is in front and 2 while the map is; the tv_right click reads it to
	 * pick the flip direction, and SwapViews updates it.
	 */
	private int flag = 1;
	
	/**
	 * Parent of both the list and the map; the flip animations rotate this view.
	 */
	private ViewGroup mContainer;
	
	/**
	 * Callback the map passes to activate(); fixes are forwarded to it, and deactivate() clears
	 * it.
	 */
	private OnLocationChangedListener mListener;
	
	private LocationManagerProxy aMapManager;
	
	/**
	 * Created with the activity, so posted work runs on the UI thread; it serves the delayed first
	 * load and MarkerThread.
	 */
	private Handler mHandler = new Handler();
	
	private B2_PopupWindow b2_menuWindow;
	
	/**
	 * Users collected so far in the current mode. It is replaced with a new list when page 1
	 * arrives and appended to for later pages, and the adapter holds this same list.
	 */
	private List<UserInfo> mData;
	/**
	 * Markers now on the map, built from markerOptions; both lists are cleared together with
	 * aMap.clear() so they stay in step with what the map shows.
	 */
	private List<Marker> markers = new ArrayList<Marker>();  
	private ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
	private UserInfoAdapter mAdapter;
	
	/**
	 * Next page to request in unfiltered and in filtered mode. Each is reset to 1 on refresh or
	 * new criteria and advanced after a page arrives, until it equals the server's page count.
	 */
	private int pageAll_index = 1;
	private int pageFilter_index = 1;
	/**
	 * Holds the response's "total" field, which is compared with mData.size() to tell when every
	 * user has been loaded.
	 */
	private int totalPage = 0;
	
	private ListView lv_container;
	private SwipeRefreshLayout myRefreshListView;
	/**
	 * Chooses which loader refresh, load-more and the first load call. is_loadMore stays true from
	 * a load-more gesture until the next refresh or page-1 response, and while it is true the
	 * loaders restore the scroll position.
	 */
	private boolean is_filter = false;
	private boolean is_loadMore = false;
	
	private ServerDao serverDao;
	
	/**
	 * Request code for B3_Activity; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public static final int REQUEST_FILTER = 100;
	
	/**
	 * Current filter criteria sent by loadFilterData. All of them except identity are saved to and
	 * restored from preferences; identity only comes from B3_Activity's result.
	 */
	private String sexStr = "";
	private String identity = "";
	private String age_range = "";
	private String industry_id = "";
	private String constellation = "";
	private String height_range = "";
	private String time = "";
	/**
	 * type is sent only by loadAllData. open is read from the "open" preference inside
	 * loadFilterData, so loadAllData sends the value it last read, or the empty string before any
	 * filtered load.
	 */
	private String type = "1";
	private String open = "";
	
	/**
	 * Shared click handler for the top bar and for the B2_PopupWindow buttons, dispatching on the
	 * view id.
	 */
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent=new Intent();
			
			switch (v.getId()) {
			case R.id.btn_dismiss:
				
				b2_menuWindow.dismiss();
				
				break;
				
			case R.id.tv_right:
				
				// Flips toward the map while the list is shown (0 to 90 degrees, positive
				// position) and back toward the list while the map is shown (360 to 270, negative
				// position); SwapViews finishes the turn.
				if (flag == 1) {
					applyRotation(1, 0, 90);
				} else if (flag == 2) {
					applyRotation(-1, 360, 270);
				}
				
				break;
				
			case R.id.tv_left:
				
				// Shows the filter popup at the bottom centre, anchored to the ll_top view.
				b2_menuWindow.showAtLocation((View) findViewById(R.id.ll_top),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
				break;
			
			case R.id.btn_all:
				
				// Returns to unfiltered mode: both page cursors restart at 1, the label loses its
				// icon, and the saved criteria are blanked so the next launch starts unfiltered.
				// The in-memory criteria fields keep their values, but loadAllData sends none of
				// them.
				pageAll_index=1;
				pageFilter_index=1;
				
				tv_left.setText("筛选");
				
				Drawable drawableRight = getResources().getDrawable(R.drawable.girl);  
				drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),drawableRight.getMinimumHeight()); 
				tv_left.setCompoundDrawables(null, null, null, null);
				
				is_filter = false;
				
				MainApp.savePref("sexStr", "");
				MainApp.savePref("age_range", "");
				MainApp.savePref("industry_id", "");
				MainApp.savePref("constellation", "");
				MainApp.savePref("height_range", "");
				MainApp.savePref("time", "");
				
				// The map and both marker lists are cleared before the request, so no markers from
				// the previous mode remain while it runs.
				aMap.clear();
				
				markers.clear();
				
				markerOptions.clear();
				
				
				loadAllData();
				
				b2_menuWindow.dismiss();
				
				break;
	
			// Filters by sex "1" and shows the boy icon; the other criteria keep their values and
			// are sent along with it.
			case R.id.btn_boy:
				Drawable boys = getResources().getDrawable(R.drawable.boy);  
				boys.setBounds(0, 0, boys.getMinimumWidth(),boys.getMinimumHeight()); 
				tv_left.setCompoundDrawables(null, null, boys, null);
				
				tv_left.setText("筛选");
				
				sexStr = "1";
				
				is_filter = true;
				
				pageFilter_index=1;
				
				aMap.clear();
				
				markers.clear();
				
				markerOptions.clear();
				
				loadFilterData();
				
				b2_menuWindow.dismiss();
				break;
				
			case R.id.btn_girl:
				
				// Same as btn_boy, but with sex "2" and the girl icon.
				pageFilter_index=1;
				
				Drawable drawableR = getResources().getDrawable(R.drawable.girl);  
				drawableR.setBounds(0, 0, drawableR.getMinimumWidth(),drawableR.getMinimumHeight()); 
				tv_left.setCompoundDrawables(null, null, drawableR, null);
				
				tv_left.setText("筛选");
				
				is_filter = true;
				
				sexStr = "2";
				
				aMap.clear();
				
				markers.clear();
				
				markerOptions.clear();
				
				loadFilterData();
				
				b2_menuWindow.dismiss();
				break;
				
			case R.id.btn_custom:
				
				// When logged in, opens B3_Activity for a result with the current criteria;
				// otherwise opens LoginActivity. The label reads "已筛选" in both cases, before any
				// result arrives.
				tv_left.setText("已筛选");
				
				Drawable drawableR2 = getResources().getDrawable(R.drawable.girl);  
				drawableR2.setBounds(0, 0, drawableR2.getMinimumWidth(),drawableR2.getMinimumHeight()); 
				tv_left.setCompoundDrawables(null, null, null, null);
				
				if (UserInfoData.isLogin()) {
					
					intent.setClass(B1_Activity.this, B3_Activity.class);
					intent.putExtra("sex", sexStr);
					intent.putExtra("age", age_range);
					intent.putExtra("height", height_range);
					intent.putExtra("industry_id", industry_id);
					intent.putExtra("constellation_id", constellation);
					intent.putExtra("identity", identity);
					intent.putExtra("timeStr", time);
					
					
					startActivityForResult(intent,
							REQUEST_FILTER);
				}else {
					intent.setClass(B1_Activity.this, LoginActivity.class);
					
					startActivity(intent);
				}
				
				b2_menuWindow.dismiss();
				break;

			default:
				break;
			}
			
		}
	};
	
	/**
	 * Wires the swipe layout, map, top bar and popup, restores the saved filter and schedules the
	 * first load; init() must run before aMap is used further down.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b1);
		
		// Created before any loader can run; both loaders go through it.
		serverDao = new ServerDaoImpl(this);
		
		lv_container = (ListView) findViewById(R.id.lv_container);
		
		myRefreshListView = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		
		myRefreshListView.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		// BOTH offers pull-to-refresh at the top and load-more at the bottom; a loader switches it
		// to PULL_FROM_START once every user is held, and a page-1 response sets BOTH again.
		myRefreshListView.setMode(SwipeRefreshLayout.Mode.BOTH);
		myRefreshListView.setLoadNoFull(false);
		
		myRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				 
				// Refresh starts the current mode over: markers are cleared, load-more is turned
				// off and that mode's cursor returns to 1.
				aMap.clear();
				
				markers.clear();
				
				markerOptions.clear();
				
				is_loadMore = false;
				
				if (is_filter) {
					pageFilter_index = 1;
					loadFilterData();
				} else {
					pageAll_index = 1;
					loadAllData();
				}
             }
		});

		myRefreshListView.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				
				// Load-more keeps the current cursor, which the previous response already
				// advanced, so the next page is requested.
				is_loadMore = true;
				
				if (is_filter) {
					loadFilterData();
				} else {
					loadAllData();
				}
				
			}
		});
		
		mContainer = (ViewGroup) findViewById(R.id.mContainer);
		
		mapView = (MapView) findViewById(R.id.map);
		// MapView must receive each activity lifecycle call, starting with onCreate here, before
		// init() calls getMap().
		mapView.onCreate(savedInstanceState);
		
		// Criteria saved by the last loadFilterData; the checks below use them to decide whether
		// the screen starts in filtered mode.
		sexStr = MainApp.getPref("sexStr", "");
		age_range = MainApp.getPref("age_range", "");
		industry_id = MainApp.getPref("industry_id", "");
		constellation = MainApp.getPref("constellation", "");
		height_range = MainApp.getPref("height_range", "");
		time = MainApp.getPref("time", "");
		
		lv_container.setOnScrollListener(this);
		
		// Must run before the marker click listener is set below, because it is what assigns aMap.
		init();

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText(R.string.app_name);

		tv_left = (TextView) il_topbar.findViewById(R.id.tv_left);
		tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);

		tv_left.setText("筛选");
		tv_right.setText("地图");
		
		tv_right.setOnClickListener(listener);
		
		Drawable drawable = null;
		
		b2_menuWindow = new B2_PopupWindow(B1_Activity.this, listener);
		// A touch on the popup's root view dismisses it when released above the top of pop_layout,
		// for example a tap released at y=40 while pop_layout starts at y=120; every touch is
		// consumed.
		B2_PopupWindow.mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int h = B2_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < h) {
						b2_menuWindow.dismiss();
					}
				}
				return true;
			}
		});
		
		// Restores filter mode from the saved preferences. Any non-empty saved field means
		// filtered mode. When any field besides sex is saved the label reads "已筛选" without an
		// icon. Otherwise a boy or girl icon is shown for sex 1 or 2.
		if (TextUtils.isEmpty(sexStr) && TextUtils.isEmpty(age_range) && TextUtils.isEmpty(industry_id)
				&& TextUtils.isEmpty(constellation) && TextUtils.isEmpty(height_range)
				&& TextUtils.isEmpty(time)) {
			is_filter = false;
		} else{
			is_filter = true;
			if (!(TextUtils.isEmpty(age_range) && TextUtils.isEmpty(industry_id)
					&& TextUtils.isEmpty(constellation) && TextUtils.isEmpty(height_range)
					&& TextUtils.isEmpty(time))) {
				tv_left.setText("已筛选");
				
				Drawable drawable2 = getResources().getDrawable(R.drawable.girl);  
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),drawable2.getMinimumHeight());  
				
				tv_left.setCompoundDrawables(null, null, null, null);
			} else {
			if ("1".equals(sexStr)) {
				drawable = getResources().getDrawable(R.drawable.boy);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());  
				
				tv_left.setCompoundDrawables(null, null, drawable, null);
				tv_left.setText("筛选");
			} else if ("2".equals(sexStr)) {
				drawable = getResources().getDrawable(R.drawable.girl);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());  
				
				tv_left.setCompoundDrawables(null, null, drawable, null);
				tv_left.setText("筛选");
			}
			}
		}
		
		tv_left.setOnClickListener(listener);
		tv_right.setOnClickListener(listener);
		
		// A marker click opens the profile of the user whose stored coordinates equal the marker's
		// position; without login it shows a toast and opens LoginActivity. Returning false leaves
		// the map's default marker handling in place.
		aMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				
				Intent intent=new Intent();
				
				if (UserInfoData.isLogin()) {
					for (int j = 0; j < mData.size(); j++) {
						
						String marker_lat=marker.getPosition().latitude+"";
						String marker_lng=marker.getPosition().longitude+"";
						
						// The marker's coordinates and the server strings are compared as numbers.
						// The first matching user opens B5_Activity.
						if (sameCoordinate(marker_lat, mData.get(j).getLatitude()) && sameCoordinate(marker_lng, mData.get(j).getLongitude())) {
							intent.setClass(B1_Activity.this, B5_Activity.class);
							intent.putExtra("fid", mData.get(j).getUid()+"");
							
							startActivity(intent);
							break;
						}
					}
				}else {
					
					showMessageByRoundToast("请先登录");

					intent.setClass(B1_Activity.this, LoginActivity.class);
					
					startActivity(intent);
				}
				return false;
			}
		});
		
		
		// LOCATION is read as "latitude,longitude": the first comma-separated part becomes lat and
		// the second becomes lng.
		String location = MainApp.getPref("LOCATION", "");
		
		if (!TextUtils.isEmpty(location)) {
			lat = location.split(",")[0];
			lng = location.split(",")[1];
		
			// The first page is requested 500 ms later on the UI thread, in the mode restored
			// above; without a saved location nothing loads and only a toast appears.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (is_filter) {
						loadFilterData();
					}else{
						loadAllData();
					}
				}
			}, 500);
		}else{
			showMessageByRoundToast("定位失败,请检查是否打开定位开关...");
		}
		
		// Asks the container to keep its animation drawing cache, since the flip animations run on
		// it.
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
	}

	/**
	 * Compares two coordinate strings as doubles, so "30.5" matches "30.50"; a null or unparsable
	 * string gives false instead of throwing.
	 */
	private boolean sameCoordinate(String a, String b) {
		try {
			return Double.parseDouble(a) == Double.parseDouble(b);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Its body runs only while aMap is null, so a repeat call does not register the location
	 * source again. With this class set as location source and my-location enabled, the map drives
	 * activate() and deactivate().
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			
			aMap.setLocationSource(this);
			
			aMap.getUiSettings().setScaleControlsEnabled(true);
			
			aMap.getUiSettings().setMyLocationButtonEnabled(true);
			
			aMap.setMyLocationEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards to MapView, which needs each lifecycle call.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop while paused; deactivate() also releases the location manager, so
		// a later activate() creates a new one.
		deactivate();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets MapView save its state into the same bundle it receives in onCreate.
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Cancels the back-press timer and resets isExit, which is static and would otherwise
		// outlive this activity.
		tExit.cancel();
		isExit = false;
	}
	
	/**
	 * Requests one page of filtered users at pageFilter_index. The criteria are saved first, so
	 * they persist even if the request fails. On success, page 1 resets the list and map; the
	 * parsed users are appended to mData, the list gets a new adapter, markers are rebuilt for all
	 * of mData, and the cursor advances.
	 */
	private void loadFilterData(){
		
		MainApp.savePref("sexStr", sexStr);
		MainApp.savePref("age_range", age_range);
		MainApp.savePref("industry_id", industry_id);
		MainApp.savePref("constellation", constellation);
		MainApp.savePref("height_range", height_range);
		MainApp.savePref("time", time);
		
		open = MainApp.getPref("open", "");
		
		serverDao.getFilterUser("", sexStr, lat, lng,
				pageFilter_index, identity, age_range, industry_id, constellation, height_range, time, open,
				new RequestCallBack<String>() {
					
					@Override
					public void start() {
						showDialogByProgressDialog("");
					}
					
					@Override
					public void finish(NetResponse<String> result) {
						// The progress dialog and both swipe indicators are stopped on every
						// response, failures included.
						cancelByProgressDialog();
						myRefreshListView.setRefreshing(false);
						myRefreshListView.setLoading(false);
						if (result.netMsg.success) {
							
							if (result.content != null) {
								
									try {
										// Page 1 means a refresh or new criteria, so the list is
										// replaced instead of appended to.
										if (pageFilter_index == 1) {
											
											myRefreshListView.setMode(SwipeRefreshLayout.Mode.BOTH);
											is_loadMore = false;
											
											if (aMap!=null) {
												aMap.clear();
											}
											mData = new ArrayList<UserInfo>();
										} 
										
										String mContent = result.content;
										
										JSONObject obj = new JSONObject(mContent);
										// When page 1 has no users, the list is bound to the new
										// empty mData, so the old rows disappear.
										if (pageFilter_index == 1 && (!obj.has("data") || obj.opt("data").equals(""))) {
											lv_container.setAdapter(mAdapter = new UserInfoAdapter(mData));
											showMessageByRoundToast("暂无数据");
											return;
										}
										
										// Advances the cursor unless this was the last page: with
										// pages=3, a response for page 1 leaves the cursor at 2,
										// while one for page 3 leaves it at 3.
										int pages = obj.optInt("pages");
										
										synchronized (B1_Activity.class) {
											if (pageFilter_index != pages) {
												pageFilter_index++;
											}
										}
										
										totalPage = obj.optInt("total");
										
										// Parses only while fewer users are held than the server's
										// total; for example, with total 25 and 25 already in
										// mData, the page is ignored.
										if (mData.size() != totalPage) {
											
											if (!obj.has("data") || obj.opt("data").equals("")) {
												
												if (pageFilter_index == 1) {
													mData.clear();
													mAdapter.notifyDataSetChanged();
													
													showMessageByRoundToast("暂无数据");
												}
												
												return;
											}
											
											JSONArray array = obj.optJSONArray("data");
											
											for (int i = 0; i < array.length(); i++) {
												UserInfo userInfo = new UserInfo();
												JSONObject detailObj = array.optJSONObject(i);
												
												userInfo.setIs_vip(detailObj.optString("is_vip"));
												// uid must be numeric text; otherwise parseInt
												// throws, the catch below skips the rest of the
												// page, and the list is not rebound.
												userInfo.setUid(Integer.parseInt(detailObj.optString("uid")));
												userInfo.setUname(detailObj.optString("uname"));
												userInfo.setApi_icon(detailObj.optString("api_icon"));
												userInfo.setSex(detailObj.optString("sex"));
												userInfo.setIs_group(detailObj.optString("is_group"));
												userInfo.setRemark(detailObj.optString("remark"));
												userInfo.setIndustry_icon(detailObj.optString("industry_icon"));
												userInfo.setCtime(detailObj.optString("ctime"));
												userInfo.setIntro(detailObj.optString("intro"));
												userInfo.setDistance(detailObj.optString("distance"));
												userInfo.setRank(detailObj.optString("rank"));
												userInfo.setIdear_theme(detailObj.optString("idear_theme"));
												userInfo.setIs_authentic(detailObj.optString("is_authentic"));
												userInfo.setAge(detailObj.optString("age"));
												userInfo.setLatitude(detailObj.optString("latitude"));
												userInfo.setLongitude(detailObj.optString("longitude"));
												userInfo.setBrand_logo(detailObj.optString("brand_logo"));
												
												mData.add(userInfo);
											}
											
											// A fresh adapter over the same mData is set every
											// time, which scrolls the list back to the top; on
											// load-more, setSelection moves it near where the user
											// was, using the value recorded in
											// onScrollStateChanged.
											mAdapter = new UserInfoAdapter(mData);

											lv_container.setAdapter(mAdapter);
											mAdapter.notifyDataSetChanged();
											
											if (is_loadMore) {
												lv_container.setSelection(getFirstVisiblePosition+1);
											}
											
											// All markers are removed and rebuilt from the whole
											// of mData, not only from the new page.
											if (aMap!=null) {
												aMap.clear();
												
												markers.clear();
												
												markerOptions.clear();
											}

											bindMapHeader();
											bindMarker();
											
											// Once every user is held, the layout is switched from
											// BOTH to PULL_FROM_START.
											if (mData.size() == totalPage) {
												myRefreshListView.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
											}
										}
									} catch (Exception e) {
									}
							} else {
								showMessageByRoundToast("暂无数据");
							}
						}
					}
				});
	}
	
	/**
	 * Follows the same flow as loadFilterData for the unfiltered list, with pageAll_index as its
	 * cursor, type and open as its only criteria, and nothing saved to preferences. Here the
	 * empty-data check runs on every page and also catches a JSON null, because
	 * JSONObject.NULL.equals(null) is true.
	 */
	private void loadAllData() {
		
		serverDao.getFilterUser(type, "", lat, lng,
				pageAll_index, "", "", "", "", "", "", open,
				new RequestCallBack<String>() {

					@Override
					public void start() {
						showDialogByProgressDialog("");
					}

					@Override
					public void finish(NetResponse<String> result) {
						cancelByProgressDialog();

						myRefreshListView.setRefreshing(false);
						myRefreshListView.setLoading(false);
						if (result.netMsg.success) {
							if (result.content != null) {
								
								// Page 1 restarts the list: mData becomes a new list and the map
								// is cleared before parsing.
								if (pageAll_index == 1) {
									is_loadMore = false;
									
									myRefreshListView.setMode(SwipeRefreshLayout.Mode.BOTH);
									
									
									if (aMap!=null) {
										aMap.clear();
									}
									
									mData = new ArrayList<UserInfo>();
								} 

								try {
									String mContent = result.content;
									JSONObject obj = new JSONObject(mContent);

									if (!obj.has("data") || obj.opt("data").equals("") || obj.opt("data").equals(null)) {
										showMessageByRoundToast("没有更多数据");
										
										return;
									}
									
									totalPage = obj.optInt("total");
									
									int pages = obj.optInt("pages");

									synchronized (B1_Activity.class) {
										if (pageAll_index != pages) {
											pageAll_index++;
										}
									}

									if (mData.size() != totalPage) {
										JSONArray array = obj.optJSONArray("data");

										for (int i = 0; i < array.length(); i++) {
											UserInfo userInfo = new UserInfo();
											JSONObject detailObj = array
													.optJSONObject(i);

											userInfo.setIs_vip(detailObj
													.optString("is_vip"));
											userInfo.setUid(Integer.parseInt(detailObj
													.optString("uid")));
											userInfo.setUname(detailObj
													.optString("uname"));
											userInfo.setApi_icon(detailObj
													.optString("api_icon"));
											userInfo.setSex(detailObj
													.optString("sex"));
											userInfo.setIs_group(detailObj
													.optString("is_group"));
											userInfo.setRemark(detailObj
													.optString("remark"));
											userInfo.setIndustry_icon(detailObj
													.optString("industry_icon"));
											userInfo.setCtime(detailObj
													.optString("ctime"));
											userInfo.setIntro(detailObj
													.optString("intro"));
											userInfo.setDistance(detailObj
													.optString("distance"));
											userInfo.setRank(detailObj
													.optString("rank"));
											userInfo.setIdear_theme(detailObj
													.optString("idear_theme"));
											userInfo.setIs_authentic(detailObj
													.optString("is_authentic"));
											userInfo.setAge(detailObj
													.optString("age"));
											userInfo.setLatitude(detailObj
													.optString("latitude"));
											userInfo.setLongitude(detailObj
													.optString("longitude"));
											userInfo.setBrand_logo(detailObj
													.optString("brand_logo"));

											mData.add(userInfo);
										}

										mAdapter = new UserInfoAdapter(mData);

										lv_container.setAdapter(mAdapter);
										mAdapter.notifyDataSetChanged();
										
										if (is_loadMore) {
											lv_container.setSelection(getFirstVisiblePosition+1);
										}
										
										if (aMap!=null) {
											aMap.clear();
											
											markers.clear();
											
											markerOptions.clear();
										}
										
										bindMapHeader();
										bindMarker();
										
										if (mData.size() == totalPage) {
											myRefreshListView.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
										}
									}
								} catch (Exception e) {
									// Parse errors are printed, and the rest of the page is
									// skipped.
									e.printStackTrace();
								}
							} else {
								showMessageByRoundToast("暂无数据");
							}
						}
					}
				});
	}
	
	/**
	 * Handles the B3_Activity result: the returned criteria replace the current ones, filtered
	 * mode turns on and page 1 is requested. When data is null, nothing changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			System.out.println("开始执行筛选返回");
			switch (requestCode) {
			case REQUEST_FILTER:
				
				if (data != null) {
					is_filter = true;
					sexStr = data.getStringExtra("sex");
					age_range = data.getStringExtra("age");
					height_range = data.getStringExtra("height");
					industry_id = data.getStringExtra("industry_id");
					constellation = data.getStringExtra("constellation_id");
					identity = data.getStringExtra("identity");
					time = data.getStringExtra("timeStr");
					
					try {
						if (aMap!=null) {
							aMap.clear();
							
							markers.clear();
							
							markerOptions.clear();
						}
						// mAdapter is still null if no page has loaded yet; the catch keeps that
						// from stopping the reload below.
						mAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						System.out.println("筛选返回出错了");
						e.printStackTrace();
					}
					
					pageFilter_index = 1;
					
					loadFilterData();
				}
				break;
				
			default:
				break;
			}
		}
	}

	/**
	 * For each user, inflates custom_info_window with the avatar in its badge and hands the view
	 * to a MarkerThread, which adds the marker on the UI thread. A user whose coordinates do not
	 * parse as doubles is skipped silently.
	 */
	private void bindMapHeader() {
		for (int i = 0; i < mData.size(); i++) {
			try {
				LatLng latlng = new LatLng(Double.parseDouble(mData.get(i).getLatitude()),
						Double.parseDouble(mData.get(i).getLongitude()));
				
				View v = LayoutInflater.from(B1_Activity.this).inflate(R.layout.custom_info_window, null);
				
				ImageLoader.getInstance().displayImage(mData.get(i).getApi_icon(), (ImageView) v.findViewById(R.id.badge),ImageLoaderConfig.normal);
				
				MarkerThread mt = new MarkerThread(mData.get(i).getApi_icon(), latlng, v);

				mt.start();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Makes the map draw marker info windows from custom_info_window, filled by render() in
	 * getInfoWindow.
	 */
	private void bindMarker(){
		
		aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
				

				render(marker, infoWindow, "");
				
				return infoWindow;
			}

			@Override
			public View getInfoContents(Marker marker) {

				View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
				
				return infoWindow;
			}
		});
	}
	
	/**
	 * Fills an info window view: the badge gets the b4_marker_gone background, the title is drawn
	 * red at size 15 and the snippet green at size 20; a null title or snippet leaves that text
	 * empty.
	 */
	public void render(Marker marker, View view, String url) {
		
		ImageView iv_badge = (ImageView) view.findViewById(R.id.badge);
		
		iv_badge.setBackgroundResource(R.drawable.b4_marker_gone);
		
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
			
			titleUi.setTextSize(15);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetText.setSpan(new ForegroundColorSpan(Color.GREEN), 0, snippetText.length(), 0);
			
			snippetUi.setTextSize(20);
			snippetUi.setText(snippetText);
		} else {
			snippetUi.setText("");
		}
	}
	
	/**
	 * Starts the first half of the flip, rotating the container about its centre (for example
	 * 360,500 for a 720 by 1000 view) for 150 ms from start to end degrees. The fill holds the end
	 * angle until DisplayNextView triggers the swap, and position is passed through to SwapViews
	 * to pick the next view.
	 */
	private void applyRotation(int position, float start, float end) {
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(150);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}

	/**
	 * Waits for the first half of the flip to end, then posts SwapViews to the container, so the
	 * swap and the second half start on a later UI pass.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	/**
	 * Static, so the double-press state is shared by every instance of this activity; isExit stays
	 * true for 2000 ms after a first back press.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	Timer tExit = new Timer();
	
	/**
	 * A first back press shows a toast and sets isExit; a second press within 2000 ms finishes the
	 * activity. The method returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == false) {
				isExit = true;
				showMessageByRoundToast("再按一次退出程序");

				// A TimerTask can be scheduled only once, so each first press schedules a new
				// task that clears isExit after 2000 ms.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
				
			} else {
					finish();
			}
		}
		return false;
	}
	
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};
	
	/**
	 * Carries one user's avatar URL, position and marker view. run() only posts work to mHandler,
	 * so the image load, the snapshot of the view and the map changes all happen on the UI thread,
	 * in posting order.
	 */
	class MarkerThread extends Thread {
		private String url;
		private LatLng latlng;
		private View view;

		public MarkerThread(String url, LatLng latlng, View view) {
			this.url = url;
			this.latlng = latlng;
			this.view = view;
		}

		public void run() {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					ImageView mBadge = (ImageView) view.findViewById(R.id.badge);
					ImageLoader.getInstance().displayImage(url, mBadge, ImageLoaderConfig.normal);
					MarkerOptions opt = new MarkerOptions();
					opt.position(latlng);
					
					// The marker icon is a snapshot of the view as it is at this moment, with
					// whatever the badge shows then.
					opt.icon(BitmapDescriptorFactory.fromView(view));
					
					opt.perspective(true);
					
					opt.draggable(true);
					
					// Each post removes the markers added before and re-adds the whole growing
					// option list, so markers holds one marker per option.
					markerOptions.add(opt);
					
					for (Marker m : markers) {
						m.remove();
					}
					markers = aMap.addMarkers(markerOptions, true);
				}
			});
		}
	}
	
	/**
	 * Called by the map when its location layer turns on; creates the location manager once and
	 * asks for network fixes with a 2000 ms interval and a 10 m distance, delivered to
	 * onLocationChanged(AMapLocation).
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(this);
			aMapManager.requestLocationUpdates(
					LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
	}

	/**
	 * Drops the map callback, then stops and destroys the manager if one exists; aMapManager is
	 * set to null so that activate() builds a new one.
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destory();
		}
		aMapManager = null;
	}

	/**
	 * Left empty; fixes arrive through the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Fixes are only passed on to the map's location layer; the lat and lng used for requests keep
	 * the values read from preferences.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * When scrolling stops with the last row visible, records the count minus the visible
	 * children; for example, 20 rows with 6 on screen gives 14, and after the next page is bound
	 * the loader calls setSelection(15).
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				int abc = view.getChildCount();
				int def = view.getCount();
				
				getFirstVisiblePosition = (def - abc);
			}
		}
	}
	
	/**
	 * Second half of the flip: a position above -1 shows the map and turns from 270 to 360, while
	 * -1 shows the list and turns from 90 to 0. flag and tv_right are updated to match, so the
	 * next tap flips the other way.
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			if (mPosition > -1) {
				lv_container.setVisibility(View.GONE);
				mapView.setVisibility(View.VISIBLE);
				mapView.requestFocus();
				rotation = new Rotate3dAnimation(270, 360, centerX, centerY,
						310.0f, false);
				flag = 2;
				tv_right.setText("列表");
			} else {
				mapView.setVisibility(View.GONE);
				lv_container.setVisibility(View.VISIBLE);
				lv_container.requestFocus();
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
				flag = 1;
				tv_right.setText("地图");
			}
			rotation.setDuration(150);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mContainer.startAnimation(rotation);
		}
	}
	
	/**
	 * Keeps a reference to the list it is given, so in the loaders it shares mData; setData and
	 * addData change that list and then refresh the rows.
	 */
	class UserInfoAdapter extends BaseAdapter {

		private List<UserInfo> mUserInfos;

		private LayoutInflater inflater;

		public UserInfoAdapter(List<UserInfo> mUserInfos) {
			this.mUserInfos = mUserInfos;
			inflater = LayoutInflater.from(B1_Activity.this);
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

		public void setData(List<UserInfo> data) {
			if (data != null) {
				mUserInfos.clear();
				mUserInfos.addAll(data);
			}
			notifyDataSetChanged();
		}

		public void addData(List<UserInfo> data) {
			if (data != null) {
				mUserInfos.addAll(data);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;

			// Rows are recycled: child views are looked up once and kept in a ViewHolder tag, and
			// each setting below covers both cases, so a reused row keeps nothing from its
			// previous user.
			if (convertView == null) {
				vh = new ViewHolder();

				convertView = inflater.inflate(R.layout.layout_b1_item, null);

				vh.ll_item = (LinearLayout) convertView
						.findViewById(R.id.ll_item);

				vh.iv_header = (ImageView) convertView
						.findViewById(R.id.iv_header);

				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

				vh.tv_text = (TextView) convertView.findViewById(R.id.tv_text);

				vh.tv_gender = (TextView) convertView
						.findViewById(R.id.tv_gender);

				vh.tv_distance = (TextView) convertView
						.findViewById(R.id.tv_distance);

				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

				vh.tv_level = (TextView) convertView
						.findViewById(R.id.tv_level);

				vh.tv_v = (TextView) convertView.findViewById(R.id.tv_v);

				vh.iv_position = (ImageView) convertView
						.findViewById(R.id.iv_position);

				vh.iv_brand_logo = (ImageView) convertView
						.findViewById(R.id.iv_brand_logo);

				vh.tv_qun = (TextView) convertView.findViewById(R.id.tv_qun);

				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final UserInfo userInfo = mUserInfos.get(position);

			if (!"1".equals(userInfo.getIs_group())) {
				vh.tv_qun.setVisibility(View.GONE);
			} else {
				vh.tv_qun.setVisibility(View.VISIBLE);
			}
			
			// A new listener per bind captures this row's user; without login it shows a toast and
			// opens LoginActivity instead of the profile.
			vh.ll_item.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent();

							if (UserInfoData.isLogin()) {

								intent.setClass(B1_Activity.this, B5_Activity.class);
								intent.putExtra("fid", userInfo.getUid() + "");

								startActivity(intent);
							} else {
								showMessageByRoundToast("请先登录");

								intent.setClass(B1_Activity.this, LoginActivity.class);

								startActivity(intent);
							}
						}
					});

			ImageLoader.getInstance().displayImage(userInfo.getApi_icon(), vh.iv_header,ImageLoaderConfig.options);
			
			// An intro equal to the text "null" is shown as empty.
			if(!userInfo.getIntro().equals("null")){
				vh.tv_text.setText(userInfo.getIntro());
			} else {
				vh.tv_text.setText("");
			}
			
			// Sex "1", and any value other than "2", gets the male badge and boy icon, while "2"
			// gets the female ones; the age is shown in every case.
			if ("1".equals(userInfo.getSex())) {
				vh.tv_gender.setBackgroundResource(R.drawable.gender_male);

				Drawable drawable = getResources().getDrawable(R.drawable.boy);
				
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				
				vh.tv_gender.setCompoundDrawables(drawable, null, null, null);

				vh.tv_gender.setText(userInfo.getAge());
				
			} else if ("2".equals(userInfo.getSex())) {
				vh.tv_gender.setBackgroundResource(R.drawable.gender_female);

				Drawable drawable = getResources().getDrawable(R.drawable.girl);
				
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

				
				vh.tv_gender.setCompoundDrawables(drawable, null, null, null);
				vh.tv_gender.setText(userInfo.getAge());

			}else {
				vh.tv_gender.setBackgroundResource(R.drawable.gender_male);
				Drawable drawable = getResources().getDrawable(R.drawable.boy);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				vh.tv_gender.setCompoundDrawables(drawable, null, null, null);

				vh.tv_gender.setText(userInfo.getAge());
			}

			// An empty industry icon URL hides the position icon.
			if (userInfo.getIndustry_icon().length() == 0) {
				vh.iv_position.setVisibility(View.GONE);
			} else {
				vh.iv_position.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						userInfo.getIndustry_icon(), vh.iv_position,ImageLoaderConfig.normal);
			}

			ImageLoader.getInstance().displayImage(userInfo.getBrand_logo(), vh.iv_brand_logo,ImageLoaderConfig.normal);

			vh.tv_level.setText(userInfo.getRank());

			// The verified mark shows only when is_authentic is "2", in its VIP style when is_vip
			// is "1".
			if ("2".equals(userInfo.getIs_authentic())) {
				vh.tv_v.setVisibility(View.VISIBLE);

				if ("1".equals(userInfo.getIs_vip())) {
					vh.tv_v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.v_vip));
				} else {
					vh.tv_v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.v));
				}
			} else {
				vh.tv_v.setVisibility(View.GONE);
			}

			// Distance is read in metres: "850" shows as 850.0m, and "1500" becomes 1.5 and shows
			// as 1.5km; an empty value shows nothing.
			if (userInfo.getDistance().length() > 0) {
				double distance = Double.parseDouble(userInfo.getDistance());

				if (distance < 1000) {
					vh.tv_distance
							.setText(String.valueOf(distance) + "m");
				} else {
					distance = distance / 1000;
					vh.tv_distance
							.setText(String.valueOf(distance) + "km");
				}
			} else {
				vh.tv_distance.setText("");
			}
			vh.tv_time.setText(userInfo.getCtime());

			vh.tv_name.setText(userInfo.getUname());

			return convertView;
		}

		/**
		 * Caches a row's child views, so findViewById runs once per inflated row.
		 */
		class ViewHolder {

			public LinearLayout ll_item;

			public ImageView iv_header;

			public TextView tv_name;

			public TextView tv_text;

			public TextView tv_gender;

			public TextView tv_distance;

			public TextView tv_time;

			public TextView tv_level;

			public TextView tv_v;

			public ImageView iv_position;

			public ImageView iv_brand_logo;

			public TextView tv_qun;
		}

	}
	
	private int getLastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;
	/**
	 * Set by onScrollStateChanged and read by both loaders to restore the list position after
	 * load-more.
	 */
	private int getFirstVisiblePosition = 0;
}
