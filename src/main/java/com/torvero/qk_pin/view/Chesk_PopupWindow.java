/*
 * Maps each Chest to its description, in order, and builds a popup list from those strings through
 * init, which Edu_ and Marital_PopupWindow also call. A row click reaches the caller's item
 * listener with its position, which equals the entry's index in the given list; the popup stays
 * open until the caller dismisses it. Only the cancel button closes the window on its own.
 */
package com.torvero.qk_pin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.Chest;

import java.util.ArrayList;
import java.util.List;

/**
 * 胸围选择: 列出给定的胸围, 行点击交给调用方, 位置即列表下标。mMenuView为静态。
 */
public class Chesk_PopupWindow extends PopupWindow {
	/**
	 * Static; each constructor stores the view init returns, replacing any earlier one.
	 */
	public static View mMenuView;

	public Chesk_PopupWindow(Activity context, List<Chest> mChest, AdapterView.OnItemClickListener itemsOnClick) {
		super(context);
		List<String> names = new ArrayList<String>();
		for (Chest chest : mChest) {
			names.add(chest.getChest_des());
		}
		mMenuView = init(this, context, names, itemsOnClick);
	}

	/**
	 * 列表弹出框的公共部分(Chesk_、Edu_、Marital_PopupWindow共用布局check_alert_dialog)
	 */
	static View init(final PopupWindow window, Activity context, List<String> names, AdapterView.OnItemClickListener itemsOnClick) {
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.check_alert_dialog, null);
		ListView lv_list = (ListView) view.findViewById(R.id.lv_list);
		lv_list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		lv_list.setOnItemClickListener(itemsOnClick);
		// 取消按钮
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The captured window is the popup being built, so cancel closes this instance
				// rather than whichever one mMenuView refers to.
				window.dismiss();
			}
		});
		window.setContentView(view);
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.AnimBottom);
		window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		return view;
	}
}
