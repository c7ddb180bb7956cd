/*
 * Maps each Edu to its description in list order and lets Chesk_PopupWindow.init build the popup,
 * so row position i stands for mEdu.get(i) in the caller's item listener.
 */
package com.torvero.qk_pin.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.torvero.qk_pin.entity.Edu;

import java.util.ArrayList;
import java.util.List;

/**
 * 学历选择: 列出给定的学历, 行点击交给调用方, 位置即列表下标。mMenuView为静态。
 */
public class Edu_PopupWindow extends PopupWindow {
	public static View mMenuView;

	public Edu_PopupWindow(Activity context, List<Edu> mEdu, AdapterView.OnItemClickListener itemsOnClick) {
		super(context);
		List<String> names = new ArrayList<String>();
		for (Edu edu : mEdu) {
			names.add(edu.getEdu_des());
		}
		mMenuView = Chesk_PopupWindow.init(this, context, names, itemsOnClick);
	}
}
