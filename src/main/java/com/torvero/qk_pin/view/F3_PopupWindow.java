/*
 * Inflates layout f3_alert_dialog, connects the caller's listener to the invisible, visible, VIP
 * and dismiss buttons, and installs the view as focusable full-width content. The VIP button is
 * also published through a static field so its visibility can be changed after construction. No
 * button closes the popup by itself.
 */
package com.torvero.qk_pin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.torvero.qk_pin.activity.R;

/**
 * 可见模式: 隐身、对所有人可见、仅对至尊VIP用户可见与取消按钮; btn_vip由调用方按会员身份显示或隐藏。
 * mMenuView为静态, 调用方通过类读取最近一次构建的视图。
 */
public class F3_PopupWindow extends PopupWindow {
	public static View mMenuView;
	/**
	 * Reassigned on every construction, like mMenuView; it refers to the VIP button of the most
	 * recent popup only.
	 */
	public static Button btn_vip;

	public F3_PopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.f3_alert_dialog, null);
		// 按钮点击交给调用方, 由其关闭弹出框
		btn_vip = (Button) mMenuView.findViewById(R.id.btn_vip);
		btn_vip.setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_invisible).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_visible).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_dismiss).setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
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
