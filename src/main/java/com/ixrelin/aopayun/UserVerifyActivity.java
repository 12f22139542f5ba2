/*
 * Shows the identity-verification screen: a title, one text field and a submit icon in the title
 * bar. Clicks on the submit icon go to onClick, which switches on the view id.
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrelin.aopayun.libs.BaseActivity;

public class UserVerifyActivity extends BaseActivity implements View.OnClickListener {
	private EditText  mContent;
	private String title = "", content = "";
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_user_verify_layout);
		initVar();
		initView();
		initTitle();
	}

	private void initTitle() {
		mTitle = (TextView) findViewById(R.id.base_title_text);
		mTitle.setText("身份认证");
		ImageButton  submit = (ImageButton) findViewById(R.id.base_title_icon_right);
		
		submit.setImageResource(R.drawable.user_info_update_btn);
		// The submit icon reports to onClick, which has no case for its id.
		submit.setOnClickListener(this);
	}

	private void initVar() {
	}

	private void initView() {
		mContent = (EditText) findViewById(R.id.content);
	}

	@Override
	public void onClick(View v) {
		
		
		// The only case is the title text, and it takes no action; every other id, the submit icon
		// included, falls through the switch.
		switch (v.getId()) {
		case R.id.base_title_text:
			break;
		}
	}

}
