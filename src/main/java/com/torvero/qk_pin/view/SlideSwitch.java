/*
 * Keeps a two-state status, flips it on each click through performClick, and draws a rounded track
 * with a round knob whose side and colour follow the status.
 */
package com.torvero.qk_pin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关: 点击切换开/关并回调OnSwitchChangedListener(状态1为开, 0为关); setStatus只改显示, 不回调。
 */
public class SlideSwitch extends View {
	private static final int SWITCH_OFF = 0;
	private static final int SWITCH_ON = 1;
	private int mStatus = SWITCH_OFF;
	private OnSwitchChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setStatus(boolean on) {
		mStatus = on ? SWITCH_ON : SWITCH_OFF;
		invalidate();
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		// The status changes before the listener and before super.performClick, so both the
		// listener and any OnClickListener see the new state.
		setStatus(mStatus == SWITCH_OFF);
		if (mListener != null) {
			mListener.onSwitchChanged(this, mStatus);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Default size is 52 x 30 dp, e.g. 104 x 60 px at density 2; resolveSize lets an exact or
		// smaller parent limit win.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Radius is half the height, so the track's ends are semicircles.
		float h = getHeight(), w = getWidth(), r = h / 2;
		mRect.set(0, 0, w, h);
		mPaint.setColor(mStatus == SWITCH_ON ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		// 滑块: 开在右, 关在左
		mPaint.setColor(Color.WHITE);
		// The knob's radius is 2 px less than the track's, leaving a thin rim around it.
		canvas.drawCircle(mStatus == SWITCH_ON ? w - r : r, r, r - 2, mPaint);
	}

	public interface OnSwitchChangedListener {
		void onSwitchChanged(SlideSwitch slideSwitch, int status);
	}
}
