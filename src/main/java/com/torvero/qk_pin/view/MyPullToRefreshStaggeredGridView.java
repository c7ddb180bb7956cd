/*
 * Plugs a StaggeredGridView into the pull-to-refresh base class: the base creates the grid through
 * createRefreshableView and asks the two readiness checks whether a vertical pull may begin at the
 * top or the bottom. The adapter and load-more setters forward to the wrapped grid.
 */
package com.torvero.qk_pin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.origamilabs.library.views.StaggeredGridView;
import com.torvero.qk_pin.activity.R;

/**
 * 可下拉/上拉刷新的瀑布流: 包着一个StaggeredGridView, 在其顶部或底部继续拖动即触发刷新。
 */
public class MyPullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

	public MyPullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		StaggeredGridView gridView = new StaggeredGridView(context, attrs);
		// 不与外层共用布局里的id
		gridView.setId(R.id.stgv);
		return gridView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Pull-down is allowed only while the grid has no vertical scroll.
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		StaggeredGridView gridView = getRefreshableView();
		// Compares the grid's scroll with its first child's height minus the grid's own height;
		// with no child, as in an empty grid, pulling up is never allowed.
		View child = gridView.getChildAt(0);
		return child != null && gridView.getScrollY() >= child.getHeight() - gridView.getHeight();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnLoadmoreListener(StaggeredGridView.OnLoadmoreListener listener) {
		getRefreshableView().setOnLoadmoreListener(listener);
	}
}
