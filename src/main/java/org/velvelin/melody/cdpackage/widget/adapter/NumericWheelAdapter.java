package org.velvelin.melody.cdpackage.widget.adapter;

/**
 * Wheel adapter for the numbers minValue..maxValue, each followed by the label (e.g. "8时").
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

	public NumericWheelAdapter(String label, int minValue, int maxValue) {
		super(items(label == null ? "" : label, minValue, maxValue));
	}

	private static String[] items(String label, int minValue, int maxValue) {
		String[] items = new String[Math.max(0, maxValue - minValue + 1)];
		for (int i = 0; i < items.length; i++) {
			items[i] = (minValue + i) + label;
		}
		return items;
	}
}
