/*
 * Maps each Marital to its description in list order and delegates the popup to
 * Chesk_PopupWindow.init; the caller's item listener gets a position equal to the entry's index in
 * mMarital, and only cancel closes the window by itself.
 */
package com.torvero.qk_pin.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.torvero.qk_pin.entity.Marital;

import java.util.ArrayList;
import java.util.List;

/**
 * 情感状态选择: 列出给定的情感状态, 行点击交给调用方, 位置即列表下标。mMenuView为静态。
 */
public class Marital_PopupWindow extends PopupWindow {
	public static View mMenuView;

	public Marital_PopupWindow(Activity context, List<Marital> mMarital, AdapterView.OnItemClickListener itemsOnClick) {
		super(context);
		List<String> names = new ArrayList<String>();
		for (Marital marital : mMarital) {
			names.add(marital.getMarital_des());
		}
		mMenuView = Chesk_PopupWindow.init(this, context, names, itemsOnClick);
	}
}
