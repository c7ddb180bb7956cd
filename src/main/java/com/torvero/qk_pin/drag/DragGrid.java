/*
 * A photo grid where a long press starts a drag. onItemLongClick snapshots the pressed cell into
 * mDragBitmap and hides the cell. While mDragBitmap is set, onTouchEvent follows the finger and
 * asks F1_Activity.DragAdapter to exchange cells as it passes other photos. layoutChildren keeps
 * the moved cell hidden after each relayout, and dispatchDraw paints the snapshot under the
 * finger. ACTION_UP or ACTION_CANCEL clears the state and shows every cell again.
 */
package com.torvero.qk_pin.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torvero.qk_pin.activity.f.F1_Activity;

/**
 * 相册网格: 长按一张照片后可拖动, 经过别的照片时与之交换位置(DragAdapter.exchange), 松手结束。
 * 添加照片的格子(resource不为0)不能拖动, 也不参与交换。放在ScrollView里, 按全部行的高度测量。
 */
public class DragGrid extends GridView implements AdapterView.OnItemLongClickListener {
	private Bitmap mDragBitmap;
	private int mDragPosition = INVALID_POSITION;
	/**
	 * mX and mY are updated on every touch event before the long press fires, so onItemLongClick
	 * can use them for the grab offset.
	 */
	private int mX, mY, mOffsetX, mOffsetY;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
		// largest size it can carry; AT_MOST with that size lets the grid measure the full height
		// of all its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	private F1_Activity.DragAdapter adapter() {
		return (F1_Activity.DragAdapter) getAdapter();
	}

	private boolean isPhoto(int position) {
		// A cell counts as a photo only when its item's resource is 0; the add-photo cell and
		// INVALID_POSITION are both rejected.
		return position != INVALID_POSITION && adapter().getItem(position).getResource() == 0;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!isPhoto(position)) {
			return false;
		}
		// 拖动中画在手指下的照片
		mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(mDragBitmap));
		// Keeps the grabbed point under the finger: a press at (150, 220) on a cell at (100, 200)
		// gives offset (50, 20), so the snapshot is drawn at mX - 50, mY - 20.
		mOffsetX = mX - view.getLeft();
		mOffsetY = mY - view.getTop();
		mDragPosition = position;
		view.setVisibility(View.INVISIBLE);
		// 拖动时不让外层ScrollView滚动
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mX = (int) ev.getX();
		mY = (int) ev.getY();
		if (mDragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// pointToPosition gives INVALID_POSITION between or outside cells, which isPhoto
			// rejects, so no swap happens there.
			int position = pointToPosition(mX, mY);
			if (position != mDragPosition && isPhoto(position)) {
				adapter().exchange(mDragPosition, position);
				// The dragged photo now sits at the target index, so later swaps start from there.
				mDragPosition = position;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mDragBitmap = null;
			mDragPosition = INVALID_POSITION;
			// Every child is made visible again, because after swaps the hidden cell may no longer
			// be the one first pressed.
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// While dragging, every event is consumed so GridView neither scrolls nor clicks.
		return true;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 交换后重新生成的格子里, 被拖动的照片所在的格子留空
		View dragged = getChildAt(mDragPosition - getFirstVisiblePosition());
		// With no drag, mDragPosition is INVALID_POSITION, the index is negative and getChildAt
		// returns null.
		if (mDragBitmap != null && dragged != null) {
			dragged.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// Drawn after the children so the snapshot stays on top of them.
			canvas.drawBitmap(mDragBitmap, mX - mOffsetX, mY - mOffsetY, null);
		}
	}
}
