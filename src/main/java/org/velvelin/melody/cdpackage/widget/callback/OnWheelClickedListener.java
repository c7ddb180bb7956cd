/*
 * Callback receiving a wheel and the clicked item's index.
 */
package org.velvelin.melody.cdpackage.widget.callback;

import org.velvelin.melody.cdpackage.widget.WheelView;

public interface OnWheelClickedListener {

	public void onItemClicked(WheelView wheel, int itemIndex);
}
