// Stand-in for the origamilabs StaggeredGridView library: a multi-column grid (each item goes to the shortest column) with a header, a footer and a load-more callback.
package com.origamilabs.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

public class StaggeredGridView extends ScrollView {

	public interface OnLoadmoreListener {
		void onLoadmore();
	}

	/**
	 * This is fixed at two here, while the library lets the column count be set.
	 */
	private static final int COLUMN_COUNT = 2;
	private final LinearLayout mBody;
	private final LinearLayout mColumns;
	private View mHeader;
	private ViewGroup mFooter;
	private ListAdapter mAdapter;
	private OnLoadmoreListener mLoadmoreListener;
	private boolean mLoadmoreFired;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		mBody = new LinearLayout(context);
		mBody.setOrientation(LinearLayout.VERTICAL);
		mColumns = new LinearLayout(context);
		mBody.addView(mColumns, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mBody, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setHeaderView(View v) {
		if (mHeader != null) {
			mBody.removeView(mHeader);
		}
		mHeader = v;
		if (v != null) {
			mBody.addView(v, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setFooterView(ViewGroup v) {
		if (mFooter != null) {
			mBody.removeView(mFooter);
		}
		mFooter = v;
		if (v != null) {
			mBody.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		populate();
	}

	public void setOnLoadmoreListener(OnLoadmoreListener listener) {
		mLoadmoreListener = listener;
	}

	/** Lays every item out again: each goes to the column that is shortest so far. */
	private void populate() {
		mColumns.removeAllViews();
		mLoadmoreFired = false;
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			return;
		}
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT;
		LinearLayout[] columns = new LinearLayout[COLUMN_COUNT];
		int[] heights = new int[COLUMN_COUNT];
		for (int c = 0; c < COLUMN_COUNT; c++) {
			columns[c] = new LinearLayout(getContext());
			columns[c].setOrientation(LinearLayout.VERTICAL);
			mColumns.addView(columns[c], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		for (int i = 0; i < count; i++) {
			int shortest = 0;
			for (int c = 1; c < COLUMN_COUNT; c++) {
				if (heights[c] < heights[shortest]) {
					shortest = c;
				}
			}
			// Every item is built anew with no convert view, and all items are built at once; the
			// library recycles views and builds only those on screen.
			View item = mAdapter.getView(i, null, columns[shortest]);
			columns[shortest].addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			item.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[shortest] += item.getMeasuredHeight();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		boolean atEnd = t + getHeight() - getPaddingBottom() >= mBody.getHeight();
		if (!atEnd) {
			mLoadmoreFired = false;
		} else if (t > oldt && !mLoadmoreFired && mLoadmoreListener != null) {
			mLoadmoreFired = true;
			mLoadmoreListener.onLoadmore();
		}
	}
}
