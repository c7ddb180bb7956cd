/*
 * Tells a tap from a long press on the views of a chat row and reports it to an ITouchCallback.
 * Each ACTION_DOWN posts a check for 800 ms later. If no newer press has started and the finger is
 * still down within the slop, the check fires a long press. An ACTION_UP while the check is
 * pending reports a click. All listeners from one instance share the counter, flags and
 * pending-runnable field.
 */
package com.torvero.ichat.ui.cs;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.torvero.ichat.dao.ChatMsgBean;
import com.torvero.ichat.ui.adapter.ChatAdapter.AdaWrap;
import com.torvero.ichat.utils.Lg;

public class TouchToLongClick {
	Context context;
	private int mCounter;
	private boolean isReleased;
	private int mLastMotionX;
	private int mLastMotionY;
	private boolean isMoved;
	private Runnable mLongPressRunnable;
	private final static int TOUCH_SLOP = 20;
	private Handler hander;

	public TouchToLongClick(Context context, ITouchCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	ITouchCallback callback;

	public static interface ITouchCallback {
		void onClickEvent(AdaWrap vAdaWrap, View v, ChatMsgBean info, int index);

		void onLongClickEvent(AdaWrap vAdaWrap, View v, ChatMsgBean info, int index);
	}

	
	public void setLongClickEvent(final AdaWrap vAdaWrap, final ChatMsgBean info, final int index) {
		// Every view gets its own listener, but info and index are captured here, so the row must
		// be rebound when its data changes.
		vAdaWrap.yst_layout_left.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		vAdaWrap.yst_layout_right.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		
		vAdaWrap.yst_img_left.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		vAdaWrap.yst_img_right.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		
		vAdaWrap.yst_contain_left.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		vAdaWrap.yst_contain_right.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		
		vAdaWrap.yst_iv_img_left.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		vAdaWrap.yst_iv_img_right.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		
		vAdaWrap.yst_video_play_left.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
		vAdaWrap.yst_video_play_right.setOnTouchListener(getOnTouchListener(vAdaWrap, info, index));
	}

	private View.OnTouchListener getOnTouchListener(final AdaWrap vAdaWrap, final ChatMsgBean info, final int index) {
		View.OnTouchListener touchLisntener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mLastMotionX = x;
					mLastMotionY = y;
					mCounter++;
					isReleased = false;
					isMoved = false;
					postDelayed(getRunable(vAdaWrap, info, v, index, event), 800);
					break;
				case MotionEvent.ACTION_MOVE:
					if (!isMoved) {
						final int deltaX = mLastMotionX - x;
						final int deltaY = mLastMotionY - y;
						// TOUCH_SLOP is in view pixels: a drift of 25 px on either axis marks the
						// press as moved, but 20 px does not.
						if (Math.abs(deltaX) > TOUCH_SLOP || Math.abs(deltaY) > TOUCH_SLOP) {
							isMoved = true;
						}
					}
					break;
				case MotionEvent.ACTION_UP: {
					// The pending check is not removed here; isReleased, set right after, makes it
					// skip the long press when it runs.
					getUpEvent(vAdaWrap, info, v, index);
					isReleased = true;
				}
					break;
				case MotionEvent.ACTION_CANCEL:
					isReleased = true;
					break;
				}
				// Returning true consumes every event, so the view's own click and long-click
				// listeners do not run.
				return true;
			}
		};
		return touchLisntener;
	}

	/**
	 * 多少毫秒后执行
	 * 
	 * @param runable
	 * @param delayMillis
	 */
	protected void postDelayed(Runnable runable, int delayMillis) {
		if(hander == null)hander = new Handler();
		hander.postDelayed(runable, delayMillis);
	
	}
	protected void removeCallbacks() {
		if(mLongPressRunnable!= null){
			hander.removeCallbacks(mLongPressRunnable);
			mLongPressRunnable = null;
		}
	}
	protected Runnable getRunable(final AdaWrap vAdaWrap, final ChatMsgBean info, final View v,
			final int index, final MotionEvent event) {
		mLongPressRunnable = new Runnable() {
			@Override
			public void run() {
				// Example: two quick presses raise mCounter to 2. The first check drops it to 1
				// and does nothing; the second drops it to 0 and may fire.
				if (--mCounter <= 0 && !isReleased && !isMoved) {
					performLongClick(vAdaWrap, info, v, index, event, true);
					removeCallbacks();
				}else{
					mLongPressRunnable = null;
				}
			}
		};
		return mLongPressRunnable;
	}

	protected void performLongClick(final AdaWrap vAdaWrap, final ChatMsgBean info, final View v, final int index,
			MotionEvent event, boolean isLong) {
		callback.onLongClickEvent(vAdaWrap, v, info, index);
	}

	protected boolean getUpEvent(final AdaWrap vAdaWrap, final ChatMsgBean info, final View v, final int index) {
		// Movement blocks only the long press, so a release while the check is pending still
		// reports a click. After a long press the field is null, so no click follows.
		if (mLongPressRunnable != null) {
			callback.onClickEvent(vAdaWrap, v, info, index);
		}
		return true;
	}

	private void debug(String value) {
		Lg.debug(value);
	}

}
