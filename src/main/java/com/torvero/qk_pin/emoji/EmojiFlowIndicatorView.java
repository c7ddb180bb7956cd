/*
 * Draws one dot per page in a centred row, with the selected dot darker. setCount remeasures and
 * redraws, while setSeletion only redraws.
 */
package com.torvero.qk_pin.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 表情页的页码圆点: setCount设页数, setSeletion设当前页(实心深色)。
 */
public class EmojiFlowIndicatorView extends View {
	private int count;
	private int selection;
	private final float radius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public EmojiFlowIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3dp converted to pixels: a density of 2 gives a 6px radius.
		radius = 3 * context.getResources().getDisplayMetrics().density;
	}

	public void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	public void setSeletion(int selection) {
		this.selection = selection;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 每个点占4个半径宽(点径加间隔)
		setMeasuredDimension(resolveSize((int) (count * 4 * radius) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) (4 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centres the row, with each dot taking 4 radii: count 3, radius 6 and width 100 give a
		// 72px row, a first centre at (100 - 72) / 2 + 12 = 26, then centres at 50 and 74.
		float left = (getWidth() - count * 4 * radius) / 2 + 2 * radius;
		for (int i = 0; i < count; i++) {
			// A selection outside 0 to count - 1 leaves every dot light.
			paint.setColor(i == selection ? 0xFF888888 : 0xFFDDDDDD);
			canvas.drawCircle(left + i * 4 * radius, getHeight() / 2f, radius, paint);
		}
	}
}
