/*
 * Lets the user choose a home (flag 1) or company (flag 2) location by panning a map under a fixed
 * center marker. The map opens at zoom 13, centered on the saved "LOCATION" preference when one
 * exists. Each time the camera settles, the center coordinates are stored and reverse-geocoded in
 * the background into the address shown on screen. Confirming returns a PoiItem with the last
 * center and address as the "data" extra with RESULT_OK. The MapView receives the activity's
 * lifecycle calls.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

import java.util.List;

/**
 * 
 * 
 * 页面 选择地点
 *
 */
public class D8_Activity extends BaseActivity   {
	
	private AMap aMap;
	
	private MapView mapView;
	
	private PoiSearch poiSearch;
	
    private PoiSearch.Query query;// Poi查询条件类
    
    private PoiResult poiResult; // poi返回的结果
    
    private TextView tv_address;
    
    private Button btn_center;
    
    /**
     * Updated on every camera settle and returned on confirm; both stay 0.0 until the first
     * settle.
     */
    private double latitude;
    
    private double longitude;
    
	private String lat = "";// 纬度
	
	private String lng = "";// 经度
	
	/**
	 * Cleared on each settle and filled by the background lookup, so confirming before the lookup
	 * ends returns an empty address.
	 */
	private String address = ""; // 地址
	
	/**
	 * 1 titles the screen for home and 2 for company; any other value keeps the layout's default
	 * title and marker background.
	 */
	private int flag = 1;
	
	private String keyWord = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d8);
		flag = getIntent().getIntExtra("flag", 1);
		tv_address = (TextView)findViewById(R.id.tv_address);
		btn_center = (Button)findViewById(R.id.btn_center);
		tv_address.setAlpha(50);
		
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 创建地图
		// 定位
				String location = MainApp.getPref("LOCATION", "");
				// The preference is expected as "lat,lng", split at the comma, e.g. "39.9,116.4"
				// gives lat "39.9" and lng "116.4".
				if (!location.equals("")) {
					lat = location.split(",")[0];
					lng = location.split(",")[1];
				}
		// Must run before the aMap calls below, because it is where aMap gets assigned.
		init();
	
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tvTitle = (TextView) il_topbar.findViewById(R.id.tv_title);
		if(flag == 1){
			tvTitle.setText("选择家的位置");
			btn_center.setBackgroundResource(R.drawable.d8_start);
		}else if(flag == 2){
			tvTitle.setText("选择公司位置");
			btn_center.setBackgroundResource(R.drawable.d8_end);
		}
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);// 返回
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("确定");
		tv_right.setOnClickListener(listener);
		
		 aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
	     aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		 aMap.moveCamera(CameraUpdateFactory.zoomTo(13));// 设置地图的缩放比例
		 // 没有保存的位置时不移动中心
		 if (!lat.equals("") && !lng.equals("")) {
			 aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double.parseDouble(lat	), Double.parseDouble(lng))));// 设置地图中心位置
		 }
		 
		 // 获取我位置中心点的经纬度
		 aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			@Override
			public void onCameraChangeFinish(CameraPosition position) {
					latitude = aMap.getCameraPosition().target.latitude;// 纬度
		        	longitude = aMap.getCameraPosition().target.longitude;// 经度
		            // Multiplying by 1e6 and casting to int truncates the coordinates to six
		            // decimals, e.g. 39.90421096 becomes 39904210 and then 39.90421 for the
		            // lookup.
		            GeoPoint geo = new GeoPoint((int) (latitude * 1000000), (int) (longitude * 1000000));// 构造地理对象
		            Geocoder mGeocoder = new Geocoder(D8_Activity.this);
		            double latitude1 = geo.getLatitudeE6() / 1000000.0;
		            double longitude1 = geo.getLongitudeE6() / 1000000.0;
		            
		            address = "";
		            // The lookup goes to the network, so it runs off the UI thread; lookups run one
		            // at a time, in order, so the last settle's address is the one kept.
		            new AsyncTask<Void, Void, Boolean>() {
		            	@Override
		            	protected Boolean doInBackground(Void... params) {
				            try {
				                // Up to three candidates are requested, but only the first is
				                // used.
				                List<Address> listAddress = mGeocoder.getFromLocation(latitude1, longitude1, 3);
				                if (listAddress.size() != 0) {
				                	Address addr = listAddress.get(0);
				                	// 获取到的乱七八糟的字段
				                    address = addr.getCountryName()+addr.getLocality() +
				                    		(addr.getSubLocality() == null ? "" : addr.getSubLocality())+
				                    		(addr.getThoroughfare() == null ? "" : addr.getThoroughfare())+
				                    		(addr.getSubThoroughfare() == null ? "" :addr.getSubThoroughfare())+
				                    		addr.getFeatureName();
				                    return true;
				                }
				            } catch (Exception e) {
				            }
			            	return false;
		            	}

		            	@Override
		            	protected void onPostExecute(Boolean found) {
		            		// When nothing is found, the label keeps its previous text even though
		            		// the address field was cleared.
		            		if (found)
		            			tv_address.setText(address);
		            	}
		            }.execute();
			}
			 
			@Override
			public void onCameraChange(CameraPosition position) {
				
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
			case R.id.tv_right:
				Intent intent = new Intent();
				
				// The result carries id "1", the last settled center, the address as title and an
				// empty snippet.
				LatLonPoint latlng = new LatLonPoint(latitude,longitude);
				PoiItem pi = new PoiItem("1", latlng, address, "");
				
				intent.putExtra("data", pi);
				setResult(RESULT_OK, intent);
				finish();
				break;
			
			default:
				break;
			}
		}
	};

	public void searchButton() {
	}
	
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null check means repeated calls reuse the same map and do not apply the UI settings
		// again.
		if (aMap == null) {
			aMap = mapView.getMap();		
			aMap.getUiSettings().setScaleControlsEnabled(true);// 设置是否显示缩放控件（添加加减按钮）
			aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		}
	}

	/**
	 * MapView needs each lifecycle callback forwarded to it in order to resume, pause, save and
	 * release the map.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
