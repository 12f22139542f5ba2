/*
 * Horizontal row of two single-line gray labels, with the second label filling the remaining width
 * and right-aligned, so a label sits at each end of the row.
 */
package com.ixrelin.aopayun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelin.aopayun.R;

public class GamePhaseTextView extends LinearLayout{

	private Context mContext;
	
	private TextView text1;
	private TextView text2;
	
	public GamePhaseTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public GamePhaseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public GamePhaseTextView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	
	private void initView(){
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		// text1 uses the default wrap-content params and keeps only the width its text needs.
		text1 = new TextView(mContext);
		text1.setSingleLine(true);
		text1.setTextColor(mContext.getResources().getColor(R.color.gray_content));
		text2 = new TextView(mContext);
		text2.setSingleLine(true);
		text2.setGravity(Gravity.RIGHT );
		text2.setTextColor(mContext.getResources().getColor(R.color.gray_content));
		// A width of 0 with weight 1 makes text2 take all the width text1 leaves, and right
		// gravity pushes its text to the far edge.
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		param.width = 0;
		param.weight = 1;
		text2.setLayoutParams(param);
		
		// The explicit indexes fix text1 on the left and text2 on the right.
		this.addView(text1,0);
		this.addView(text2,1);
	}
	
	public void setText(String txt1,String txt2){
		text1.setText(txt1);
		text2.setText(txt2);
	}
	
}
