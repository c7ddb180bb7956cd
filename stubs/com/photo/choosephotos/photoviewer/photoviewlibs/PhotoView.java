// Stand-in for the com.photo.choosephotos photo viewer's PhotoView: an ImageView that zooms with a pinch or a double tap, pans while zoomed, and clicks on a single tap.
package com.photo.choosephotos.photoviewer.photoviewlibs;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;
	private final Matrix mMatrix = new Matrix();
	private ScaleType mFitType;
	private float mScale = 1f;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomBy(mScale > 1f ? 1f / mScale : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mScale <= 1f) {
					return false;
				}
				mMatrix.postTranslate(-dx, -dy);
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	/** Scales about (x, y) within 1x..4x; back at 1x the fitting scale type is restored. */
	private void zoomBy(float factor, float x, float y) {
		float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		if (scale == mScale || getDrawable() == null) {
			return;
		}
		if (mScale == 1f) {
			mFitType = getScaleType();
			mMatrix.set(getImageMatrix());
			super.setScaleType(ScaleType.MATRIX);
		}
		mMatrix.postScale(scale / mScale, scale / mScale, x, y);
		mScale = scale;
		if (scale == 1f) {
			super.setScaleType(mFitType);
		} else {
			setImageMatrix(mMatrix);
		}
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		mScale = 1f;
		super.setScaleType(scaleType);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
		}
		return true;
	}
}
