/*
 * Inflates layout b3_height_alert_dialog and gives one caller listener to the unlimited button,
 * five height-band buttons and dismiss, then sets that view as full-width content. Which band was
 * picked is known only to the listener through the clicked view's id; closing the popup is also
 * left to it.
 */
package com.torvero.qk_pin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.torvero.qk_pin.activity.R;

/**
 * 身高范围: 不限与各身高段按钮及取消按钮。mMenuView为静态, 调用方通过类读取最近一次构建的视图。
 */
public class B3_Height_PopupWindow extends PopupWindow {
	/**
	 * Overwritten by each new popup, so after building a second one the first popup's view is no
	 * longer reachable here.
	 */
	public static View mMenuView;

	public B3_Height_PopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.b3_height_alert_dialog, null);
		// 按钮点击交给调用方, 由其关闭弹出框
		mMenuView.findViewById(R.id.btn_unlimited).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_145_160).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_160_170).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_170_180).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_180_190).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_190).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_dismiss).setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// Stretched to the parent's width; height follows the inflated buttons.
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 半透明背景
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
