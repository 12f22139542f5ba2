/*
 * Compound view that inflates a layout with three labels for initial, target and current weight,
 * and fills them through setContent, which adds a kilogram unit.
 */
package com.ixrelin.aopayun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelin.aopayun.R;

public class GameTargetView extends LinearLayout {

	private Context mContext;

	private TextView mWegInit;
	private TextView mWegTarget;
	private TextView mWegNow;
	private ViewGroup mView;

	public GameTargetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public GameTargetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public GameTargetView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	/**
	 * Built from every constructor after mContext is set, so the three labels exist before any
	 * setContent call.
	 */
	private void initView() {
		mView = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.widget_my_target, null);

		mWegInit = (TextView) mView.findViewById(R.id.weg_init);
		mWegTarget = (TextView) mView.findViewById(R.id.weg_target);
		mWegNow = (TextView) mView.findViewById(R.id.weg_now);

		addView(mView);
	}

	/**
	 * Appends "KG" to each raw string with no parsing: "65" becomes "65KG", and a null argument
	 * becomes "nullKG".
	 */
	public void setContent(String init, String target, String now) {
		mWegInit.setText(init + "KG");
		mWegTarget.setText(target + "KG");
		mWegNow.setText(now + "KG");
	}

}
