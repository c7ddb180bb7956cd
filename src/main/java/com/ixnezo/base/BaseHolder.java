/*
 * Row holder for BaseSimpleAdapter: bindViews runs once per inflated view, and bindData runs each
 * time a position is shown.
 */
package com.ixnezo.base;

import android.content.Context;
import android.view.View;

/**
 * 列表项的视图持有者：bindViews 找控件，bindData 填数据
 */
public abstract class BaseHolder<T> {

	protected Context context;

	public abstract void bindViews(View parentView);

	public abstract void bindData(T item, int position);
}
