/*
 * Lets the user type a daily reminder for the game named by the "gameid" extra and send it. The
 * title bar's right-hand text serves as the send button and calls sendNotify. sendNotify rejects
 * empty text, then sends the reminder through GameManager. The screen closes only when the reply's
 * "remindsts" is 0.
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MJSONCallBack;
import com.ixrelin.aopayun.manager.GameManager;
import com.ixrelin.aopayun.manager.ScreenManager;

import org.json.JSONObject;

public class TodayNotifyActivity extends BaseActivity {

	private GameManager mGameManager;
	private String gameid;
	private EditText ntfContent;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_notify_layout);
		mGameManager = GameManager.getInstence(this);
		initView();
		initVar();
		initTitle();
	}

	private void initVar() {
		// If the extra is missing, gameid is null and is passed to sendTodayNotify unchanged.
		gameid = getIntent().getStringExtra("gameid");
	}

	private void initView() {
		ntfContent = (EditText) findViewById(R.id.notify_content);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);

		View rightText = findViewById(R.id.base_title_text_right);

		((TextView) findViewById(R.id.base_title_right_text)).setText("发送");
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendNotify();
			}
		});

		mTitle = (TextView) findViewById(R.id.base_title_text);
		mTitle.setText("每日提醒");
	}

	private void sendNotify() {
		String content = ntfContent.getText().toString();
		// Blank input stops here with a toast and sends no request.
		if (TextUtils.isEmpty(content)) {
			showToastMessage("不能发送空内容");
			return;
		}
		mGameManager.sendTodayNotify(gameid, content, new MJSONCallBack() {

			@Override
			public void success(JSONObject res) {
				// remindsts == 0 means the reminder was accepted
				if (res.optInt("remindsts", 1) == 0) {
					// Any other remindsts, or a missing one (which defaults to 1), leaves the
					// screen open and shows no message.
					showToastMessage("提醒成功");
					ScreenManager.getScreenManager().popActivity(
							TodayNotifyActivity.this);
				}
			}

			@Override
			public void faild(String errorMessage) {
				showToastMessage(errorMessage);
			}
		});
	}

}
