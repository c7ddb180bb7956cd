/*
 * Screen for choosing a daily work departure time and an after-work time. Tapping either field
 * opens a 24-hour TimePickerDialog that starts at the current time, and the chosen time is written
 * back into that field. The chosen times are kept only in the two TextViews.
 */
package com.torvero.qk_pin.activity.d;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

import java.util.Calendar;

/**
 * 
 * Class: D10_Activity 日常出发时间
 * 
 */
public class D10_Activity extends BaseActivity {
	private TextView tv_work;
	private TextView tv_after;
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A new Calendar is made on each click, so every dialog opens at the time of that tap.
			final Calendar calendar = Calendar.getInstance();
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_work:
				new TimePickerDialog(D10_Activity.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker tp, int hourOfDay,
									int minute) {
								// The numbers are joined without zero padding, so 8 hours and 5
								// minutes shows as "8:5".
								tv_work.setText(hourOfDay + ":" + minute);
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), calendar
								.get(Calendar.MINUTE), true).show();
				break;
			case R.id.tv_after:
				new TimePickerDialog(D10_Activity.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker tp, int hourOfDay,
									int minute) {
								tv_after.setText(hourOfDay + ":" + minute);
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), calendar
								.get(Calendar.MINUTE), true).show();
				break;
			// The 完成 button is wired to this listener but has no case of its own, so its clicks
			// end here with no action.
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d10);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		tv_work = (TextView) findViewById(R.id.tv_work);
		tv_after = (TextView) findViewById(R.id.tv_after);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("日常出发时间");
		// btn_left is looked up in the whole layout, while the title and tv_right are looked up
		// inside il_topbar.
		ImageButton btn_left = (ImageButton) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("完成");
		tv_right.setOnClickListener(listener);
		tv_after.setOnClickListener(listener);
		tv_work.setOnClickListener(listener);
	}
}
