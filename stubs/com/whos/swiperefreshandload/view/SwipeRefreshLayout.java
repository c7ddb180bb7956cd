// Stand-in for the com.whos.swiperefreshandload SwipeRefreshLayout fork: support-v4's pull-down refresh plus load-more when its list child is pulled up at its end, each allowed by the Mode.
package com.whos.swiperefreshandload.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

	public enum Mode {
		BOTH, PULL_FROM_START
	}

	public interface OnRefreshListener extends android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private final int mTouchSlop;
	private Mode mMode = Mode.BOTH;
	private OnLoadListener mLoadListener;
	private boolean mLoading;
	private boolean mLoadNoFull;
	private float mDownY;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setColor(int color1, int color2, int color3, int color4) {
		setColorScheme(color1, color2, color3, color4);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
	}

	public void setLoading(boolean loading) {
		mLoading = loading;
	}

	/** Whether a list too short to fill the layout may load more too. */
	public void setLoadNoFull(boolean loadNoFull) {
		mLoadNoFull = loadNoFull;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mLoading) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (mDownY - ev.getY() > mTouchSlop && canLoad()) {
				mLoading = true;
				mLoadListener.onLoad();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Pulled up with the list child's last row fully shown, and load-more allowed now. */
	private boolean canLoad() {
		if (mLoadListener == null || mLoading || isRefreshing() || mMode != Mode.BOTH) {
			return false;
		}
		AbsListView list = findList(getChildAt(0));
		if (list == null) {
			return false;
		}
		int count = list.getCount();
		if (count == 0 || list.getLastVisiblePosition() != count - 1) {
			return false;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		if (last != null && last.getBottom() > list.getHeight() - list.getPaddingBottom()) {
			return false;
		}
		boolean full = list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < list.getPaddingTop();
		return full || mLoadNoFull;
	}

	private static AbsListView findList(View view) {
		if (view instanceof AbsListView) {
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				AbsListView list = findList(group.getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}
}
