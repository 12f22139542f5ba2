/*
 * ImageView subclass with no behaviour of its own; the three constructors only forward to
 * ImageView's, so it can be created in code or inflated from XML with or without a default style.
 */
package com.ixrelin.aopayun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 消息列表里部落的图标
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageView(Context context) {
		super(context);
	}
}
