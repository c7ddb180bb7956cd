/*
 * A bottom popup listing car colours. The constructor resets the selection, builds the list
 * adapter over the given colours and hands cancel, confirm and row taps to the caller's listeners.
 * The caller moves the marker by setting clickPosition and notifying adapter. Because the fields
 * are static, each new popup replaces the view and adapter that callers read for any earlier one.
 */
package com.torvero.qk_pin.activity.d;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.CarColor;

import java.util.List;

/**
 * 车身颜色选择: 每行为色点、名称和选中标记iv_choice, 只有clickPosition那一行显示标记。
 * 取消/确定(tv_cancel, tv_confirm)与行点击都交给调用方。字段为静态, 调用方通过类读取。
 */
public class SelectColorPopupWindow extends PopupWindow {
	public static View mMenuView;
	public static BaseAdapter adapter;
	/** 选中的行, -1为未选 */
	public static int clickPosition = -1;

	public SelectColorPopupWindow(final Activity context, final List<CarColor> colors, View.OnClickListener itemsOnClick,
			AdapterView.OnItemClickListener itemClick) {
		super(context);
		// Reset on every construction, so a new popup starts with no row marked even if an earlier
		// one had a choice.
		clickPosition = -1;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_car_selection, null);
		mMenuView.findViewById(R.id.tv_cancel).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.tv_confirm).setOnClickListener(itemsOnClick);
		adapter = new BaseAdapter() {
			public int getCount() {
				return colors.size();
			}

			public Object getItem(int position) {
				return colors.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// 行布局与职业选择的行相同: 图标、名称、选中标记
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.layout_a17_item, null);
				}
				CarColor color = colors.get(position);
				((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(color.getDrawable());
				((TextView) convertView.findViewById(R.id.tv_name)).setText(color.getName());
				// With clickPosition at -1 no row matches, so no marker shows.
				convertView.findViewById(R.id.iv_choice).setVisibility(position == clickPosition ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		ListView lv_list = (ListView) mMenuView.findViewById(R.id.lv_list);
		lv_list.setAdapter(adapter);
		// Row taps go straight to the caller's listener; this class never changes clickPosition
		// after construction.
		lv_list.setOnItemClickListener(itemClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// Full screen width, with the height of its content.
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
