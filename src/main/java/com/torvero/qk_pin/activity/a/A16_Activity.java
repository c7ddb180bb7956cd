/*
 * Shows the age and star sign for a birth date and returns them to the calling screen. The date
 * comes from a "birthday" extra in year-month-day form, and falls back to 1990-01-01 when the
 * extra is empty. Tapping the age opens a date picker, which updates the star sign, the age and
 * the birthday field. Confirm returns the sign text, the age text and the birthday string through
 * setResult. Back cancels the screen without any data.
 */
package com.torvero.qk_pin.activity.a;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.utils.GetAgeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 星座年龄
 */
public class A16_Activity extends BaseActivity{

	private TextView  tv_age;     //年龄
	private TextView  tv_constellation;//星座
	private DatePickerDialog datePickerDialog;
	
	/**
	 * Holds the incoming extra, which is null when that extra is absent. After a date is accepted
	 * in the picker it holds the zero-padded "yyyy-MM-dd" string. It is returned unchanged on
	 * confirm if no date was picked.
	 */
	private String birthday="";
	
	/**
	 * These three fields use a 1-based month (January = 1), unlike Calendar. They seed both the
	 * first display and the date picker.
	 */
	private int initYear=1990;   //默认显示的日期
    private int initMonth=1;   
    private int initDay=1;    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_age);
		MainApp.addActivity(this);
		birthday=getIntent().getStringExtra("birthday");
		System.out.println("================"+birthday);
		
		//年龄默认值
		 if (!TextUtils.isEmpty(birthday)){
    			
				try {
					// Splits on "-", so "1995-07-23" gives 1995, 7 and 23. A NumberFormatException
					// only stops at the failing part, so parts parsed before it keep their new
					// values.
					initYear=Integer.parseInt(birthday.split("-")[0]);
					initMonth=Integer.parseInt(birthday.split("-")[1]);
					initDay=Integer.parseInt(birthday.split("-")[2]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
    			
    		}else{
    			 initYear=1990;   //默认显示的日期
    	         initMonth=1;   
    	         initDay=1;    
    		}
		
		tv_age=(TextView) findViewById(R.id.tv_age);
		tv_constellation=(TextView) findViewById(R.id.tv_constellation);
		
		ViewGroup il_topbar=(ViewGroup) findViewById(R.id.il_topbar);
		((TextView)il_topbar.findViewById(R.id.tv_title)).setText("星座年龄");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right=(TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("确定");
		tv_age.setOnClickListener(listener);
		tv_right.setOnClickListener(listener);
		
		Calendar birthCal=Calendar.getInstance();
		// Calendar 的月份从 0 开始
		birthCal.set(initYear, initMonth-1, initDay);
		// Age is the number of whole calendar years since the birth date; it goes up on the
		// birthday itself.
		int age=GetAgeUtil.CaculateAge(birthCal.getTime());
		tv_age.setText(age+"岁");
		// getXingzuo takes a 1-based month, so initMonth is passed without adjustment.
		tv_constellation.setText(getXingzuo(initMonth, initDay));
	}
	
	private void showDateDialog(){
		
		// The dialog is built only on the first tap and reused after that. It is seeded from
		// initYear, initMonth and initDay, which onDateSet never updates.
		if (datePickerDialog==null) {
			Calendar c = Calendar.getInstance(Locale.getDefault());
			
			datePickerDialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
						
					    Date now=new Date(System.currentTimeMillis());
					    Date set=new Date(year, monthOfYear+1, dayOfMonth);
					    Calendar birthCal=Calendar.getInstance();
					    // monthOfYear from the picker is 0-based. It goes straight to Calendar but
					    // gets +1 for getXingzuo and for the stored string.
					    birthCal.set(year, monthOfYear, dayOfMonth);
					    int age=GetAgeUtil.CaculateAge(birthCal.getTime());
					    // A date giving an age under 12 shows a toast and returns early, so the
					    // sign, the age and birthday keep their previous values.
					    if(age<12){
					    	showMessageByRoundToast("年龄不能小于12岁");
					    	return;
					    }
					    tv_constellation.setText(getXingzuo(monthOfYear + 1, dayOfMonth));
					    String ageStr=year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日";
					    String month="";
					    String day="";
					    // Zero-pads the month and day. For example, March 5 arrives as monthOfYear
					    // 2 and becomes "03" and "05", giving "1995-03-05", the same form onCreate
					    // parses back.
					    if(monthOfYear+1<10){
					    	month="0"+(monthOfYear+1);
					    }else{
					    	month=(monthOfYear+1)+"";
					    }
					    if(dayOfMonth<10){
					    	day="0"+dayOfMonth;
					    }else{
					    	day=dayOfMonth+"";
					    }
					    birthday=year+"-"+month+"-"+day;
					    Log.e("age", birthday);
					    String temp=tv_age.getText().toString().trim();
					    if(!temp.equals(ageStr)){
					    	tv_age.setText(age+"岁");
						}
				}
			}, initYear, initMonth-1, initDay);
		}
		
		datePickerDialog.show();
		
		
	}
	/** 点击事件监听器 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:// 返回
				// Back ends the screen with RESULT_CANCELED and no data.
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.tv_right:// 确定
				// setResult sends these extras to the caller's onActivityResult. The age extra
				// includes its "岁" suffix.
				Intent intent=new Intent(A16_Activity.this, SupplyActivity.class);
				intent.putExtra("content", tv_constellation.getText().toString().trim());
				intent.putExtra("age", tv_age.getText().toString().trim());
				intent.putExtra("birthday", birthday);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case R.id.tv_age:
				showDateDialog();
				break;
			}
		}
	}; 
	
	
	/**
	 * 获取星座
	 * @param monthOfYear 月
	 * @param dayOfMonth 日
	 * @return 星座名称
	 */
	private String getXingzuo(int monthOfYear,int dayOfMonth){
		// Each month has a cutoff day: days up to it get the first sign, later days the second.
		// For example, month 1 with day 19 gives 摩羯座 and day 20 gives 水瓶座. A month outside 1 to 12
		// returns "", and the day is not range-checked.
		String constellation="";
		switch (monthOfYear) {
		case 1:
			if(dayOfMonth<=19){
				constellation="摩羯座";
			}else{
				constellation="水瓶座";
			}
			break;
		case 2:
			if(dayOfMonth<=18){
				constellation="水瓶座";
			}else{
				constellation="双鱼座";
			}
			break;
		case 3:
			if(dayOfMonth<=20){
				constellation="双鱼座";
			}else{
				constellation="白羊座";
			}
			break;
		case 4:
			if(dayOfMonth<=19){
				constellation="白羊座";
			}else{
				constellation="金牛座";
			}
			break;
		case 5:
			if(dayOfMonth<=20){
				constellation="金牛座";
			}else{
				constellation="双子座";
			}
			break;
		case 6:
			if(dayOfMonth<=21){
				constellation="双子座";
			}else{
				constellation="巨蟹座";
			}
			break;
		case 7:
			if(dayOfMonth<=22){
				constellation="巨蟹座";
			}else{
				constellation="狮子座";
			}
			break;
		case 8:
			if(dayOfMonth<=22){
				constellation="狮子座";
			}else{
				constellation="处女座";
			}
			break;
		case 9:
			if(dayOfMonth<=22){
				constellation="处女座";
			}else{
				constellation="天秤座";
			}
			break;
		case 10:
			if(dayOfMonth<=23){
				constellation="天秤座";
			}else{
				constellation="天蝎座";
			}
			break;
		case 11:
			if(dayOfMonth<=21){
				constellation="天蝎座";
			}else{
				constellation="射手座";
			}
			break;
		case 12:
			if(dayOfMonth<=21){
				constellation="射手座";
			}else{
				constellation="摩羯座";
			}
			break;
		}
		return constellation;
	}
	
}
