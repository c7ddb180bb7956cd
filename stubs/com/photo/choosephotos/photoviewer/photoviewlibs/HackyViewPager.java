// Stand-in for the com.photo.choosephotos photo viewer's HackyViewPager: a ViewPager that ignores the IllegalArgumentException a pinch zoom can raise while it intercepts touches.
package com.photo.choosephotos.photoviewer.photoviewlibs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
