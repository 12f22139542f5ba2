/*
 * Lets the user type an SMS verification code for a phone number passed in the launching Intent,
 * and checks it against the expected code that the same Intent carries. onCreate binds the views,
 * reads the extras and starts a 60-second countdown. A background thread posts one message per
 * second to mHandler, which updates the resend button on the main thread and re-enables it at
 * zero. A matching code leads to login() when isRegister is 1, and otherwise to
 * UserPerfectInfoActivity with the phone and code. The resend button asks mUserManager for a new
 * code and restarts the countdown.
 */
package com.ixrelin.aopayun;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MLog;

public class AppLoginCodeActivity extends BaseActivity implements View.OnClickListener {

	private Button mLoginNextBtn;//確認按鈕
	private Button mSendCodeBtn;//重發驗證碼
	private EditText mLoginCode;
	private TextView mInfoText;//提示訊息

	/**
	 * Runs on the thread that created the activity, so the counting thread changes views only
	 * through it. what 0 is a countdown tick carrying "time" in its Bundle, and 2 restarts the
	 * countdown. 4, 5 and 6 show toasts, and 5 also finishes the activity with RESULT_OK.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle data = msg.getData();
			switch (msg.what) {
			case 0:
				// countdown tick
				if(data != null) {
					int times = data.getInt("time");
					mSendCodeBtn.setText(getString(R.string.send_sms_verify_recode,times));
					// At zero the seconds label is replaced by the resend text, and the button
					// becomes clickable again with its active background.
					if(times == 0) {
						mSendCodeBtn.setText(R.string.send_sms_verify_code_again);
						mSendCodeBtn.setEnabled(true);
						mSendCodeBtn.setBackgroundResource(R.drawable.btn_code_blue_bg_selector);
					}
						
				}
				break;
			case 2:
				startTiming();
				break;
			case 4:
				showToastMessage("验证码错误!");
				break;
			case 5:
				showToastMessage("注册成功！");
				Intent intent = getIntent();
				intent.putExtra("phone", data.getString("phone", ""));
				setResult(RESULT_OK);
				finish();
				break;
			case 6:
				showToastMessage(data.getString("message", ""));
				break;
			}
		}
	};

	/**
	 * A value of 1 from the "isRegister" extra selects login(); any other value, including the
	 * default 0 when the extra is absent, selects saveInfo().
	 */
	private int isRegister;
	private String phoneNumber;
	/**
	 * Expected verification code taken from the launching Intent; LoginNext compares the typed
	 * text with it.
	 */
	private String code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_app_login_code_layout);
		// initView must run first, because initVar writes to mInfoText and startTiming writes to
		// mSendCodeBtn, and both are looked up there.
		initView();
		initVar();
		startTiming();
	}

	
	private void initView() {
		mLoginNextBtn = (Button) findViewById(R.id.login_next);
		mSendCodeBtn = (Button) findViewById(R.id.send_code);
		mInfoText = (TextView) findViewById(R.id.info_text);
		mLoginCode = (EditText) findViewById(R.id.login_code);
		
		mLoginNextBtn.setOnClickListener(this);
		mSendCodeBtn.setOnClickListener(this);

		mLoginCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// the next button is only enabled while a code is entered
				if(s != null ) {
					if(android.text.TextUtils.isEmpty(s.toString())) {
						mLoginNextBtn.setBackgroundResource(R.color.gray);
						mLoginNextBtn.setEnabled(false);
					} else {
						mLoginNextBtn.setBackgroundResource(R.drawable.common_button_commit);
						mLoginNextBtn.setEnabled(true);
					}
				} else {
					mLoginNextBtn.setBackgroundResource(R.color.gray);
					mLoginNextBtn.setEnabled(false);
				}
				
			}
		});
		
		// Clearing the field fires afterTextChanged with empty text, so the next button starts
		// gray and disabled.
		mLoginCode.setText("");
	}
	
	private void initVar() {
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("phoneNumber");
		isRegister = intent.getIntExtra("isRegister", 0);
		code = intent.getStringExtra("code");
		Toast.makeText(getApplicationContext(), phoneNumber, Toast.LENGTH_LONG).show();
		mInfoText.setText(String.format(getResources().getString(R.string.app_login_code_info), phoneNumber));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_code:
			sendCode();
			// sendCode passes no callback, so the countdown restarts at once whatever the
			// request's outcome.
			startTiming();
			break;
			
		case R.id.login_next://登录
			LoginNext();
			break;
		}
		
	}
	/**
	 * 发送验证码
	 */
	private void sendCode() {
		MLog.v(TAG, "re getcode -> "  + phoneNumber);
		mUserManager.sendCode(phoneNumber,"login", null);
		
	}
	
	/**
	 * 登录下一步
	 */
	private void LoginNext() {
		
		// An absent or empty expected code rejects every input, and the comparison is exact with
		// no trimming, so "1234 " does not match "1234".
		if(TextUtils.isEmpty(code) || !code.equals(mLoginCode.getText().toString())) {
			Toast.makeText(AppLoginCodeActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
			return;
		}
		if(isRegister == 1)
			login();
		else
			saveInfo();
	}
	
	private void login(){
		
	}
	
	private void saveInfo(){
		Intent intent = new Intent(this, UserPerfectInfoActivity.class);
		intent.putExtra("phone", phoneNumber);
		intent.putExtra("code", code);
		startActivity(intent);
	}
	

	/**
	 * Sets the button to 60 and disables it on the calling thread. A worker thread then posts
	 * ticks 60, 59, … 0 about one second apart, 61 messages in all, and the final 0 tick restores
	 * the button.
	 */
	public void startTiming() {
		mSendCodeBtn.setText(getString(R.string.send_sms_verify_recode,60));
		mSendCodeBtn.setBackgroundResource(R.drawable.btn_blue_bg_hl);
		mSendCodeBtn.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				int s = 60;
				while(s >= 0){
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("time", s);
					msg.setData(data);
					msg.what = 0;
					mHandler.sendMessage(msg);
					try {
						sleep(1000);
						// s is decremented only after a full sleep, so an interrupt makes the loop
						// post the same value again rather than skip it.
						s--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			};
		}.start();
	}
	
}
