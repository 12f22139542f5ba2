/*
 * Confirms a phone number with an SMS code: the launching Intent supplies the number to show and a
 * numeric code id, and the user submits the typed code against that id. Tapping the code label
 * starts a 60-second countdown, whose ticks mHandler shows on the label, and requests a new code
 * from "getCodeByAccountService"; a successful reply replaces codeId. Submitting sends id and code
 * as JSON to "regValidateCodeService" and finishes the activity when the reply's code field is 0.
 * Both requests show a progress dialog that each of their callbacks hides.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.utils.MValidator;

import java.util.HashMap;

import org.json.JSONObject;

public class AppPhoneConfrimActivity extends BaseActivity implements View.OnClickListener {

	private TextView phone;
	private EditText register_code;
	private TextView mCode;
	private Button mCommit;
	private ImageButton back;
	private static final int GET_CODE_START = 0;
	/**
	 * Id of the code being verified. It starts from the "codeId" int extra turned into a string,
	 * so an absent extra gives "0", and each successful code request overwrites it.
	 */
	private String codeId;

	/**
	 * Handles only GET_CODE_START ticks: the label shows the seconds left, and at 0 it shows the
	 * resend text and becomes clickable again.
	 */
	private Handler mHandler = new Handler(){

		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			switch (msg.what) {
			case GET_CODE_START:
				if(data != null) {
					int times = data.getInt("time");
					mCode.setText(getString(R.string.send_sms_verify_recode,times));
					if(times == 0) {
						mCode.setText(R.string.send_sms_verify_code_again);
						mCode.setClickable(true);
					}
				}
				break;

			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_app_register_layout_new2_phone);
		initTitle();
		initView();
		initData();
	}
	
	private void initTitle() {
		findViewById(R.id.base_title_layout).setVisibility(View.GONE);
	}
	
	private void initView() {
		back = (ImageButton) findViewById(R.id.back);
		phone = (TextView) findViewById(R.id.register_phone);
		register_code = (EditText) findViewById(R.id.register_code);
		mCode = (TextView) findViewById(R.id.code);
		mCommit = (Button) findViewById(R.id.commit);
		
		back.setOnClickListener(this);
		mCode.setOnClickListener(this);
		mCommit.setOnClickListener(this);
	}
	
	/**
	 * Kept by initData so that sendCode can read "phoneNum" again; initData runs in onCreate,
	 * before any click can arrive.
	 */
	Intent intent;
	private void initData() {
		intent = getIntent();
		codeId = intent.getIntExtra("codeId",0) + "";
		phone.setText(intent.getStringExtra("phoneNum"));
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.code:
			// The countdown starts before the request and whether or not the number passes
			// validation in sendCode.
			startTiming();
			sendCode();
			break;
		case R.id.commit:
			register();
			break;
		}
	}

	private void register() {
		String code = register_code.getText().toString().trim();
		// Input is trimmed first, so whitespace alone counts as empty and no request is sent.
		if (TextUtils.isEmpty(code)) {
			showToastMessage("验证码不能为空");
			return;
		}

		showAuthProgressDialog();
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", codeId);
		map.put("code", code);
		// With codeId "0" and input "1234", the body is a JSON object holding id "0" and code
		// "1234".
		String jsonData = JSON.toJSONString(map);
		mAopaManager.AopaHttp(jsonData, "regValidateCodeService", userCode, passWord, new MCallBack() {
			
			@Override
			public void success(Object res) {
				hideAuthProgressDialog();
		
				JSONObject data = (JSONObject)res;
				// A reply without a numeric code field gives -1 and falls into the failure branch,
				// which shows its message or a default text.
				int code = data.optInt("code", -1);
				if(code == 0){
					showToastMessage("验证成功!");
					finish();
				}else{
					showToastMessage(fromate(data.optString("message", "找回密码失败")));
				}
				
			}
			
			@Override
			public void faild(String errorMessage) {
						// The dialog is hidden on failure too, so it does not stay up after a
						// failed request.
						hideAuthProgressDialog();
						MLog.v("[forgetpwd] failed:" + errorMessage);
						showToastMessage("账号认证：" + errorMessage);
			}
		});
		
	}
	
	public void sendCode() {
		// checkMobileNumber must return "phone" for a usable number; otherwise
		// MValidator.errorMessage is shown and no request is made.
		if(!MValidator.checkMobileNumber(intent.getStringExtra("phoneNum")).equals("phone")){
			showToastMessage(MValidator.errorMessage);
			return;
		}
		
		showAuthProgressDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("account", intent.getStringExtra("phoneNum"));
		String jsonData = JSON.toJSONString(map);
		mAopaManager.AopaHttp(jsonData, "getCodeByAccountService", userCode, passWord, new MCallBack() {
			
			@Override
			public void success(Object res) {
				hideAuthProgressDialog();
				JSONObject data = (JSONObject)res;
				int code = data.optInt("code", -1);
				if(code == 0){
					// Later register() calls send this new id instead of the one from the Intent.
					codeId = data.optString("codeId");
					showToastMessage( getString(R.string.app_login_code_info,intent.getStringExtra("phoneNum")));
				}else{
					showToastMessage(fromate(data.optString("message", "获取验证码失败")));
				}
				
			}
			
			@Override
			public void faild(String errorMessage) {
				hideAuthProgressDialog();
				MLog.v("[get_code] failed:" + errorMessage);
				showToastMessage("获取验证码失败：" + errorMessage);
			}
		});
			
	}
	
	/**
	 * Sets the label to 60 and makes it unclickable here. The thread then sends 61 ticks, from 60
	 * down to 0, about one second apart.
	 */
	public void startTiming() {
		mCode.setText(getString(R.string.send_sms_verify_recode,60));
		mCode.setClickable(false);
		new Thread() {
			@Override
			public void run() {
				int s = 60;
				while(s >= 0){
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("time", s);
					msg.setData(data);
					msg.what = GET_CODE_START;
					mHandler.sendMessage(msg);
					try {
						sleep(1000);
						// The decrement follows a completed sleep, so an interrupted sleep repeats
						// the current value instead of skipping one.
						s--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			};
		}.start();
	}
	
}
