/*
 * Shows the app version name on screen. The name is read in onCreate and written in onResume,
 * which always runs after onCreate, so the text always has a value; e.g. version name "1.2" shows
 * as "AOPA云Android版_v1.2".
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MSystem;

/**
 * 版本信息
 *
 */
public class AppVersionActivity extends BaseActivity {
	private TextView mTitle;
	private TextView version;

	private String ver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_app_version);
		initTitle();
		initView();
		// Read after initView, but only used from onResume, so the order within onCreate does not
		// matter.
		ver = MSystem.getVersionName(this);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// The text is rewritten on every resume, not only when the screen is first created.
		showVersion();
	}
	
	private void initTitle() {
		mTitle = (TextView) this.findViewById(R.id.base_title_text);
		mTitle.setText("版本");
		this.findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
	}
	
	private void initView() {
		version = (TextView) findViewById(R.id.app_version);
	}

	private void showVersion() {
		version.setText("AOPA云Android版_v" + ver);
	}

}
