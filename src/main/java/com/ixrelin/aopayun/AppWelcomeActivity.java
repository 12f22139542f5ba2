/*
 * Welcome guide: a ScrollerLayout pages through screens while a row of indicator ImageViews marks
 * the current page. After each scroll, the current indicator is highlighted and the login button
 * appears only on the last page. Tapping the button or pressing Back opens the login screen and
 * removes this activity.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.widget.ScrollerLayout;

@SuppressWarnings("deprecation")
public class AppWelcomeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_welcome_layout);
		final LinearLayout layout = (LinearLayout) findViewById(R.id.welcome_bottom);
		((ImageView) layout.getChildAt(0)).setImageResource(R.drawable.guid2_05);
		final Button mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnLogin.setVisibility(View.INVISIBLE);
		final ScrollerLayout slayout = (ScrollerLayout) findViewById(R.id.welcome_layout);
		slayout.setAfterScrollListener(new ScrollerLayout.AfterScrollListener() {

			@Override
			public void fire() {
				// Example: with 3 indicators and getCurIndex() equal to 2, the third image is
				// highlighted, the others are dimmed, and the button becomes visible.
				for (int i = 0; i < layout.getChildCount(); i++) {
					ImageView iv = (ImageView) layout.getChildAt(i);
					if (i == slayout.getCurIndex()) {
						iv.setImageResource(R.drawable.guid2_05);
					} else {
						iv.setImageResource(R.drawable.guid2_03);
					}
					// Runs on every loop pass but depends only on the page index, so the final
					// visibility is the same as checking once.
					if (slayout.getCurIndex() == layout.getChildCount() - 1) {
						mBtnLogin.setVisibility(View.VISIBLE);
					} else {
						mBtnLogin.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	/**
	 * The view argument is never read, which lets onKeyDown call this with null.
	 */
	public void onClickEnterance(View v) {
		Intent intent = new Intent(this, AppLoginActivity.class);
		gotoActivityByIntent(intent);
		mScreenManager.popActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v(TAG, "back");
		// Back does not close the app here; it goes to login just like the button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClickEnterance(null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only delegates to the superclass, so key handling is unchanged.
		return super.dispatchKeyEvent(event);
	}
}
