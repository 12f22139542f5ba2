/*
 * Wheel adapter over a fixed array, with one item per element and the count equal to the array
 * length.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;

/**
 * 数组滚轮适配器，每一项显示数组元素的 toString()
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T items[];

	public ArrayWheelAdapter(Context context, T items[]) {
		super(context);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		// CharSequence elements are returned as they are, so any styling spans they carry survive.
		if (item instanceof CharSequence) {
			return (CharSequence) item;
		}
		return item.toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
