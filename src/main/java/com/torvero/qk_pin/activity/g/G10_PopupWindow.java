/*
 * Builds a bottom popup with two action buttons and a cancel button from g10_alert_dialog, filling
 * the width and wrapping its height. The content view and buttons are kept in static fields, so
 * each new instance replaces the ones every caller sees. Code such as G10_Fragment reaches them
 * through the class to add touch handling and button text.
 */
package com.torvero.qk_pin.activity.g;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.torvero.qk_pin.activity.R;

public class G10_PopupWindow extends PopupWindow {

	public static View mMenuView;
	public static Button btn_top;
	public static Button btn_bottom;
	public static Button btn_dismiss;

	public G10_PopupWindow(Activity context,View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.g10_alert_dialog, null);
		btn_top = (Button) mMenuView.findViewById(R.id.btn_top);
		btn_bottom = (Button) mMenuView.findViewById(R.id.btn_bottom);
		 btn_dismiss = (Button) mMenuView.findViewById(R.id.btn_dismiss);
		// 取消按钮
		btn_dismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		btn_top.setOnClickListener(itemsOnClick);
		btn_bottom.setOnClickListener(itemsOnClick);
		// This replaces the dismiss listener set above, so the cancel button also goes to
		// itemsOnClick, which must close the popup itself.
		btn_dismiss.setOnClickListener(itemsOnClick);
		// 设置MenuView
		setContentView(mMenuView);
		// 设置弹出窗体宽
		setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体高
		setHeight(LayoutParams.WRAP_CONTENT);
		// 设置获取焦点
		setFocusable(true);
		// 设置弹出窗体动画效果
		setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体背景
		setBackgroundDrawable(dw);
	}

}
