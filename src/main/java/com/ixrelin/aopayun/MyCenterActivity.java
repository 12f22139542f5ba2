/*
 * Lists the personal-center rows and routes each tap. Most rows map to an Activity class that is
 * opened through gotoActivityByIntent. The helper row opens AppElvesActivity with a "target"
 * string, and the share row opens a share dialog without leaving the screen.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.manager.ShareManager;

/**
 * 我的：个人中心，每行打开一个页面
 */
public class MyCenterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Every id here gets this screen as its click listener, so a row added to the layout must
	 * appear both here and in onClick.
	 */
	private static final int[] ROW_IDS = new int[] { R.id.my_center_info,
			R.id.my_center_message, R.id.my_center_collection,
			R.id.my_center_attation, R.id.my_center_comment,
			R.id.my_center_activity, R.id.my_center_contact,
			R.id.my_center_prize, R.id.my_center_elves,
			R.id.my_center_share, R.id.my_center_setting };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_my_center);
		hideRightIcon();
		setTitleText("我的");
		for (int id : ROW_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		// Reloads the name on every resume, so the label follows the current user object after
		// returning from other screens.
		super.onResume();
		((TextView) findViewById(R.id.my_center_name)).setText(mUserManager
				.getUser().username);
	}

	@Override
	public void onClick(View view) {
		Class<?> target = null;
		switch (view.getId()) {
		case R.id.my_center_info:
			target = UserPerfectInfoActivity.class;
			break;
		case R.id.my_center_message:
			target = MyMessage2Activity.class;
			break;
		case R.id.my_center_collection:
			target = ListCollectionActivity.class;
			break;
		case R.id.my_center_attation:
			target = MyAttationActivity.class;
			break;
		case R.id.my_center_comment:
			target = MyCommentActivity.class;
			break;
		case R.id.my_center_activity:
			target = ListMyActivityActivity.class;
			break;
		case R.id.my_center_contact:
			target = MyContactActivity.class;
			break;
		case R.id.my_center_prize:
			target = PrizeActivity.class;
			break;
		case R.id.my_center_elves:
			// Returns early because this row needs an extra on a custom Intent rather than the
			// shared target path at the end.
			gotoActivityByIntent(new Intent(this, AppElvesActivity.class).putExtra("target",
					getString(R.string.elves_target)));
			return;
		case R.id.my_center_share:
			ShareManager.getInstance(this).showFriendShare();
			return;
		case R.id.my_center_setting:
			target = AppSettingActivity.class;
			break;
		}
		gotoActivityByIntent(new Intent(this, target));
	}
}
