/*
 * A bottom popup with two non-cyclic wheels, one of province abbreviations and one of the letters
 * A to Z, used to pick a plate prefix. Its views and arrays are static: each new instance replaces
 * the views stored there, and callers read the current picks through the class rather than through
 * an instance. The caller's listener receives both cancel and confirm taps.
 */
package com.torvero.qk_pin.activity.d;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvero.qk_pin.activity.R;

import org.velvelin.melody.cdpackage.widget.WheelView;
import org.velvelin.melody.cdpackage.widget.adapter.ArrayWheelAdapter;

public class ModifyCarNO_PopupWindow extends PopupWindow {

	/**
	 * Each constructor call overwrites these, so they hold the views of the latest instance and
	 * stay null until one is built.
	 */
	public static View mMenuView;
	public static TextView tv_cancel;
	public static TextView tv_confirm;
	public static WheelView wheelLeft;
	public static WheelView wheelRight;

	/**
	 * Position i here is item i of wheelLeft, and callers index this array with getCurrentItem; it
	 * has 32 entries.
	 */
	public static String[] arrLeft = new String[] { "京", "沪", "粤", "冀", "津", "渝", "豫", "云", "滇", "辽", "黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂",
			"桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "青", "藏", "川", "宁", "琼" };
	/**
	 * Holds the 26 letters, indexed in the same way by wheelRight's current item.
	 */
	public static String[] arrRight = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };

	/**
	 * Silences the deprecation warning for LayoutParams.FILL_PARENT used below.
	 */
	@SuppressWarnings("deprecation")
	public ModifyCarNO_PopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.modity_car_no_dialog, null);
		tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
		tv_confirm = (TextView) mMenuView.findViewById(R.id.tv_confirm);
		wheelLeft = (WheelView) mMenuView.findViewById(R.id.wheel_left);
		wheelRight = (WheelView) mMenuView.findViewById(R.id.wheel_right);

		// Five rows are visible, and scrolling stops at both ends instead of wrapping.
		wheelLeft.setVisibleItems(5);
		wheelLeft.setCyclic(false);
		wheelLeft.setAdapter(new ArrayWheelAdapter<String>(arrLeft));

		wheelRight.setVisibleItems(5);
		wheelRight.setCyclic(false);
		wheelRight.setAdapter(new ArrayWheelAdapter<String>(arrRight));

		// 取消按钮
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				ModifyCarNO_PopupWindow.this.dismiss();
			}
		});

		// 设置按钮监听

		tv_cancel.setOnClickListener(itemsOnClick);

		// A view keeps only one click listener, so tv_cancel's earlier dismiss listener is
		// replaced and the caller's handler must close the popup for both buttons, telling them
		// apart by view id.
		tv_confirm.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
}
