/*
 * Builds a full-width popup, shown at the bottom, from c1_alert_dialog with a clear button and a
 * dismiss button, and routes both clicks to the listener it is given. The inflated view and
 * buttons sit in static fields, so each construction replaces them, and C1_Activity reaches the
 * menu view through the class. The popup is focusable, with a bottom animation and a translucent
 * background.
 */
package com.torvero.qk_pin.activity.c;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.torvero.qk_pin.activity.R;

public class C1_PopupWindow extends PopupWindow {
	/**
	 * Shared by every instance and overwritten by each constructor call.
	 */
	public static View mMenuView;
	public static Button btn_clear, btn_dismiss;

	public C1_PopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.c1_alert_dialog, null);
		btn_clear = (Button) mMenuView.findViewById(R.id.btn_clear);
		btn_dismiss = (Button) mMenuView.findViewById(R.id.btn_dismiss);
		// 取消按钮
		btn_dismiss.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		btn_clear.setOnClickListener(itemsOnClick);
		// setOnClickListener replaces the earlier listener, so both buttons go to itemsOnClick,
		// which C1_Activity dispatches by id.
		btn_dismiss.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

}
