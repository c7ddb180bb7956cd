/*
 * Base for pull-to-refresh views that adapts the library's typed refresh callback to a no-argument
 * OnRefreshListener, so callers need not know the wrapped view type.
 */
package com.torvero.ichat.ui.libs.pullView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉刷新的包装(基于 PullToRefreshBase),刷新回调不带参数
 */
public abstract class RefreshBase<T extends View> extends PullToRefreshBase<T> {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public RefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<T>() {
			@Override
			public void onRefresh(PullToRefreshBase<T> refreshView) {
				// The refreshView argument is dropped.
				listener.onRefresh();
			}
		});
	}
}
