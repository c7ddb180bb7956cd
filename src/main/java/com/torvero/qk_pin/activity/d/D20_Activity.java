/*
 * Screen for booking a shared ride home from work: it loads the user's saved home and company
 * addresses from the server, lets the user pick a departure time, change either address, add a
 * thank-you tip and a message, then posts an order. Each time both coordinates are known, an
 * asynchronous bus-route search is started, and its callback prices the ride. The callback takes a
 * taxi fare, halves it into the pooled fare, and adds the tip. The fields holding the addresses,
 * coordinates and costs are shared by the click handlers, the network callbacks and the route
 * callbacks. The order can only be posted once a time, both addresses and a positive taxi fare are
 * present.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.util.DateUtil;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.data.UserInfoData;

import java.text.NumberFormat;
import java.util.Date;

import org.velvelin.melody.cdpackage.widget.PickerDay;
import org.velvelin.melody.cdpackage.widget.Utils;
import org.json.JSONObject;

public class D20_Activity extends BaseActivity implements RouteSearch.OnRouteSearchListener,
		PoiSearch.OnPoiSearchListener {
	/**
	 * Time picker created on each tap of the time field; the OK and cancel buttons dismiss this
	 * same instance.
	 */
	private PickerDay pd;
	private TextView tv_time, tv_home, tv_company,tv_money,tv_title,tv_distance;
	private Button btn_thanks, btn_message, btn_confirm;
	private String message = "", dateStr,f_addr,c_addr,f_time,c_time;
	/**
	 * Static, so the chosen tip outlives one instance of this screen; it is also mirrored in the
	 * "tip" preference.
	 */
	private static String tip = "";// 小费
	/**
	 * Records which address the picker was opened for, so onActivityResult knows whether to
	 * overwrite the home or the company fields.
	 */
	private int flag = 1;// 1:家 2：公司
	private static final int REQUEST_LINE = 101;
	private static final int REQUEST_MSG = 102;
	private PoiItem poiItem;
	private PopupMenu pMenu;
	/**
	 * Static cost state in kilometres and yuan, shared between the route callback, the tip menu
	 * and doPost.
	 */
	private static double distance, taix_cost,pin_cost,total_cost;
	private Handler mHandler = new Handler();
	private RouteSearch routeSearch;
	/**
	 * Shows every cost and distance with at most one decimal place, e.g. 6.5 or 12.3, once
	 * initView has set the limit.
	 */
	NumberFormat nf  = NumberFormat.getNumberInstance();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d20);
		initView();
		// Today's date; the picker only supplies hour and minute, so this prefix completes the
		// departure time string.
		dateStr =  DateUtil.getNowDateShort();
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText("约车下班");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("计费规则");
		tv_right.setOnClickListener(listener);
		// Restores any tip saved earlier; the price shown is recomputed from the preference when
		// the route result arrives.
		tip = MainApp.getPref("tip", "0");
	}

	private void initView() {
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		btn_thanks = (Button) findViewById(R.id.btn_thanks);
		btn_message = (Button) findViewById(R.id.btn_message);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		tv_time.setOnClickListener(listener);
		tv_home.setOnClickListener(listener);
		tv_company.setOnClickListener(listener);
		btn_confirm.setOnClickListener(listener);
		btn_message.setOnClickListener(listener);
		btn_thanks.setOnClickListener(listener);
		nf.setMaximumFractionDigits(1);
		
		// Fetches the saved route at once, so the address fields fill in and a price search can
		// start without user input.
		getLine();
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_right:
				intent.setClass(D20_Activity.this, BillRuleActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_confirm:
				doPost();
				break;
			case R.id.tv_time:
				// Passing this listener to the picker routes its OK and cancel clicks back into
				// the btn_ok and btn_cancle cases below.
				pd = new PickerDay(D20_Activity.this, Utils.getIntegerWeekNumber(new Date())+"-"+8+"-"+0, listener);
				pd.showAtLocation(v, Gravity.CENTER, 0, 0);
				break;
			case R.id.btn_ok:
				// Reads the picker's static wheels; the zero padding below turns hour 8, minute 5
				// into "08:05", giving e.g. "<today> 08:05".
				int hour = PickerDay.hours.getCurrentItem();
				int minute = PickerDay.min.getCurrentItem();
				String hourStr = "", minStr = "";
				if (hour < 10) {
					hourStr = "0" + hour;
				} else {
					hourStr = hour + "";
				}
				if (minute < 10) {
					minStr = "0" + minute;
				} else {
					minStr = minute + "";
				}
				tv_time.setText(dateStr + " " + hourStr + ":"
						+ minStr);
				pd.dismiss();
				break;
			case R.id.btn_cancle:
				pd.dismiss();
				break;
			// Both address fields open the same picker screen, and only the flag passed to it
			// differs.
			case R.id.tv_home:
				flag = 1;
				intent.setClass(D20_Activity.this, D22_Activity.class);
				intent.putExtra("flag", flag);
				startActivityForResult(intent, REQUEST_LINE);
				break;
			case R.id.tv_company:
				flag = 2;
				intent.setClass(D20_Activity.this, D22_Activity.class);
				intent.putExtra("flag", flag);
				startActivityForResult(intent, REQUEST_LINE);
				break;
			case R.id.btn_message:
				intent.setClass(D20_Activity.this, BindMessageActivity.class);
				startActivityForResult(intent, REQUEST_MSG);
				break;
			case R.id.btn_thanks:
				pMenu = new PopupMenu(D20_Activity.this, v);
				MenuInflater mInflater = pMenu.getMenuInflater();
				mInflater.inflate(R.menu.tip_menu, pMenu.getMenu());
				pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						// Each item fixes the tip and adds it to the pooled fare, e.g. a pooled
						// fare of 20 with item3 shows 30, and saves the tip so a later route
						// result keeps it.
						case R.id.item1:
							tip = "0";
							total_cost = pin_cost;
							tv_money.setText(nf.format(pin_cost)+"元");
							btn_thanks.setText("+感谢费");
							MainApp.savePref("tip", tip);
							break;
						case R.id.item2:
							tip = "5";
							total_cost = pin_cost+5;
							tv_money.setText(nf.format(total_cost)+"元");
							btn_thanks.setText("+感谢费5元");
							MainApp.savePref("tip", tip);
							break;
						case R.id.item3:
							tip = "10";
							total_cost = pin_cost+10;
							tv_money.setText(nf.format(total_cost)+"元");
							btn_thanks.setText("+感谢费10元");
							MainApp.savePref("tip", tip);
							break;
						case R.id.item4:
							tip = "15";
							total_cost = pin_cost+15;
							tv_money.setText(nf.format(total_cost)+"元");
							btn_thanks.setText("+感谢费15元");
							MainApp.savePref("tip", tip);
							break;
						case R.id.item5:
							tip = "20";
							total_cost = pin_cost+20;
							tv_money.setText(nf.format(total_cost)+"元");
							btn_thanks.setText("+感谢费20元");
							MainApp.savePref("tip", tip);
							break;
						case R.id.item6:
							tip = "50";
							total_cost = pin_cost+50;
							tv_money.setText(nf.format(total_cost)+"元");
							btn_thanks.setText("+感谢费50元");
							MainApp.savePref("tip", tip);
							break;
						case R.id.item7:
							tip = "100";
							total_cost = pin_cost+100;
							tv_money.setText(nf.format(total_cost)+"元");
							btn_thanks.setText("+感谢费100元");
							MainApp.savePref("tip", tip);
							break;

						default:
							break;
						}
						// Returning false leaves the click unconsumed by this handler.
						return false;
					}
				});
				pMenu.show();
				break;
			}
		}
	};
	
	/**
	 * Zero means not yet known; the route search is only started once the home latitude is
	 * positive.
	 */
	private double f_lat= 0.0, f_lng = 0.0, c_lat = 0.0, c_lng = 0.0;

	
	private void getLine(){
		serverDao.getLine(new RequestCallBack<String>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if(result.netMsg.success){
					try {
						JSONObject json = new JSONObject(result.content);
						// optDouble yields NaN for a missing key; NaN fails the f_lat<=0 test, so
						// the toString check below is what stops such points from being searched.
						f_lat = json.optDouble("f_latitude");
						f_lng = json.optDouble("f_longitude");
						f_addr = json.optString("f_addr");
						f_time = json.optString("f_time");
						c_lat = json.optDouble("c_latitude");
						c_lng = json.optDouble("c_longitude");
						c_addr = json.optString("c_addr");
						c_time = json.optString("c_time");
						tv_home.setText(f_addr);
						tv_company.setText(c_addr);
						
						// Written as a negation so that a NaN latitude passes this test and is
						// left for the NaN check below.
						if(!(f_lat<=0)){
							LatLonPoint startPoint = new LatLonPoint(f_lat, f_lng);
							LatLonPoint endPoint = new LatLonPoint(c_lat, c_lng);
							if(!startPoint.toString().contains("NaN") && !endPoint.toString().contains("NaN")){
								searchRouteResult(startPoint,endPoint);
							}
						}
						
					} catch (Exception e) {
					}
				}
				
			}
		});
		
	}
	
	private void doPost() {
		// Checks run in this order and only the first missing item is reported; taix_cost stays 0
		// until a route result has priced the trip.
		if(TextUtils.isEmpty(tv_time.getText().toString().trim())){
			showMessageByRoundToast("请选择出发时间");
		}else if(TextUtils.isEmpty(f_addr)){
			showMessageByRoundToast("请选择家的地址");
		}else if(TextUtils.isEmpty(c_addr)){
			showMessageByRoundToast("请选择公司地址");
		}else if(taix_cost <= 0){
			showMessageByRoundToast("未能获取打车费用");
		}else{
			// Sends the total and distance formatted to one decimal, while the taxi fare is
			// truncated to whole yuan by the int cast.
			serverDao.doCreateOrder(nf.format(total_cost), tip,message, nf.format(distance)+"", (int)taix_cost+"", tv_time.getText().toString(),f_addr,f_lat+"",f_lng+"",c_addr,c_lat+"",c_lng+"", new RequestCallBack<String>() {

				@Override
				public void start() {
					showDialogByProgressDialog("");
				}

				@Override
				public void finish(NetResponse<String> result) {
					cancelByProgressDialog();
					if(result.netMsg.success){
						showMessageByRoundToast(result.desc);
						// The one-second delay leaves the server's message visible before this
						// screen closes.
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								try {
									Intent intent = new Intent(D20_Activity.this, D25_Activity.class);
									intent.putExtra("sex", UserInfoData.getCurrentUser().getSex());
									intent.putExtra("f_lat", f_lat);
									intent.putExtra("f_lng", f_lng);
									intent.putExtra("f_addr", f_addr);
									
									intent.putExtra("t_lat", c_lat);
									intent.putExtra("t_lng", c_lng);
									intent.putExtra("t_addr", c_addr);
									intent.putExtra("fare", nf.format(total_cost));
									intent.putExtra("pool_time", tv_time.getText().toString().trim());
									// The response content is passed on as the order id.
									intent.putExtra("order_id", result.content);
									intent.putExtra("flag", "2");
									startActivity(intent);
									D20_Activity.this.finish();
									// Clears the saved tip after the order, so the next booking
									// starts with no tip.
									MainApp.savePref("tip", "0");
								} catch (Exception e) {
								}
							}
						}, 1000);
					}
					
				}
			});
		}
	}

	
	/**
	 * Builds a bus query for a fixed city between the two saved points and logs the taxi cost of
	 * that result object; the only field it changes is the straight-line distance in kilometres.
	 */
	private void getCost(){
		BusRouteResult br = new BusRouteResult();

		RouteSearch.BusRouteQuery busQuery = new RouteSearch.BusRouteQuery (new RouteSearch.FromAndTo(
				new LatLonPoint(f_lat, f_lng),
				new LatLonPoint(c_lat, c_lng)), 1,
				"北京", 0);

		br.setBusQuery(busQuery);

		br.setStartPos(new LatLonPoint(f_lat, f_lng));
		br.setTargetPos(new LatLonPoint(c_lat, c_lng));

		Log.e("getTaxi","taxiCost:"+br.getTaxiCost());
		distance = getDistance(f_lng, f_lat, c_lng, c_lat) / 1000.0;
	}
		
	/**
	 * Only starts the search; the price is set later in onBusRouteSearched. The query uses the
	 * city saved under CITY_NAME, or an empty string when none is saved.
	 */
	public void searchRouteResult(LatLonPoint startPoint,LatLonPoint endPoint) {
		try {
			routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);

			final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
			// 第一个参数表示路径规划的起点和终点，第二个参数表示搜索路径的模式，第三个参数表示搜索城市，第四个参数表示是否计算夜班车，0表示不计算
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, 0, MainApp.getPref("CITY_NAME", ""), 0);
			routeSearch.calculateBusRouteAsyn(query);
		} catch (Exception e) {
		}
	}

	
	/**
	 * Haversine great-circle distance in metres on a sphere of the WGS84 equatorial radius.
	 * Math.round returns a long and the division is integer division, so the result is whole
	 * metres.
	 */
	private double getDistance(double longitude1, double latitude1,
							   double longitude2, double latitude2) {
		double Lat1 = rad(latitude1);
		double Lat2 = rad(latitude2);
		double a = Lat1 - Lat2;
		double b = rad(longitude1) - rad(longitude2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)
		return Math.round(s * 10000) / 10000;
	}

	private double rad(double d) {
		return d * Math.PI / 180.0;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers leave every field unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_LINE:
				try {
					// The picker returns a PoiItem under "data"; its title becomes the address
					// shown.
					poiItem = data.getParcelableExtra("data");
					if (flag == 1) {
						f_addr = poiItem.getTitle();
						f_lat = poiItem.getLatLonPoint().getLatitude();
						f_lng = poiItem.getLatLonPoint().getLongitude();
						tv_home.setText(f_addr);
					} else if (flag == 2) {
						c_addr = poiItem.getTitle();
						c_lat = poiItem.getLatLonPoint().getLatitude();
						c_lng = poiItem.getLatLonPoint().getLongitude();
						tv_company.setText(c_addr);
					}
					// The trip is re-priced after either address changes. A company still at 0,0
					// is searched as it stands.
					if(f_lat>0){
						LatLonPoint startPoint = new LatLonPoint(f_lat, f_lng);
						LatLonPoint endPoint = new LatLonPoint(c_lat, c_lng);
						if(!startPoint.toString().contains("NaN") && !endPoint.toString().contains("NaN")){
							searchRouteResult(startPoint,endPoint);
						}
					}
				} catch (Exception e) {
				}
				break;
			case REQUEST_MSG:
				// An empty message resets the button label, so an earlier message is dropped as
				// well.
				if (TextUtils.isEmpty(data.getStringExtra("message"))) {
					message = "";
					btn_message.setText("捎句话");
				} else {
					message = data.getStringExtra("message");
					btn_message.setText("已捎句话");
				}
				tv_money.setText(nf.format(total_cost)+"元");
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		try {
			// Ignores results that arrive before a home point is known.
			if(f_lat<=0)return;
			// The price uses straight-line distance, not the route length, to decide between the
			// flat fare and the search's taxi estimate.
			distance = getDistance(f_lng, f_lat, c_lng, c_lat) / 1000.0;
			// Over 3 km the search's taxi cost is used; otherwise a flat 13, which halves to a
			// pooled fare of 6.5.
			if(distance>3){//大于3公里的 计算打车 否则默认打车费13
				// A missing or non-positive estimate zeroes all costs, so doPost refuses the order
				// until a later search succeeds.
				if(result == null || result.getTaxiCost() <= 0){
					taix_cost = 0;
					pin_cost = 0;
					total_cost = 0;
					tv_money.setText("");
					tv_distance.setText("");
					showMessageByRoundToast("未能获取打车费用");
					return;
				}
				taix_cost = result.getTaxiCost();
			}else{
				taix_cost = 13;
			}
			pin_cost = taix_cost/2.0;
			// The tip is re-read from preferences, so a tip chosen before the result arrived is
			// kept, e.g. taxi 40, pooled 20, tip 5 shows 25.
			tip = MainApp.getPref("tip", "0");
			if(TextUtils.isEmpty(tip)){
				tip = "0";
			}
			// parseInt works because the tip is always one of the whole numbers set by the menu or
			// "0".
			total_cost = pin_cost+Integer.parseInt(tip);

			tv_money.setText(nf.format(total_cost)+"元");
			tv_distance.setText("约"+nf.format(distance)+"km打车大约"+nf.format(taix_cost)+"元");
		} catch (Exception e) {
		}
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		try {
			// Reads the first path only; with no paths, get(0) throws and the empty catch skips
			// the whole update.
			Log.e("onDriveRouteSearched","onDriveRouteSearched:"+result.getPaths().get(0).getDistance()+">>>"
					+result.getPaths().get(0).getTollDistance()+">>>"+result.getPaths().get(0).getTolls());
			System.out.println("lng:"+f_lng+",lat:"+f_lat);
			distance = getDistance(f_lng, f_lat, c_lng, c_lat) / 1000.0;
			// Above 3 km taix_cost keeps whatever an earlier search stored. The total here leaves
			// the tip out.
			if(!(distance>3)){
				taix_cost = 13;
			}
			pin_cost = taix_cost/2.0;
			total_cost = pin_cost;

			tv_money.setText(nf.format(total_cost)+"元");
			tv_distance.setText("约"+nf.format(distance)+"km打车大约"+nf.format(taix_cost)+"元");
		} catch (Exception e) {
		}
	}

	/**
	 * Walk and POI results are not used; these empty bodies exist only to satisfy the two listener
	 * interfaces.
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	@Override
	public void onPoiSearched(PoiResult arg0, int arg1) {

	}
}
