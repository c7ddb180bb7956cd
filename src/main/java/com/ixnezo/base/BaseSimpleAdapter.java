/*
 * List adapter that reuses row views through holders. getView inflates a row only when no recycled
 * view is passed in, creates its holder, lets it find its views and stores it as the view's tag;
 * later calls just read the tag back and rebind data. Subclasses supply the layout and a fresh
 * holder.
 */
package com.ixnezo.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单列表适配器：子类给出布局及BaseHolder
 */
public abstract class BaseSimpleAdapter<T> extends BaseAdapter {

	protected Context context;
	/**
	 * Never null, because setData swaps in an empty list for null, so getCount can call size()
	 * directly.
	 */
	private List<T> data = new ArrayList<T>();

	public BaseSimpleAdapter(Context context) {
		this.context = context;
	}

	/**
	 * null 视为空列表
	 */
	public void setData(List<T> data) {
		this.data = data == null ? new ArrayList<T>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the items
		// themselves.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseHolder<T> holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getLayoutResource(), parent, false);
			holder = getHolder();
			// Set before bindViews, so the holder has a context while it looks up its views.
			holder.context = context;
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BaseHolder<T>) convertView.getTag();
		}
		holder.bindData(getItem(position), position);
		return convertView;
	}

	protected abstract int getLayoutResource();

	protected abstract BaseHolder<T> getHolder();
}
