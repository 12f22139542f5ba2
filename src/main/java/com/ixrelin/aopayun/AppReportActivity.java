/*
 * Report screen: reads an id "rid" from the launching intent and, on commit, sends it with the
 * trimmed text through mUserManager.report. A status of "100" shows success and closes the screen
 * through mScreenManager; any other status or a failed request shows a retry message and keeps the
 * screen open.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;

import org.json.JSONObject;

/**
 * 举报
 * 
 */
public class AppReportActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitle;
	private EditText fb_edit;
	private EditText phonenum_edit;
	private EditText wxnum_edit;
	private Button commit_btn;
	private Intent intent;
	/**
	 * Read once in onCreate; if the extra is absent it stays null and is passed to report as is.
	 */
	private String rid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_app_report_layout);
		intent = getIntent();
		rid = intent.getStringExtra("rid");
		initView();
		initTitle();
	}

	private void initView() {
		fb_edit = (EditText) findViewById(R.id.fbcontent);

		commit_btn = (Button) findViewById(R.id.commit);
		commit_btn.setOnClickListener(this);

	}

	@SuppressWarnings("deprecation")
	private void initTitle() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.base_title_text);
		mTitle.setText("举报");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			commitFeedBack();
			break;

		default:
			break;
		}
	}

	private void commitFeedBack() {
		String fbContent = fb_edit.getText().toString().trim();
		// Text that is empty, or only whitespace after trimming, shows a toast and sends no
		// request.
		if (TextUtils.isEmpty(fbContent)) {
			showToastMessage("举报内容不能为空");
			return;
		} else {
			mUserManager.report(rid,
					fbContent, new MCallBack() {

						@Override
						public void success(Object res) {
							JSONObject data = (JSONObject) res;
							// The status is compared as a string; a missing status defaults to
							// "101", which is treated as failure.
							String result = data.optString("status", "101");
							if ("100".equals(result)) {
								showToastMessage("举报成功");
								overridePendingTransition(
										R.anim.push_right_in,
										R.anim.push_right_out);
								// The screen is closed through mScreenManager, not finish(), after
								// the transition animation is set.
								mScreenManager
										.popActivity(AppReportActivity.this);

							} else {
								showToastMessage("提交失败,请稍后重试");
							}
						}

						@Override
						public void faild(String errorMessage) {
							showToastMessage("提交失败,请稍后重试");
							MLog.w(errorMessage);
						}
					});

		}

	}
}
