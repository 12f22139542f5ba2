/*
 * Wheel adapter for a closed integer range, with index 0 showing minValue.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;

/**
 * 数字滚轮适配器，显示 minValue 到 maxValue（含）的整数
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return Integer.toString(minValue + index);
	}

	@Override
	public int getItemsCount() {
		// Inclusive range: 1990 to 2020 gives 31 items, and index 5 shows 1995.
		return maxValue - minValue + 1;
	}
}
