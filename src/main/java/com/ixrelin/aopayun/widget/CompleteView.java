/*
 * Compound view that inflates a row with a name label, a percentage label and a progress bar, and
 * fills all three through one call.
 */
package com.ixrelin.aopayun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrelin.aopayun.R;

public class CompleteView extends LinearLayout {
	
	private Context mContext;
	
	private TextView mCompleteName;
	private TextView mCompleteText;
	private ProgressBar mCompleteBar;
	
	private ViewGroup mView;

	public CompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context is stored before initView because initView inflates with it.
		mContext = context;
		initView();
	}

	public CompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public CompleteView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	private void initView() {
		// With a null parent the inflated root gets no layout params from the XML root; addView
		// then gives it this layout's defaults.
		mView = (ViewGroup)LayoutInflater.from(mContext).inflate(
						R.layout.widget_complete, null);
		mCompleteName = (TextView)mView.findViewById(R.id.complete_name);
		mCompleteText = (TextView)mView.findViewById(R.id.complete_text);
		mCompleteBar = (ProgressBar)mView.findViewById(R.id.complete_bar);
		
		addView(mView);
	}
	
	/**
	 * Takes an int: 75 shows the text "75%" and sets the bar's progress to 75, measured against
	 * the bar's maximum set in the layout.
	 */
	public void setTextAndBar(String name,int complete) {
		mCompleteName.setText(name);
		mCompleteText.setText(complete+"%");
		mCompleteBar.setProgress(complete);
	}

}
