/*
 * Shows one order's details and its start and end points on a map, and lets the driver take the
 * order. onCreate binds views, starts the MapView and reads order_id from the launching intent.
 * After a 500 ms delay it requests the order, and bindData then fills the text, drops markers and
 * sets the button by status. Tapping the button calls pickOrder, which on success closes the
 * screen with a result. The lifecycle overrides forward each callback to the MapView.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.Order;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class D15_Activity extends BaseActivity{
	private ImageView iv_header;
	private TextView tv_time,tv_start,tv_end,tv_state,tv_name,tv_money;
	private Button btn_get_order;
	private String lat = "",lng = "";
	private MapView mapView;
	/**
	 * Empty Order until loadData replaces it with the server copy.
	 */
	private Order mData = new Order();
	private AMap aMap;
	private String from_lat,from_lng,to_lat,to_lng;
	private String order_id = "";
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Start and end options handed together to the map; filled only by bindData.
	 */
	private ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();

	private Handler mHandler = new Handler();
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_get_order:
				pickOrder();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d15);
		initView();
		// MapView must receive onCreate before init asks it for its map, so this line precedes
		// init below.
		mapView.onCreate(savedInstanceState);
		// Set by the order list under the same key; getStringExtra gives null if absent, and that
		// value goes to both requests.
		order_id = getIntent().getStringExtra("order_id");
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText("订单详情");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setVisibility(View.GONE);
		btn_get_order.setOnClickListener(listener);
		// The fetch runs 500 ms later, by which time init below has already created aMap for
		// bindData.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 500);
		init();
		// Needs aMap from init just above; zoom level 8 is only the starting view until markers
		// re-center it.
		aMap.setMyLocationEnabled(true);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(8));

	}

	private void initView(){
		mapView = (MapView) findViewById(R.id.map);
		iv_header = (ImageView) findViewById(R.id.iv_header);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_money = (TextView) findViewById(R.id.tv_money);
		btn_get_order = (Button) findViewById(R.id.btn_get_order);
	}
	/**
	 * Asks the server to give order_id to this driver. On failure only the dialog is dismissed and
	 * the screen stays open.
	 */
	private void pickOrder(){
		//司机准备抢单接口
		serverDao.doPickOrder(order_id, new RequestCallBack<String>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if(result.netMsg.success){
					showMessageByRoundToast(result.desc);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// -1 equals Activity.RESULT_OK, telling a caller that started this for
							// a result that the order was taken; the 500 ms delay leaves the toast
							// time to show.
							setResult(-1, new Intent());
							D15_Activity.this.finish();
						}
					}, 500);
					
				}
			}
		});
	}
	private void loadData(){
		serverDao.getOrderDetail(order_id, new RequestCallBack<Order>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<Order> result) {
				cancelByProgressDialog();
				if(result.netMsg.success){
					mData = result.content;
					// Hides the button when the current user's uid, as a string, matches the
					// order's p_uid.
					if(mData.getP_uid().equals(UserInfoData.getCurrentUser().getUid()+"")){//已经抢了 隐藏
						btn_get_order.setVisibility(View.GONE);
					}
					bindData();
				}
			}
		});
	}

	/**
	 * Fills the views from mData and needs aMap already set, so it runs only after init.
	 */
	private void bindData(){

		ImageLoader.getInstance().displayImage(mData.getApi_icon(), iv_header, ImageLoaderConfig.options);
		tv_time.setText(mData.getPool_time());
		tv_start.setText(mData.getFrom_addr());
		tv_end.setText(mData.getTo_addr());
		tv_money.setText("￥"+mData.getFare());
		tv_name.setText(mData.getUname());
		from_lat = mData.getFrom_latitude(); //出发地纬度 
		from_lng = mData.getFrom_longitude(); //出发地经度 
		to_lat = mData.getTo_latitude();  //目的地纬度
		to_lng = mData.getTo_longitude();  //目的地经度 
		Log.e("order_map",""+from_lat+","+from_lng+","+to_lat+","+to_lng);
		// All four coordinates being "0" means no location, so no markers are added; any other mix
		// is parsed as doubles.
		if(!("0".equals(from_lat) && "0".equals(from_lng) && "0".equals(to_lat) && "0".equals(to_lng))){
			//map
			LatLng latlngStart = new LatLng(Double.parseDouble(from_lat),Double.parseDouble(from_lng));
			MarkerOptions optStart = new MarkerOptions();
			optStart.position(latlngStart);
			optStart.icon(BitmapDescriptorFactory.fromResource(R.drawable.d8_start));
			optStart.perspective(true);
			optStart.draggable(true);
			markerOptions.add(optStart);
			
			LatLng latlngEnd = new LatLng(Double.parseDouble(to_lat),Double.parseDouble(to_lng));
			MarkerOptions optEnd = new MarkerOptions();
			optEnd.position(latlngEnd);
			optEnd.icon(BitmapDescriptorFactory.fromResource(R.drawable.d8_end));
			optEnd.perspective(true);
			optEnd.draggable(true);
			markerOptions.add(optEnd);
			// Passing true moves the camera to fit both markers, replacing the zoom-8 view from
			// onCreate.
			aMap.addMarkers(markerOptions, true);
		}
		// Only status 1 enables the take button; 0, 2, 3 and 4 disable it and show their label.
		int state = Integer.parseInt(mData.getOrder_status());
		switch (state) {
		case 0:
			tv_state.setVisibility(View.VISIBLE);
			tv_state.setText("已取消");
			btn_get_order
					.setBackground(getResources().getDrawable(R.drawable.d15_unbutton));
			btn_get_order.setEnabled(false);
			break;
		case 1:
			tv_state.setVisibility(View.GONE);
			btn_get_order.setBackground(getResources().getDrawable(
					R.drawable.btn_login));
			btn_get_order.setEnabled(true);
			break;
		case 2:
			tv_state.setVisibility(View.VISIBLE);
			tv_state.setText("等待付款");
			btn_get_order.setBackground(getResources().getDrawable(
					R.drawable.d15_unbutton));
			btn_get_order.setEnabled(false);
			break;
		case 3:
			tv_state.setVisibility(View.VISIBLE);
			tv_state.setText("已支付");
			btn_get_order
					.setBackground(getResources().getDrawable(R.drawable.d15_unbutton));
			btn_get_order.setEnabled(false);
			break;
		case 4:
			tv_state.setVisibility(View.VISIBLE);
			tv_state.setText("已确认");
			btn_get_order.setBackground(getResources().getDrawable(
					R.drawable.d15_unbutton));
			btn_get_order.setEnabled(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Keeps a second init call from fetching and configuring the map again.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setScaleControlsEnabled(true);
			UiSettings settings = aMap.getUiSettings();
			settings.setMyLocationButtonEnabled(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle callback is forwarded so the map resumes, pauses, saves state and is
		// destroyed along with the activity.
		mapView.onResume();
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
