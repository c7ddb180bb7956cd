/*
 * Shows a popup with three cyclic wheels for weekday (0–6), hour (0–23) and minute (0–59), preset
 * from a "week-hour-minute" string. Every wheel change runs updateDays, which rebuilds the minute
 * adapter and logs the selection. The static week, hours and min fields point at the wheels of the
 * popup last shown, and that same popup clears them on dismiss.
 */
package org.velvelin.melody.cdpackage.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.d.D_SettingLineActivity;

import org.velvelin.melody.cdpackage.widget.adapter.NumericWheelAdapter;
import org.velvelin.melody.cdpackage.widget.callback.OnWheelChangedListener;

public class PickerDay extends PopupWindow implements View.OnClickListener {
	private Button mOk;
	private Button mCancle;
	private View mMenuView;

	private ViewFlipper viewfipper;

	/**
	 * Static, so one popup's wheels are reachable class-wide; showAtLocation and dismiss keep them
	 * tied to the showing instance.
	 */
	public static WheelView week;
	private String[] dateType;
	private NumericWheelAdapter mHourAdapter;
	private NumericWheelAdapter mMinAdapter;
	private NumericWheelAdapter mWeekAdapter;
	public static WheelView hours;
	public static WheelView min;
	private WheelView mWeekWheel;
	private WheelView mHourWheel;
	private WheelView mMinWheel;

	private Activity mContext;

	/**
	 * These defaults apply when no time string with "-" is given: item 0 (Sunday), hour 1, minute
	 * 1.
	 */
	private int mWeekNumber=0;
	private int mHoursView = 1;
	private int mMins = 1;

	private String mTime;


	public PickerDay(Activity context, String times, View.OnClickListener click) {
		super(context);
		mContext = context;
		mTime=times;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.picker_calendar, null);

		viewfipper = new ViewFlipper(context);
		viewfipper.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mOk = (Button) mMenuView.findViewById(R.id.btn_ok);
		mCancle = (Button) mMenuView.findViewById(R.id.btn_cancle);
		week = mWeekWheel = (WheelView) mMenuView.findViewById(R.id.week);
		hours = mHourWheel = (WheelView) mMenuView.findViewById(R.id.hour);
		min = mMinWheel = (WheelView) mMenuView.findViewById(R.id.min);

		mOk.setOnClickListener(click);
		mCancle.setOnClickListener(click);
		week.setCyclic(true);
		hours.setCyclic(true);
		min.setCyclic(true);
		
		
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(mWeekWheel, mHourWheel, mMinWheel);
			}
		}; 
		// Expects three integers such as "1-9-30". Fewer parts throw
		// ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException.
		if(mTime!=null&&mTime.contains("-")){
		String[] str=mTime.split("-");
		mWeekNumber = Integer.parseInt(str[0]);
		mHoursView = Integer.parseInt(str[1]);
		mMins = Integer.parseInt(str[2]);
		}

		// The array needs at least three entries: index 0 labels the weekday wheel, 1 the hour
		// wheel and 2 the minute wheel.
		dateType = mContext.getResources().getStringArray(R.array.date);

		mHourAdapter = new NumericWheelAdapter(dateType[1], 0, 23);

		hours.setAdapter(mHourAdapter);
		// The wheel's items are the hours 0 to 23, so "9" selects item 9.
		hours.setCurrentItem(mHoursView);
		hours.addChangingListener(wheelListener);

		mWeekAdapter = new NumericWheelAdapter(dateType[0], 0, 6);

		week.setAdapter(mWeekAdapter);
		week.setCurrentItem(mWeekNumber);
		week.addChangingListener(wheelListener);

		// The minute wheel has no adapter until updateDays sets one, so this call must precede
		// min.setCurrentItem. The second call re-clamps and logs with the restored minute.
		updateDays(week, hours, min);

		min.setCurrentItem(mMins);
		updateDays(week, hours, min);

		min.addChangingListener(wheelListener);

		viewfipper.addView(mMenuView);

		// 600000000 / 100 is 6,000,000 ms, or 100 minutes between flips.
		viewfipper.setFlipInterval(600000000 / 100);

		// 设置弹出窗体的View
		this.setContentView(viewfipper);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.update();

	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {

		week = mWeekWheel;
		hours = mHourWheel;
		min = mMinWheel;
		super.showAtLocation(parent, gravity, x, y);
		viewfipper.startFlipping();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clears the statics only while they still hold this popup's wheels, so dismissing an
		// older popup leaves a newer one's intact.
		if (week == mWeekWheel) {
			week = null;
			hours = null;
			min = null;
		}
	}

	private void updateDays(WheelView week, WheelView hour, WheelView min) {
		// A new 0–59 adapter is set on every change, and the clamp keeps the minute item at most
		// 59.
		mMinAdapter = new NumericWheelAdapter(dateType[2], 0, 59);
		min.setAdapter(mMinAdapter);
		int curMin = Math.min(59, min.getCurrentItem());
		min.setCurrentItem(curMin, true);
		System.out.println(Utils.getWeekDay(week.getCurrentItem()) + " "
				+ hour.getCurrentItem() + "时 "
				+ min.getCurrentItem() + "分");
	}

	@Override
	public void onClick(View v) {
		// The constructor gives both buttons the caller's listener, so this method runs only where
		// the popup itself is registered. Only OK writes a result, and minutes are not padded, so
		// items 1, 9, 5 give " 9:5" after the label.
		switch (v.getId()) {
		case R.id.btn_ok:
			// Result is "weekday hour:minute" with the hour and minute items as shown, e.g. items
			// 1, 9, 30 give the MONDAY label then " 9:30".
			D_SettingLineActivity.dateStr=Utils.getWeekDay(mWeekWheel.getCurrentItem()) + " "
					+ mHourWheel.getCurrentItem() + ":"
					+ mMinWheel.getCurrentItem();
			break;
		default:
			break;
		}

	}

}
