/*
 * Lets the user request a new verification code for the email address in the "emailNum" extra.
 * Tapping commit disables the button and starts a 60-second countdown thread, and sendCode
 * validates the address and calls "getCodeByAccountService". The Handler shows the seconds left
 * and re-enables the button at zero. codeId starts as the "codeId" extra and is replaced by the
 * server's value after each successful request.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.utils.MValidator;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 邮箱验证
 *
 */
public class  AppEmailConfrimActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton back;
	private Button commit;

	Intent intent;


	private String codeId;

	private static final int GET_CODE_START = 0;

	/**
	 * Runs on the main looper, because it is created during activity construction, so it can
	 * update commit.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case GET_CODE_START:
					if (bundle != null) {
						int time = bundle.getInt("time");
						commit.setText(getString(R.string.send_sms_verify_recode, time));
						if (time == 0) {
							// At zero this overwrites the countdown text just set above and makes
							// the button tappable again.
							commit.setText(R.string.send_sms_verify_code_again);
							commit.setClickable(true);
						}
					}
					break;
                default:
                        break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_app_register_layout_new2_email);
		initTitle();
		initView();
		initData();

	}

	private void initTitle() {
		findViewById(R.id.base_title_layout).setVisibility(View.GONE);
	}

	private void initView() {
		back 		= (ImageButton) 	findViewById(R.id.back);
		commit 		= (Button) 			findViewById(R.id.commit);

		back.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	private void initData() {
		intent = this.getIntent();
		codeId = intent.getStringExtra("codeId");
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.commit:
				// The countdown starts before validation, so even an address MValidator rejects
				// locks the button for 60 seconds.
				startTiming();
				sendCode();
				break;
            default:
                    break;
		}
	}

	// 重新发送前的倒计时
	public void startTiming() {
		commit.setText(getString(R.string.send_sms_verify_recode, 60));
		// While unclickable, repeated taps cannot start a second countdown thread or a duplicate
		// request.
		commit.setClickable(false);
		new Thread() {
			public void run() {
				// Sends 61 messages, from 60 down to 0. A sleep that is interrupted skips the
				// decrement and resends the same value.
				int i = 60;
				while (i >= 0) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("time", i);
					msg.setData(bundle);
					msg.what = GET_CODE_START;
					mHandler.sendMessage(msg);
					try {
						Thread.sleep(1000);
						i--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	// 发送验证码
	public void sendCode() {
		// The validator returns a category string for the account. Only the "email" result
		// continues, and anything else shows the validator's errorMessage.
		String checkMobileNumber = MValidator.checkMobileNumber(intent.getStringExtra("emailNum"));
		if (!checkMobileNumber.equals("email")) {
			showToastMessage(MValidator.errorMessage);
		} else {
			showAuthProgressDialog();
			HashMap<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("account", intent.getStringExtra("emailNum"));

			String jsonData = JSON.toJSONString(dataMap);
			mAopaManager.AopaHttp(jsonData, "getCodeByAccountService", userCode, passWord, new MCallBack() {
				@Override
				public void success(Object res) {
					hideAuthProgressDialog();
					JSONObject data = (JSONObject) res;
					// A missing "code" defaults to -1 and is treated as a failure, the same as any
					// nonzero code.
					if (data.optInt("code", -1) == 0) {
						codeId = data.optString("codeId");
						showToastMessage(getString(R.string.app_login_code_info,
								intent.getStringExtra("emailNum")));
					} else {
						// Shows the server's message, or a default text when "message" is absent,
						// after passing it through fromate.
						showToastMessage(fromate(data.optString("message", "获取验证码失败")));
					}
				}

				@Override
				public void faild(String errorMessage) {
					MLog.v("[get_code] failed:" + errorMessage);
					showToastMessage("获取验证码失败：" + errorMessage);
				}
			});
		}
	}
}
