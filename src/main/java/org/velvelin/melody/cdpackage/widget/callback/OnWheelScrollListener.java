/*
 * Callback pair marking when scrolling of a given wheel starts and finishes.
 */
package org.velvelin.melody.cdpackage.widget.callback;

import org.velvelin.melody.cdpackage.widget.WheelView;

public interface OnWheelScrollListener {

	public void onScrollingStarted(WheelView wheel);

	public void onScrollingFinished(WheelView wheel);
}
