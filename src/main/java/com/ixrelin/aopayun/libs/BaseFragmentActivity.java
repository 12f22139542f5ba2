/*
 * Base FragmentActivity that stays on the screen stack from create to destroy and fetches the user
 * and service managers. On each resume it clears all notifications when launched with NTF set to
 * 1. It offers progress dialog, toast and re-decoding helpers like BaseActivity, but without the
 * shared title layout or the screen-size and database setup.
 */
package com.ixrelin.aopayun.libs;

import android.app.NotificationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.manager.AopaManager;
import com.ixrelin.aopayun.manager.ScreenManager;
import com.ixrelin.aopayun.manager.UserManager;
import com.ixrelin.aopayun.widget.MProgressDialog;

import java.io.UnsupportedEncodingException;

public class BaseFragmentActivity extends FragmentActivity {
	protected String TAG = getClass().getSimpleName();

	protected ScreenManager mScreenManager;

	protected UserManager mUserManager;

	private MProgressDialog authProgressDialog;
	
	protected AopaManager mAopaManager;
	
	protected String userCode = "android_app";
	
	protected String passWord = "YOUR_PASSWORD";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.v(TAG, TAG + " onCreate");

		mScreenManager = ScreenManager.getScreenManager();
		// Paired with popActivity in onDestroy, which runs before super.onDestroy.
		mScreenManager.pushActivity(this);
		mUserManager = UserManager.getInstence(this);
		mAopaManager = AopaManager.getInstence(this);
	}

	@Override
	protected void onDestroy() {

		mScreenManager.popActivity(this);
		super.onDestroy();
		MLog.v(TAG, TAG + " onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MLog.v(TAG, TAG + " onResume");
		// Runs on every resume, not just the first, so returning to a notification-launched screen
		// clears the notification bar again.
		cleanAllNtf();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MLog.v("BaseFragmentActivity", "onBackPressed");
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 清除所有通知栏通知
	 */
	public void cleanAllNtf() {
		int ntf = this.getIntent().getIntExtra("NTF", 0);
		if (ntf == 1) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancelAll();
		}
	}

	public void showAuthProgressDialog(String msg) {
		if (authProgressDialog == null) {
			// The text is fixed at first creation; hideAuthProgressDialog must run before a new
			// message takes effect.
			authProgressDialog = new MProgressDialog(this, msg);
		}

		authProgressDialog.show();
	}

	public MProgressDialog getProgressDialog() {
		return authProgressDialog;
	}

	public void hideAuthProgressDialog() {
		if (authProgressDialog != null)
			authProgressDialog.dismiss();
		authProgressDialog = null;
	}

	public void showErrorMessage(String msg) {
		// Unlike the fragment version, this shows even empty messages and leaves any progress
		// dialog open.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void onClickBackButton(View view) {
		onBackPressed();
	}

	/**
	 * 按 ISO-8859-1 取字节，再按 UTF-8 重新解码；失败时返回 null
	 */
	protected String fromate(String string) {
		try {
			// Re-reads Latin-1 bytes as UTF-8; a null argument throws NullPointerException.
			string = new String(string.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return string;
	}
}
