/*
 * Shows a menu of six consultation categories and a back button, with the shared title bar hidden.
 * Each category tap sends a Umeng analytics event, sets the static opening chat message on
 * ChattingOperationCustomSample, and starts AppElvesActivityStep2. The intent it sends carries a
 * kinds code, the category's display name and the "target" extra received by this screen,
 * unchanged. The back button just finishes the activity.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.ChattingOperationCustomSample;
import com.umeng.analytics.MobclickAgent;

public class AppElvesActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read once in onCreate and passed unchanged to every step-two screen.
	 */
	private String target;
	private ImageButton elvesActivity;
	/**
	 * First holds the launching intent and is then replaced by each outgoing intent, so target has
	 * to be read in onCreate before any tap reassigns this field.
	 */
	private Intent intent;
	private ImageButton elvesBusiness;
	private ImageButton elvesProject;
	private ImageButton elvesOther;
	private ImageButton back;
	private ImageButton elvesCompany;
	private ImageButton elvesTrain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_app_elves);
		// Analytics debug mode is on, and automatic activity duration tracking is turned off for
		// the app.
		MobclickAgent.setDebugMode( true );
		MobclickAgent.openActivityDurationTrack(false);
		intent = getIntent();
		target = intent.getStringExtra("target");
		initTitle();
		initView();
	}

	private void initTitle() {
		// The base layout's title bar is hidden because this layout has its own back button.
		View view = findViewById(R.id.base_title_layout);
		view.setVisibility(View.GONE);
	}
	
	private void initView() {
		back = (ImageButton) findViewById(R.id.back);
		elvesActivity = (ImageButton) findViewById(R.id.elves_activity);
		elvesBusiness = (ImageButton) findViewById(R.id.elves_business);
		elvesProject = (ImageButton) findViewById(R.id.elves_project);
		elvesOther = (ImageButton) findViewById(R.id.elves_other);
		elvesCompany = (ImageButton) findViewById(R.id.elves_company);
		elvesTrain = (ImageButton) findViewById(R.id.elves_train);

		back.setOnClickListener(this);
		elvesActivity.setOnClickListener(this);
		elvesBusiness.setOnClickListener(this);
		elvesProject.setOnClickListener(this);
		elvesOther.setOnClickListener(this);
		elvesCompany.setOnClickListener(this);
		elvesTrain.setOnClickListener(this);
	}

	private void initData() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.elves_activity:
			MobclickAgent.onEvent(AppElvesActivity.this, "elves_activity");
			// openingMessage is static and is set before startActivity, so it is in place when the
			// next screen opens and holds the last category chosen until another tap changes it.
			ChattingOperationCustomSample.openingMessage = "HI,我想咨询的“航空活动”是......";
			intent = new Intent(AppElvesActivity.this, AppElvesActivityStep2.class);
			// The kinds code is passed as a string, and each category sends a different one.
			intent.putExtra("kinds", "411");
			intent.putExtra("target", target);
			intent.putExtra("elvesName", "航空活动");
			startActivity(intent);
			break;
		case R.id.elves_train:
			MobclickAgent.onEvent(AppElvesActivity.this, "elves_train");
			ChattingOperationCustomSample.openingMessage = "HI,我想咨询的“航空培训”是......";
			intent = new Intent(AppElvesActivity.this, AppElvesActivityStep2.class);
			intent.putExtra("kinds", "415");
			intent.putExtra("target", target);
			intent.putExtra("elvesName", "航空培训");
			startActivity(intent);
			break;
		case R.id.elves_project:
			MobclickAgent.onEvent(AppElvesActivity.this, "elves_project");
			ChattingOperationCustomSample.openingMessage = "HI,我想咨询的“航空项目”是......";
			intent = new Intent(AppElvesActivity.this, AppElvesActivityStep2.class);
			intent.putExtra("kinds", "413");
			intent.putExtra("target", target);
			intent.putExtra("elvesName", "航空项目");
			startActivity(intent);
			break;
		case R.id.elves_company:
			MobclickAgent.onEvent(AppElvesActivity.this, "elves_company");
			ChattingOperationCustomSample.openingMessage = "HI,我想咨询的“航空企业”是......";
			intent = new Intent(AppElvesActivity.this, AppElvesActivityStep2.class);
			intent.putExtra("kinds", "414");
			intent.putExtra("target", target);
			intent.putExtra("elvesName", "航空企业");
			startActivity(intent);
			break;
		case R.id.elves_business:
			MobclickAgent.onEvent(AppElvesActivity.this, "elves_business");
			ChattingOperationCustomSample.openingMessage = "HI,我想咨询的“航空服务”是......";
			intent = new Intent(AppElvesActivity.this, AppElvesActivityStep2.class);
			intent.putExtra("kinds", "412");
			intent.putExtra("target", target);
			intent.putExtra("elvesName", "航空服务");
			startActivity(intent);
			break;
		case R.id.elves_other:
			MobclickAgent.onEvent(AppElvesActivity.this, "elves_other");
			ChattingOperationCustomSample.openingMessage = "HI,我想咨询的“其他信息”是......";
			intent = new Intent(AppElvesActivity.this, AppElvesActivityStep2.class);
			intent.putExtra("kinds", "416");
			intent.putExtra("target", target);
			intent.putExtra("elvesName", "其他信息");
			startActivity(intent);
			break;
		}
	}
}
