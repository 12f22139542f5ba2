/*
 * Activity that hands the registration layout to the base activity's addContentView before running
 * the base onCreate.
 */
package com.ixrelin.aopayun.text;

import android.os.Bundle;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.libs.BaseActivity;

public class ShowActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		addContentView(R.layout.activity_app_register_layout_new);
		super.onCreate(savedInstanceState);
	}
	
	
}
