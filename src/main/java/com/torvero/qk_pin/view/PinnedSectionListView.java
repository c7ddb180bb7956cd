/*
 * Draws a header over the normal rows after each dispatchDraw: it finds the nearest pinned-type
 * position at or above the first visible row, binds it into a reusable view, measures it to the
 * list's inner width and paints it at the top padding, shifted up as the next pinned row
 * approaches.
 */
package com.torvero.qk_pin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表: 适配器标为置顶的类型(分组标题)滚出顶部后, 在列表顶部画出当前分组的标题,
 * 下一个分组标题上来时把它顶上去。
 */
public class PinnedSectionListView extends ListView {
	/**
	 * Passed back as convertView on each bind, so one header view serves all sections.
	 */
	private View mPinned;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		int first = getFirstVisiblePosition();
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		// 第一个可见行所在的分组
		int section = first;
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		// Nothing is drawn when no pinned row lies above, or when the pinned row is itself first
		// and still fully below the top padding.
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		mPinned = adapter.getView(section, mPinned, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mPinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mPinned.layout(0, 0, width, mPinned.getMeasuredHeight());
		// 下一个分组标题进入置顶区域时, 置顶的标题随之上移
		int offset = 0;
		for (int i = Math.max(0, section - first + 1); i < getChildCount(); i++) {
			if (isPinned(adapter, first + i)) {
				// Example: header 40 px high and next pinned row 25 px below the top padding gives
				// offset -15, lifting the header 15 px; at 40 px or more it stays 0.
				offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - mPinned.getHeight());
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		canvas.clipRect(0, 0, width, mPinned.getHeight());
		// 标题行无背景时垫白底, 免得与下面的行叠在一起
		if (mPinned.getBackground() == null) {
			canvas.drawColor(Color.WHITE);
		}
		mPinned.draw(canvas);
		canvas.restore();
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		ListAdapter wrapped = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		// Header and footer rows of a HeaderViewListAdapter report a negative type, which this
		// check excludes.
		int type = adapter.getItemViewType(position);
		return type >= 0 && wrapped instanceof PinnedSectionListAdapter && ((PinnedSectionListAdapter) wrapped).isItemViewTypePinned(type);
	}

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}
}
