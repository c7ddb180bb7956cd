/*
 * Collects a long-distance booking made of a departure date, a start city, a destination city and
 * a required note, then sends it with serverDao.doCreateLongOrder. One click listener serves every
 * tappable view. The flag field is set just before the city picker is launched and tells
 * onActivityResult which of the two city labels gets the returned names. doCreateOrder reads every
 * value back from the on-screen labels, so that label text is the only place the user's choices
 * are stored.
 */
package com.torvero.qk_pin.activity.d;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.base.LogOut;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.CitySelectActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.City;

import java.util.Calendar;

import org.velvelin.melody.cdpackage.widget.PickerDay;

/**
 * 长途预约
 */
public class LongOrderAppointmentActivity extends BaseActivity {

	private Button btn_confirm;
	private LinearLayout ll_start_city,ll_time,ll_target_city;
	private TextView tv_start_city,tv_time,tv_target_city;
	private EditText et_addtion;
	// 时间选择器
	private PickerDay pd;
	/**
	 * Both city launches use this one request code, so start and destination are told apart by
	 * flag, not by the code.
	 */
	private static final int REQUEST_CITY = 100;
	/**
	 * 1 means the start city is being picked and 2 the destination; it starts at 1 and is written
	 * by the click handler before startActivityForResult.
	 */
	private int flag = 1;
	/**
	 * These four fields are refilled from trimmed label and input text on each call to
	 * doCreateOrder.
	 */
	private String pool_time = "";
	private String f_addr = "";
	private String to_addr = "";
	private String leave = "";
	/**
	 * Created during field initialisation and used only to run finish after a delay.
	 */
	private Handler mHandler = new  Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_long_order_appointment);
		ViewGroup il_topbar = (ViewGroup)findViewById(R.id.il_topbar);
		((TextView)il_topbar.findViewById(R.id.tv_title)).setText("长途预约");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		ll_start_city = (LinearLayout)findViewById(R.id.ll_start_city);
		ll_target_city = (LinearLayout)findViewById(R.id.ll_target_city);
		tv_start_city = (TextView)findViewById(R.id.tv_start_city);
		tv_target_city = (TextView)findViewById(R.id.tv_target_city);
		et_addtion = (EditText)findViewById(R.id.et_addtion);
		ll_time = (LinearLayout)findViewById(R.id.ll_time);
		tv_time = (TextView)findViewById(R.id.tv_time);
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		ll_time.setOnClickListener(listener);
		ll_start_city.setOnClickListener(listener);
		ll_target_city.setOnClickListener(listener);
		btn_confirm.setOnClickListener(listener);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the city picker is handled, so a cancelled pick leaves
		// both labels unchanged.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CITY) {
			if(data != null) {
				// Up to three city levels come back, and each one that is null is skipped.
				City city1 = (City) data.getSerializableExtra("city_1");
				City city2 = (City) data.getSerializableExtra("city_2");
				City city3 = (City) data.getSerializableExtra("city_3");
				LogOut.d(TAG, "city1:"+city1+",city2:"+city2+",city3:"+city3);
				StringBuffer sbCode = new StringBuffer();
				StringBuffer sbName = new StringBuffer();
				if(city1 != null){
					sbCode.append(city1.area_id).append(",");
					// Names are joined with no separator, so the titles "A" and "B" show as "AB".
					sbName.append(city1.title).append("");
				}
				if(city2 != null){
					sbCode.append(city2.area_id).append(",");
					sbName.append(city2.title).append("");
				}
				if(city3 != null){
					sbCode.append(city3.area_id).append(",");
					sbName.append(city3.title).append("");
				}
				// Drops the trailing comma, so "1,2," becomes "1,2"; when every city is null the
				// buffer is empty and nothing is removed.
				if(sbCode.length() > 0){
					sbCode.deleteCharAt(sbCode.length()-1);
				}
				// A flag value other than 1 or 2 updates neither label.
				if(flag == 1){//出发城市
					tv_start_city.setText(sbName);
				}else if(flag == 2){//目的地城市
					tv_target_city.setText(sbName);
				}
			}
		}
	}
	private void doCreateOrder() {
		pool_time = tv_time.getText().toString().trim();
		f_addr = tv_start_city.getText().toString().trim();
		to_addr = tv_target_city.getText().toString().trim();
		leave = et_addtion.getText().toString().trim();
		
		// Checks run in this order and only the first empty field is reported; no request is sent
		// until all four fields have text.
		if(TextUtils.isEmpty(pool_time)){
			showMessageByRoundToast("请选择出发时间");
		}else if(TextUtils.isEmpty(f_addr)){
			showMessageByRoundToast("请选择出发城市");
		}else if(TextUtils.isEmpty(to_addr)){
			showMessageByRoundToast("请选择目的城市");
		}else if(TextUtils.isEmpty(leave)){
			showMessageByRoundToast("请填写注意事项或留言");
		}else{
			serverDao.doCreateLongOrder(pool_time, f_addr, to_addr, leave, new RequestCallBack<String>(){

				@Override
				public void start() {
					showDialogByProgressDialog("");
				}

				@Override
				public void finish(NetResponse<String> result) {
					cancelByProgressDialog();
					// On failure the progress dialog is closed, no message is shown and the screen
					// stays open.
					if(result.netMsg.success){
						showMessageByRoundToast(result.desc);
						// The server's desc is shown as a toast first, and the screen closes 500
						// ms later on the main thread.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								LongOrderAppointmentActivity.this.finish();//退出当前界面
							}
						}, 500);
					}
				}});
		}
	}
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// This one Intent is used by both city cases, and each sets CitySelectActivity as its
			// target.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_confirm:
				doCreateOrder();
				break;
			case R.id.ll_time:
				Calendar calendar = Calendar.getInstance();
				// The date dialog opens on today's date.
				new DatePickerDialog(LongOrderAppointmentActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						// The month is zero-based, so it is shifted by one and padded to two
						// digits: month 2 gives "03" and month 10 gives "11". The day is padded
						// the same way, so 5 gives "05".
						String m = "0";
						if((month+1) < 10){
							m += (month+1);
						}else{
							m = (month+1)+"";
						}
						String d = "";
						if(dayOfMonth < 10){
							d += "0"+dayOfMonth;
						}else{
							d += dayOfMonth;
						}
						tv_time.setText(year + "-" + m + "-" + d);
					}
				}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.ll_start_city:
				flag = 1;
				intent.setClass(LongOrderAppointmentActivity.this,CitySelectActivity.class);
				startActivityForResult(intent, REQUEST_CITY);
				break;
			case R.id.ll_target_city:
				flag = 2;
				intent.setClass(LongOrderAppointmentActivity.this,CitySelectActivity.class);
				startActivityForResult(intent, REQUEST_CITY);
				break;
			case R.id.btn_ok://提交时间
				// The hour and minute come from the wheels PickerDay holds statically and are
				// padded to HH:mm, so 9 and 5 give "09:05", which replaces tv_time.
				int hour = PickerDay.hours.getCurrentItem();
				int minute = PickerDay.min.getCurrentItem();
				String h = "";
				String m = "";
				if(hour < 10){
					h = "0"+hour;
				}else{
					h = hour+"";
				}
				if(minute < 10){
					m = "0"+minute;
				}else{
					m = minute+"";
				}
				tv_time.setText(h + ":" + m);
				pd.dismiss();
				break;
			case R.id.btn_cancle:
				pd.dismiss();
				break;
			default:
				break;
			}
		}
	};
}
