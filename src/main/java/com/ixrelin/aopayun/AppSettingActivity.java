/*
 * Settings screen with entries for clearing caches, opening the version screen, sending feedback
 * and logging out. Logout runs in this order: log out of the IM kit, remove the stored "kid", mark
 * the user USER_NOT_INITIALED, start the login screen, close every other activity, then clear the
 * JSON cache. The IM kit is fetched in onCreate because logoutBC needs it later.
 */
package com.ixrelin.aopayun;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.manager.JsonCacheManager;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.SampleHelperChat;
import com.ixrelin.aopayun.model.User;
import com.ixrelin.aopayun.utils.SPUtil;

public class AppSettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitle;
	private ImageButton mLeftBtnIcon;
	private RelativeLayout clearCache, versionLayout, feedBackLayout,
			rankLayout;

	private TextView userPotocal, versionTxt;
	private Button logoutBtn;
	private YWIMKit imkit;
	private Switch pushSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_app_setting);
		// Fetched before views are wired so that logoutBC always has the kit when the logout
		// button is pressed.
		imkit = SampleHelperChat.getInstance(this).getIMKit();
		initView();
		initTitle();
	}

	private void initTitle() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.base_title_text);
		mTitle.setText("设置");
		mLeftBtnIcon = (ImageButton) findViewById(R.id.base_title_icon_left);
		mLeftBtnIcon.setVisibility(View.VISIBLE);
		mLeftBtnIcon.setImageResource(R.drawable.comm_icon_back);
	}

	private void initView() {
		/**
		 * 退出登录Btn
		 */
		logoutBtn = (Button) findViewById(R.id.logout_btn);
		logoutBtn.setOnClickListener(this);
		findViewById(R.id.setting_clean_cache).setOnClickListener(this);
		findViewById(R.id.setting_version).setOnClickListener(this);
		findViewById(R.id.setting_opinion).setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.setting_clean_cache:
			clearCache();
			// The toast appears as soon as clearCache returns.
			showToastMessage("清除缓存已完成");
			break;
		case R.id.setting_version:
			Intent intent = new Intent(this, AppVersionActivity.class);
			gotoActivityByIntent(intent);
			break;
		case R.id.setting_opinion:
			goFeedBack();
			break;
		case R.id.logout_btn:
			logoutBC();
			break;
		}
	}

	private void logout() {
		// Removing "kid" undoes what a login stores; the status reset marks the in-memory user as
		// not initialised.
		SPUtil.removeKey("kid");
		mUserManager.getUser().status = User.Status.USER_NOT_INITIALED;

		Intent intent = new Intent(this, AppLoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		mScreenManager.popActivity(AppSettingActivity.this);
		// After this screen is popped, every remaining activity except the login screen is closed,
		// so Back cannot reach a logged-in screen.
		mScreenManager.popAllActivityExceptOne(AppLoginActivity.class);// 最后一个参数表示，哪个Activity不需要关闭，传入相应的Class对象即可。

	}

	private void goRank() {
		try {
			// Opens the store page for this package; if nothing can handle the market URI, the
			// exception is caught and only logged.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void goFeedBack() {
		Intent intent = new Intent(this, FeedBackActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void clearCache() {
		// Clears both the Volley cache and the JSON cache; the settings toast assumes both finish
		// synchronously.
		VolleyManager.getInstance(this).clearCache();
		JsonCacheManager.getInstance().clear();

	}

	public void logoutBC() {
		// The IM logout gets a null callback, so nothing waits for its result before the local
		// logout runs.
		imkit.getLoginService().logout(null);
		logout();
		JsonCacheManager.getInstance().clear();
	}

}
