/*
 * Inspects every touch in dispatchTouchEvent before ScrollView handles it, keeping an over-scroll
 * offset that is applied to the single child as a translation. Once the offset is non-zero, moves
 * are consumed here so ScrollView does not scroll, and release resets it and animates the child
 * back.
 */
package com.torvero.qk_pin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 弹性ScrollView: 在顶部继续下拉或在底部继续上拉时, 内容随手指(减半)移出, 松手后弹回。
 * 拖动中回调OverScrollTinyListener.scrollDistance(本次移动, 越界距离: 顶部为负、底部为正),
 * 松手回调scrollLoosen(), 越界松手时再回调OverScrollListener.headerScroll()/footerScroll()。
 * 实现了这两个接口的Activity在布局加载时即成为监听者。
 */
public class OverScrollView extends ScrollView {
	private OverScrollListener mListener;
	private OverScrollTinyListener mTinyListener;
	private float mLastY;
	/**
	 * Zero means no over-scroll; every up or cancel returns it to zero.
	 */
	private int mOffset;

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof OverScrollListener) {
			mListener = (OverScrollListener) context;
		}
		if (context instanceof OverScrollTinyListener) {
			mTinyListener = (OverScrollTinyListener) context;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View child = getChildAt(0);
		if (child != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int dy = (int) (mLastY - ev.getY());
				mLastY = ev.getY();
				int max = Math.max(0, child.getHeight() - getHeight());
				if (mOffset != 0 || (dy < 0 && getScrollY() <= 0) || (dy > 0 && getScrollY() >= max)) {
					boolean started = mOffset != 0;
					// Example: at the top, a finger moving down 10 px gives dy = -10 and offset
					// -5, so the child shifts down 5 px; integer halving turns a 1 px step into 0.
					int offset = mOffset + dy / 2;
					// 拉回原位后不越到另一侧
					mOffset = (mOffset < 0 && offset > 0) || (mOffset > 0 && offset < 0) ? 0 : offset;
					child.setTranslationY(-mOffset);
					if (mTinyListener != null) {
						mTinyListener.scrollDistance(dy, mOffset);
					}
					// The first over-scrolling move still reaches ScrollView, which is already at
					// its edge; later ones are swallowed.
					if (started) {
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mOffset != 0 && mListener != null) {
					if (mOffset < 0) {
						mListener.headerScroll();
					} else {
						mListener.footerScroll();
					}
				}
				mOffset = 0;
				child.animate().translationY(0).setDuration(200);
				// headerScroll or footerScroll fire only when the release came with an offset, but
				// scrollLoosen fires on every up or cancel.
				if (mTinyListener != null) {
					mTinyListener.scrollLoosen();
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface OverScrollListener {
		void headerScroll();

		void footerScroll();
	}

	public interface OverScrollTinyListener {
		void scrollDistance(int tinyDistance, int totalDistance);

		void scrollLoosen();
	}
}
