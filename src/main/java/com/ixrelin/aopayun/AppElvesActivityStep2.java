/*
 * Shows a prompt naming the customer-service contact passed in the launching intent, asks the
 * "getAdvertListByClassService" service for recommendations matching the "kinds" extra, and fills
 * three fixed slots with the first three results. Tapping a filled slot opens a detail screen
 * chosen by that entry's kinds code, and the chat button opens an IM chat with the "target" id.
 * onCreate must read the extras before initView and initData, which use them. showElvesList fills
 * elvesList, and onClick reads it by slot index.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.YWIMKit;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.model.ElvesModel;
import com.ixrelin.aopayun.model.SampleHelperChat;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小助手-推荐活动-步骤二
 *
 */
public class  AppElvesActivityStep2 extends BaseActivity implements View.OnClickListener {

	private ImageButton back;

	//提示语言
	private TextView mElves;
	//聊天按钮
	private LinearLayout chat;

	//三条热点信息
	private LinearLayout hot1;
	private LinearLayout hot2;
	private LinearLayout hot3;

	//热点信息标题
	private TextView hot1_txt;
	private TextView hot2_txt;
	private TextView hot3_txt;

	//热点信息内容
	private TextView hot1_content;
	private TextView hot2_content;
	private TextView hot3_content;

	//客服id
	private String target;
	//客服昵称
	private String elvesName;

	private YWIMKit imkit;

	/**
	 * Holds the launching intent at first, but onClick and gotoKinds overwrite it with outgoing
	 * intents, so every extra must be read before any tap.
	 */
	private Intent intent;

	/**
	 * Slot n (hot1..hot3) shows entry n-1 of this list. Entries are only appended, in server
	 * order.
	 */
	private ArrayList<ElvesModel> elvesList = new ArrayList<ElvesModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_app_elves_step2_new);
		// Obtained once here and used only by the chat button to build the chat intent for target.
		imkit = SampleHelperChat.getInstance(this).getIMKit();
		//接收客服相关信息
		intent = this.getIntent();

		target = intent.getStringExtra("target");
		elvesName = intent.getStringExtra("elvesName");

		initTitle();
		initView();
		initData();
	}

	private void initTitle() {
		findViewById(R.id.base_title_layout).setVisibility(View.GONE);
	}

	private void initView() {
		mElves 		= (TextView) 		findViewById(R.id.elves_alert);
		// If the "elvesName" extra is absent, string concatenation appends the text "null".
		mElves.setText("根据云平台智能统计，为您推荐相关热门" + elvesName);

		back 		= (ImageButton) 	findViewById(R.id.back);
		back.setOnClickListener(this);

		hot1_txt = (TextView) findViewById(R.id.hot1_txt);
		hot2_txt = (TextView) findViewById(R.id.hot2_txt);
		hot3_txt = (TextView) findViewById(R.id.hot3_txt);

		hot1_content = (TextView) findViewById(R.id.hot1_content);
		hot2_content = (TextView) findViewById(R.id.hot2_content);
		hot3_content = (TextView) findViewById(R.id.hot3_content);

		hot1 		= (LinearLayout) 	findViewById(R.id.hot1);
		hot2 		= (LinearLayout) 	findViewById(R.id.hot2);
		hot3 		= (LinearLayout) 	findViewById(R.id.hot3);

		hot1.setOnClickListener(this);
		hot2.setOnClickListener(this);
		hot3.setOnClickListener(this);

		chat 		= (LinearLayout) 	findViewById(R.id.chat_step2);
		chat.setOnClickListener(this);
	}

	private void initData() {
		// The request body is a JSON object with the single key "classTypes", taken from the
		// "kinds" extra.
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("classTypes", intent.getStringExtra("kinds"));

		String jsonData = JSON.toJSONString(dataMap);
		mAopaManager.AopaHttp(jsonData, "getAdvertListByClassService", userCode, passWord, new MCallBack() {
			@Override
			public void success(Object res) {
				// The callback result is cast straight to org.json's JSONObject, so the response
				// is expected to be a JSON object holding a "list" array.
				JSONObject data = (JSONObject) res;
				showElvesList(data);
			}

			@Override
			public void faild(String errorMessage) {
				// On failure the list stays empty, so the slots keep their layout text and taps on
				// them are ignored.
				showToastMessage("网络连接异常，请稍后再试");
			}
		});
	}

	/**
	 * Fills the three fixed slots from the "list" array. A missing "list" or fewer than three
	 * entries leave the remaining slots empty.
	 */
	protected void showElvesList(JSONObject res) {
		JSONArray list = res.optJSONArray("list");
		// The null check sits in the loop condition, so a response without "list" skips decoding
		// entirely.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject obj = list.optJSONObject(i);
			ElvesModel model = new ElvesModel().decode(obj);
			elvesList.add(model);
		}

		// Each guard reads the list size, so a two-item list fills hot1 and hot2 and leaves hot3
		// untouched.
		if (elvesList.size() > 0) {
			hot1_txt.setText(elvesList.get(0).getTitle());
			hot1_content.setText(elvesList.get(0).getSummary());
		}

		if (elvesList.size() > 1) {
			hot2_txt.setText(elvesList.get(1).getTitle());
			hot2_content.setText(elvesList.get(1).getSummary());
		}

		if (elvesList.size() > 2) {
			hot3_txt.setText(elvesList.get(2).getTitle());
			hot3_content.setText(elvesList.get(2).getSummary());
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			// A hot slot with no entry yet (still loading, failed or a short list) does nothing.
			case R.id.hot1:
				if (elvesList.size() > 0) gotoKinds(elvesList.get(0).getKinds(), elvesList.get(0).getIds());
				break;
			case R.id.hot2:
				if (elvesList.size() > 1) gotoKinds(elvesList.get(1).getKinds(), elvesList.get(1).getIds());
				break;
			case R.id.hot3:
				if (elvesList.size() > 2) gotoKinds(elvesList.get(2).getKinds(), elvesList.get(2).getIds());
				break;
			case R.id.chat_step2:
				//打开聊天的界面
				intent = imkit.getChattingActivityIntent(target);
				startActivity(intent);
				break;
            default:
                    break;
		}
	}

	/**
	 * Maps a kinds code to a screen and passes id as the "nid" extra: "4" opens news details, "5"
	 * opens activity details, "3" opens the company tabs. Any other code, including null, does
	 * nothing, because the constant is the receiver of equals. For example, kinds "5" with id "12"
	 * opens AppActivityDetailsActivity with nid "12".
	 */
	private void gotoKinds(String kinds, String id) {
		if ("4".equals(kinds)) {//资讯
			intent = new Intent(AppElvesActivityStep2.this, NewsDetailsActivity.class);
			intent.putExtra("nid", id);
			startActivity(intent);
		} else if ("5".equals(kinds)) {//活动
			intent = new Intent(AppElvesActivityStep2.this, AppActivityDetailsActivity.class);
			intent.putExtra("nid", id);
			startActivity(intent);
		} else if ("3".equals(kinds)) {//机构
			intent = new Intent(AppElvesActivityStep2.this, CompanyTabActivity.class);
			intent.putExtra("nid", id);
			startActivity(intent);
		}
	}


}
