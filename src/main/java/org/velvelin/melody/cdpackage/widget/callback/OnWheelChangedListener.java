/*
 * Callback receiving the wheel plus its old and new values.
 */
package org.velvelin.melody.cdpackage.widget.callback;

import org.velvelin.melody.cdpackage.widget.WheelView;

public interface OnWheelChangedListener {

	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
