/*
 * Clips the ImageView's own drawing to an oval fitted inside the padding, rebuilding the path on
 * every draw so size or padding changes take effect.
 */
package com.torvero.qk_pin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 图片按控件内切的椭圆(正方形时为圆)裁剪显示。
 */
public class RoundedImageView extends ImageView {
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		// Example: a 100 x 60 view without padding clips to a 100 x 60 ellipse, not a circle.
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		mPath.addOval(mRect, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
