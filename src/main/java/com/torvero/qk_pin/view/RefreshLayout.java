/*
 * Adds a load-more gesture to SwipeRefreshLayout by watching raw touches: a down records Y, and an
 * up ending more than the touch slop higher triggers loading if canLoad passes. setLoading(true)
 * runs before onLoad, so further swipes are ignored until setLoading(false) removes the footer
 * again.
 */
package com.torvero.qk_pin.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.torvero.qk_pin.activity.R;

/**
 * 下拉刷新之外加上拉加载: 列表(第一个子View)已显示到最后一项时再向上拖动, 松手即回调OnLoadListener.onLoad(),
 * 同时在列表底部显示加载中footer, 调用方加载完后setLoading(false)收起。不占用列表的OnScrollListener。
 */
public class RefreshLayout extends SwipeRefreshLayout {
	private final int mTouchSlop;
	/**
	 * Inflated once and added or removed as the loading state changes.
	 */
	private final View mFooter;
	private ListView mListView;
	private OnLoadListener mOnLoadListener;
	private boolean isLoading = false;
	private float mDownY;

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFooter = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The ListView is picked up once, after the first layout that has one as first child;
		// before that no load can start.
		if (mListView == null && getChildCount() > 0 && getChildAt(0) instanceof ListView) {
			mListView = (ListView) getChildAt(0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && mDownY - event.getY() > mTouchSlop && canLoad()) {
			// Example: down at y 500, up at 480 with a 16 px slop is a 20 px upward drag, enough
			// to load.
			setLoading(true);
			mOnLoadListener.onLoad();
		}
		return super.dispatchTouchEvent(event);
	}

	/** 有监听、不在加载或刷新中、且列表已到最后一项 */
	private boolean canLoad() {
		return mOnLoadListener != null && !isLoading && !isRefreshing() && mListView != null && mListView.getCount() > 0
				&& mListView.getLastVisiblePosition() == mListView.getCount() - 1;
	}

	public void setLoading(boolean loading) {
		// Repeating the current state does nothing, so the footer is never added twice.
		if (mListView == null || loading == isLoading) {
			return;
		}
		isLoading = loading;
		if (loading) {
			mListView.addFooterView(mFooter, null, false);
			// Jumps to the last position, now the footer, so the loading row comes into view.
			mListView.setSelection(mListView.getCount() - 1);
		} else {
			mListView.removeFooterView(mFooter);
		}
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		mOnLoadListener = loadListener;
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
