/*
 * Registration screen that checks an account (phone or email), a password and its confirmation,
 * and the agreement checkbox, then posts a JSON request through mAopaManager. On success it opens
 * a confirmation screen that depends on the account type. A TextWatcher keeps the commit button
 * enabled only while the account field has text. A Handler runs view updates from background work
 * such as the countdown thread and the address dialog, keyed by message codes 0 to 6. Three
 * chained callbacks (access token, user info, login) run the WX login, and each success starts the
 * next request.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MD5;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.libs.MSystem;
import com.ixrelin.aopayun.model.User;
import com.ixrelin.aopayun.utils.MValidator;
import com.ixrelin.aopayun.utils.SPUtil;
import com.ixrelin.aopayun.widget.AddressDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;

import org.json.JSONObject;

public class AppRegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText mPhone, mPwd, mPwdAgain;
	private Button mCommitBtn;
	private TextView mTitle;
	private TextView mLoginBtn;
	private TextView mCode, mAddress;
	/**
	 * Message code for countdown ticks; the bundle carries the remaining seconds under "time".
	 */
	private static final int GET_CODE_START = 0;
	/**
	 * Message code whose bundle carries the chosen address text under "address".
	 */
	private static final int UPDATE_ADDRESS = 3;
	private String phoneNumber;
	private IWXAPI iwxapi;
	private CheckBox mIsRead;
	private TextView agreement;
	/**
	 * Shared between register() and its asynchronous success callback, which reads it later;
	 * clicks on login or agreement also overwrite it.
	 */
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_app_register_layout_new);
		initView();
		initTitle();
	}

	private void initTitle() {
		findViewById(R.id.base_title_layout).setVisibility(View.GONE);
	}

	private void initView() {

		mPhone = (EditText) findViewById(R.id.register_phone);
		mPwd = (EditText) findViewById(R.id.register_pwd);
		mPwdAgain = (EditText) findViewById(R.id.register_Confrim_pwd);
		mCommitBtn = (Button) findViewById(R.id.commit);
		mLoginBtn = (TextView) findViewById(R.id.login);
		mIsRead= (CheckBox) findViewById(R.id.isRead);
		agreement = (TextView) findViewById(R.id.agreement);
		mCommitBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		agreement.setOnClickListener(this);
		mPhone.addTextChangedListener(new TextWatcher() {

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
				if (s != null) {
					if (TextUtils.isEmpty(s.toString())) {
						mCommitBtn.setBackgroundResource(R.drawable.common_button_commit_un);
						mCommitBtn.setEnabled(false);
					} else {
						mCommitBtn.setBackgroundResource(R.drawable.common_button_commit);
						mCommitBtn.setEnabled(true);
					}
				} else {
					// A null Editable is treated like empty text, so the button is disabled, but
					// it gets a plain gray background instead of the disabled drawable.
					mCommitBtn.setBackgroundResource(R.color.gray);
					mCommitBtn.setEnabled(false);
				}
			}
		});

		// Setting empty text fires afterTextChanged, so the commit button starts out disabled
		// before the user types anything.
		mPhone.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			register();
			break;
		case R.id.login:
			intent = new Intent(this, AppLoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			// Finishing here keeps Back on the login screen from returning to registration.
			finish();
			break;
		case R.id.agreement:
			intent = new Intent(this,AgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void showAddressDialog() {
		AddressDialog.getInstence(this).show(new AddressDialog.OnChooseAddressListener() {

			@Override
			public void address(String[] address) {
				Message msg = new Message();
				Bundle data = new Bundle();
				// Joins the first three parts with single spaces, e.g. {"A","B","C"} becomes "A B
				// C"; the listener must supply at least three elements.
				data.putString("address", address[0] + " " + address[1] + " "
						+ address[2]);
				msg.setData(data);
				msg.what = UPDATE_ADDRESS;
				// The text is not set directly; it goes through mHandler so the view update runs
				// on the handler's thread.
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			switch (msg.what) {
			case GET_CODE_START:
				if (data != null) {
					int time = data.getInt("time");
					mCode.setText(getString(R.string.send_sms_verify_recode,
							time));
					// The last tick (0) replaces the countdown text and makes the code view
					// clickable again.
					if (time == 0) {
						mCode.setText(R.string.send_sms_verify_code_again);
						mCode.setClickable(true);
					}
				}
				break;
			case 2:
				startTiming();
				break;
			case UPDATE_ADDRESS:
				if (data != null) {
					String ads = data.getString("address");
					mAddress.setText(ads);
				}
				break;
			case 4:
				showToastMessage("验证码错误!");
				break;
			case 5:
				showToastMessage("注册成功！");
				Intent intent = getIntent();
				// The phone extra is put on the launching intent, while setResult is called
				// without passing that intent.
				intent.putExtra("phone", data.getString("phone", ""));
				AppRegisterActivity.this.setResult(RESULT_OK);
				AppRegisterActivity.this.finish();
				break;
			case 6:
				showToastMessage(data.getString("message", ""));
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MLog.d("resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getAccessTokenByCode(String code) {
		mUserManager.getWXAccessToken(code, accessTokenCallBack);
	}

	/**
	 * First link of the WX login chain: it pulls access_token and openid from the reply (empty
	 * strings if missing) and requests the user info.
	 */
	MCallBack accessTokenCallBack = new MCallBack() {

		@Override
		public void success(Object res) {
			String accessToken = ((JSONObject) res).optString("access_token",
					"");
			String openId = ((JSONObject) res).optString("openid", "");
			mUserManager.getWXUserInfo(accessToken, openId, wxUserInfoCallBack);
		}

		@Override
		public void faild(String errorMessage) {
			showToastMessage("获取微信用户TOKEN失败");
			MLog.w(errorMessage);
		}
	};

	MCallBack wxUserInfoCallBack = new MCallBack() {

		@Override
		public void success(Object res) {
			mUserManager.loginByWX((JSONObject) res, wxLoginCallBack);
		}

		@Override
		public void faild(String errorMessage) {
			showToastMessage("获取微信用户资料失败");
			MLog.w(errorMessage);
		}
	};

	MCallBack wxLoginCallBack = new MCallBack() {

		@Override
		public void success(Object res) {
			JSONObject data = (JSONObject) res;
			// A loginstatus of 1, or a missing one (default 1), means not logged in; any other
			// value, e.g. 0, counts as logged in.
			boolean isLogin = data.optInt("loginstatus", 1) == 1 ? false
					: true;
			String userid = data.optString("userid", "");
			if (isLogin) {
				hideAuthProgressDialog();
				// Stores the user id under "kid", the same key the settings screen removes on
				// logout.
				SPUtil.putString("kid", userid);
				mUserManager.getUser().status = User.Status.USER_OK;
				Intent intent = new Intent(getApplicationContext(),
						MainTabActivity.class);
				AppRegisterActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				// Removes this screen through mScreenManager after starting the main tab screen,
				// so Back does not return to registration.
				mScreenManager.popActivity(AppRegisterActivity.this);

			} else {
				showToastMessage("登录失败");
			}

		}

		@Override
		public void faild(String errorMessage) {
			showToastMessage("登录失败:" + errorMessage);
			MLog.w(errorMessage);
		}

	};

	private void register() {

		String phoneNumber = mPhone.getText().toString();
		String pwd = mPwd.getText().toString().trim();
		String pwdAgain = mPwdAgain.getText().toString().trim();
		// The validator returns a category string: "empty" and "notLaw" stop with its error
		// message, and "phone" or "email" pick the next screen.
		String judge = MValidator.checkMobileNumber(phoneNumber);
		if (judge.equals("empty")) {
			showToastMessage(MValidator.errorMessage);
			return;
		} else {
			if (judge.equals("phone")) {
				intent = new Intent(this, AppPhoneConfrimActivity.class);
				intent.putExtra("phoneNum", phoneNumber);
			} else if (judge.equals("email")) {
				intent = new Intent(this, AppEmailConfrimActivity.class);
				intent.putExtra("emailNum", phoneNumber);
			} else if(judge.equals("notLaw"))
			{
				showToastMessage(MValidator.errorMessage);
				return;
			}
			 
			// Checks run in order and only the first failure is shown: password rule, empty
			// confirmation, mismatch, unchecked agreement.
			if (!MValidator.checkPassword(pwd)) {
				showToastMessage(MValidator.errorMessage);
			} else if("".equals(pwdAgain)){
				showToastMessage("确认密码不能为空");
			}
			else if (!pwd.equals(pwdAgain)) {
				showToastMessage("两次密码输入不一致");
			} else if (!mIsRead.isChecked()) {
				
				showToastMessage("请您确定您已阅读《AOPA云平台》协议");
			} else {
				showAuthProgressDialog();
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("dosv", MSystem.getOsVerName());
				map.put("account", phoneNumber);
				// The password is sent as a lowercase MD5 hex digest; token is the MD5 of the IMEI
				// and did is the IMEI itself.
				map.put("password", MD5.getMD5(pwd).toLowerCase());
				map.put("token", MD5.getMD5(MSystem.getIMEI(this)));
				map.put("appv", MSystem.getVersionName(this));
				map.put("did", MSystem.getIMEI(this));
				map.put("dtype", "Android");
				String jsonData = JSON.toJSONString(map);
				mAopaManager.AopaHttp(jsonData, "regMemberInfoService", userCode, passWord, new MCallBack() {
					
					@Override
					public void success(Object res) {
						hideAuthProgressDialog();
						JSONObject data = (JSONObject)res;
						// Only code 0 counts as success; a missing code defaults to -1 and shows
						// the server message, or a default failure text.
						if (data.optInt("code", -1) == 0) {
							showToastMessage("注册成功!");
							
							// Adds codeId (0 if absent) to the confirmation intent chosen before
							// the request, then leaves this screen.
							intent.putExtra("codeId", data.optInt("codeId", 0));
							gotoActivityByIntent(intent);
							finish();
						}else {
							showToastMessage(fromate(data.optString("message", "注册失败")));
						}
					}
					
					@Override
					public void faild(String errorMessage) {
						hideAuthProgressDialog();
						MLog.v("[login] failed:" + errorMessage);
						showToastMessage("网络连接异常，请稍后再试");
					}
				});
			}
		}

	}

	/**
	 * Shows 60 at once and blocks further clicks; the thread then sends ticks 60 down to 0, one
	 * per second, which is 61 messages.
	 */
	public void startTiming() {
		mCode.setText(getString(R.string.send_sms_verify_recode, 60));
		mCode.setClickable(false);
		new Thread() {
			@Override
			public void run() {
				int s = 60;
				while (s >= 0) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("time", s);
					msg.setData(data);
					msg.what = GET_CODE_START;
					mHandler.sendMessage(msg);
					try {
						sleep(1000);
						// The counter goes down only after a full sleep, so an interruption
						// resends the same value on the next pass.
						s--;
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Requests a code for the trimmed phone number with purpose "register"; only status 100 counts
	 * as sent, and a missing status defaults to 0.
	 */
	private void sendCode() {
		phoneNumber = mPhone.getText().toString().trim();
		showAuthProgressDialog();
		mUserManager.sendCode(phoneNumber, "register", new MCallBack() {

			@Override
			public void success(Object res) {
				hideAuthProgressDialog();
				JSONObject data = (JSONObject) res;
				int status = data.optInt("status", 0);
				if (status == 100) {
					showToastMessage(getString(R.string.app_login_code_info,
							phoneNumber));
				} else {
					showToastMessage(data.optString("message", "获取验证码失败"));
				}
			}

			@Override
			public void faild(String errorMessage) {
				MLog.v("[get_code] failed:" + errorMessage);
				showToastMessage("网络连接异常，请稍后再试");
			}
		});
	}

}
