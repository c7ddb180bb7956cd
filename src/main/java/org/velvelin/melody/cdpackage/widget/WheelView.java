package org.velvelin.melody.cdpackage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import org.velvelin.melody.cdpackage.widget.adapter.WheelViewAdapter;
import org.velvelin.melody.cdpackage.widget.callback.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. Draws visibleItems rows of its adapter around the current item, which
 * sits between two lines in the middle; rows fade towards the edges. Dragging moves the rows,
 * a fling keeps them turning, and on release the wheel settles on the nearest item. Every change
 * of the current item is reported to the changing listeners.
 */
public class WheelView extends View {

	private static final int DURATION_SETTLE = 200;
	private static final int DURATION_SCROLL = 400;

	private WheelViewAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean isCyclic;

	private int itemHeight;
	// Pixel offset of the rows from their rest position; positive moves earlier items into view.
	private int scrollingOffset;

	private Scroller scroller;
	private int lastScrollY;
	private boolean settling;
	private GestureDetector gestureDetector;
	private float lastTouchY;

	// Parent handed to the adapter, and the row view reused for every row drawn.
	private FrameLayout itemsParent;
	private View itemView;

	private Paint linePaint = new Paint();
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		itemsParent = new FrameLayout(context);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				fling((int) velocityY);
				return true;
			}
		});
	}

	public void setAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		itemView = null;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Out-of-range indexes wrap round on a cyclic wheel and are ignored otherwise. Animated, the
	 * wheel turns there (the short way round when cyclic) once it has been laid out.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		if (animated && itemHeight > 0) {
			int steps = index - currentItem;
			if (isCyclic && Math.abs(steps) > count / 2) {
				steps += steps > 0 ? -count : count;
			}
			startScroll(-steps * itemHeight - scrollingOffset, DURATION_SCROLL);
		} else {
			int old = currentItem;
			currentItem = index;
			scrollingOffset = 0;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int maxWidth = 0;
		int maxHeight = 0;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getItemsCount(); i++) {
			View view = getItemView(i);
			view.measure(unspecified, unspecified);
			maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
		}

		int width = maxWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.EXACTLY || (widthMode == MeasureSpec.AT_MOST && width > widthSize)) {
			width = widthSize;
		}
		int height = maxHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.EXACTLY || (heightMode == MeasureSpec.AT_MOST && height > heightSize)) {
			height = heightSize;
		}
		itemHeight = Math.max(1, (height - getPaddingTop() - getPaddingBottom()) / Math.max(1, visibleItems));
		setMeasuredDimension(width, height);
	}

	/**
	 * The row view for an index, or null when a non-cyclic wheel has no item there.
	 */
	private View getItemView(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = (index % count + count) % count;
		}
		itemView = adapter.getItem(index, itemView, itemsParent);
		return itemView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		int left = getPaddingLeft();
		int width = getWidth() - left - getPaddingRight();
		int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			View view = getItemView(currentItem + i);
			if (view == null) {
				continue;
			}
			int top = centerTop + i * itemHeight + scrollingOffset;
			// Rows fade with their distance from the centre.
			float distance = Math.abs(top - centerTop) / (float) (itemHeight * half);
			int alpha = (int) (255 * Math.max(0.15f, 1 - distance));
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, itemHeight);
			canvas.save();
			canvas.clipRect(left, getPaddingTop(), left + width, getHeight() - getPaddingBottom());
			canvas.translate(left, top);
			canvas.saveLayerAlpha(0, 0, width, itemHeight, alpha);
			view.draw(canvas);
			canvas.restore();
			canvas.restore();
		}
		canvas.drawLine(left, centerTop, left + width, centerTop, linePaint);
		canvas.drawLine(left, centerTop + itemHeight, left + width, centerTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			settling = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		}
		if (!gestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)) {
			settle();
		}
		return true;
	}

	/**
	 * Moves the rows by delta pixels, making each item passed over the current one. A non-cyclic
	 * wheel stops at its first and last items.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		scrollingOffset += delta;
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset - steps * itemHeight;
		if (!isCyclic && ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0))) {
			offset = 0;
		}
		if (pos != currentItem) {
			setCurrentItem(pos, false);
		}
		scrollingOffset = offset;
		invalidate();
	}

	private void fling(int velocityY) {
		int max = Integer.MAX_VALUE / 2;
		int min = -max;
		if (!isCyclic) {
			max = currentItem * itemHeight - scrollingOffset;
			min = -((getItemsCount() - 1 - currentItem) * itemHeight + scrollingOffset);
		}
		settling = false;
		lastScrollY = 0;
		scroller.fling(0, 0, 0, velocityY, 0, 0, min, max);
		invalidate();
	}

	/**
	 * Turns to the nearest item when the rows rest between two.
	 */
	private void settle() {
		int offset = scrollingOffset;
		if (offset == 0) {
			return;
		}
		int delta = -offset;
		if (Math.abs(offset) > itemHeight / 2) {
			delta = offset > 0 ? itemHeight - offset : -itemHeight - offset;
		}
		startScroll(delta, DURATION_SETTLE);
	}

	private void startScroll(int distance, int duration) {
		scroller.forceFinished(true);
		settling = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		int delta = y - lastScrollY;
		lastScrollY = y;
		if (delta != 0) {
			doScroll(delta);
		}
		if (!scroller.isFinished()) {
			invalidate();
		} else if (settling) {
			settling = false;
		} else {
			settle();
		}
	}
}
