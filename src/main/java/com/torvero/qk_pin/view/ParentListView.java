/*
 * Replaces only the height spec passed to measurement; width is measured as the parent asks.
 */
package com.torvero.qk_pin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView: 按全部行的高度测量, 由外层ScrollView滚动。
 */
public class ParentListView extends ListView {

	public ParentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size an AT_MOST spec can carry, so ListView
		// measures every row instead of stopping at the parent's height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
