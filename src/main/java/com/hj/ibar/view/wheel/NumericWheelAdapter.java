/*
 * Supplies the whole numbers from minValue to maxValue inclusive as wheel items, formatted on
 * demand from the index.
 */
package com.hj.ibar.view.wheel;

/**
 * 从 minValue 到 maxValue 的整数，format 为空时原样显示，否则如 "%02d".
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		int value = minValue + index;
		return format == null ? Integer.toString(value) : String.format(format, value);
	}

	@Override
	public int getMaximumLength() {
		// Compares only the two ends, which are the widest items for plain or zero-padded numbers,
		// e.g. 2 for 0..59 with "%02d".
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
