/*
 * Supplies wheel items as TextViews. getItem checks the index against the subclass's count, reuses
 * the recycled view when it is a TextView, sets the subclass's text and then applies the shared
 * styling. The empty item goes through the same styling with blank text, so it takes the same size
 * as real rows. Color and size changes apply to views styled after the setter call, and observers
 * are kept in a list created on first registration.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮文字适配器的公共部分：每一项是一个居中的单行 TextView，文字由子类给出
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** 默认文字颜色 */
	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	/** 默认文字大小（sp） */
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * 第index项显示的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An out-of-range index yields null rather than reaching getItemText, so subclasses may
		// assume a valid index there.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = getTextView(convertView);
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		view.setText("");
		configureTextView(view);
		return view;
	}

	/**
	 * 设置每一项的样式，子类可以在此基础上再改
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setSingleLine(true);
		// Padding is 8 density-independent pixels converted to pixels; at density 2.0 that gives
		// 16 px on each side.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
	}

	/**
	 * Any other kind of recycled view is discarded and a fresh TextView is built.
	 */
	private TextView getTextView(View convertView) {
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		return new TextView(context);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}
}
