/*
 * Gives text items by index, their count and longest length.
 */
package org.velvelin.melody.cdpackage.widget.adapter;

public interface WheelAdapter {

	public int getItemsCount();

	public String getItem(int index);

	public int getMaximumLength();
}
