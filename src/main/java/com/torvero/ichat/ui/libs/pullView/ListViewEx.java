/*
 * Pull-to-refresh wrapper around a ListView that refreshes only from the top. The list gets the
 * android.R.id.list id, and a pull starts only when the first row's top is at or below the list's
 * top edge. An empty list also counts as ready.
 */
package com.torvero.ichat.ui.libs.pullView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可从顶部下拉刷新的ListView
 */
public class ListViewEx extends RefreshBase<ListView> {

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	/** 第一行完全可见时可以下拉 */
	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		View first = listView.getChildAt(0);
		return listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// Pulling from the bottom is never allowed.
		return false;
	}
}
