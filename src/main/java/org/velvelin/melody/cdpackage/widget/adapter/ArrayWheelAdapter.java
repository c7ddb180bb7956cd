/*
 * Feeds a wheel picker its rows from a fixed array. getItem and getEmptyItem both go through
 * getTextView, which reuses a TextView passed back as convertView or else builds a styled one, and
 * then they set its text. Observers registered here are held in a DataSetObservable.
 */
package org.velvelin.melody.cdpackage.widget.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array; each item is a centred TextView showing the element's toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private T[] items;
	private DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView, parent);
		// index must lie in 0..length-1, and a null element throws on toString().
		view.setText(items[index].toString());
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView, parent);
		view.setText("");
		return view;
	}

	private TextView getTextView(View convertView, ViewGroup parent) {
		// A reused view keeps its own styling; only a null or non-TextView convertView gets the
		// defaults below.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(parent.getContext());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		view.setMaxLines(1);
		view.setTextColor(0xFF333333);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// Six dp turned into pixels and truncated: density 2.0 gives 12, density 1.5 gives 9.
		int pad = (int) (6 * parent.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
