/*
 * Launch screen. onCreate registers the activity with ScreenManager and initializes ShareSDK, push
 * and display metrics. Each onResume calls verify, which waits one second and then routes by the
 * stored user status. An uninitialised user goes to the welcome page on the first run and to login
 * after that, and a USER_OK user goes to the main tabs. Every route starts the target screen and
 * then pops this activity from ScreenManager.
 */
package com.ixrelin.aopayun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.sharesdk.framework.ShareSDK;

import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.manager.ScreenManager;
import com.ixrelin.aopayun.manager.UserManager;
import com.ixrelin.aopayun.model.User;
import com.ixrelin.aopayun.utils.DisplayUtils;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.utils.ShortCutUtils;
import com.umeng.message.PushAgent;

public class AppEntryActivity extends Activity {

	private Handler mHandler;

	private UserManager mUserManager;
	private User mUser;
	private ScreenManager mScreenManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_launcher);
		MLog.v("----" + EnvironmentUtils.getDeviceInfo(this));
		mUserManager = UserManager.getInstence(this);
		// Read once here. verify checks this same object on every resume and does not reload the
		// user.
		mUser = mUserManager.getUser();
		mScreenManager = ScreenManager.getScreenManager();
		mScreenManager.pushActivity(this);
		mHandler = new Handler();
		//初始化第三方分享sdk
		ShareSDK.initSDK(this);
		//推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable();
		mPushAgent.setDebugMode(true);
		//初始化屏幕像素信息
		DisplayUtils.init(this);
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen schedules another delayed redirect.
		verify();
	}

	private void verify() {
		// Any status other than these two schedules nothing and leaves the launch screen showing.
		if (mUser.status == User.Status.USER_NOT_INITIALED) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mUserManager.isWelcomeScreen()) {
						// The flag is cleared before navigating, so the next time this branch runs
						// it opens the login page.
						mUserManager.setWelcomeScreen(false);
						gotoWelcomePage();
					} else {
						gotoLoginPage();
					}
				}
			}, 1000);
		} else if (mUser.status == User.Status.USER_OK) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					gotoMainPage();
				}
			}, 1000);
		}
	}



	private void gotoWelcomePage() {

		// Only the first-run welcome path creates the home-screen shortcut.
		ShortCutUtils.createShortCut(this);//创建桌面快捷方式
		Intent welcomeIntent = new Intent(this, AppWelcomeActivity.class);
		this.startActivity(welcomeIntent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		mScreenManager.popActivity(this);
	}

	private void gotoLoginPage() {
		Intent intent = new Intent(this, AppLoginActivity.class);
		this.startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		mScreenManager.popActivity(this);
	}

	private void gotoMainPage() {
		//直接进入首页
		Intent intent = new Intent(this, MainTabActivity.class);
		this.startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		mScreenManager.popActivity(this);
	}

}
