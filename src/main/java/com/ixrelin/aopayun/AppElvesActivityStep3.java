/*
 * Counts down from 30 on a button and closes the screen when it reaches zero. A background thread
 * sends one message per second carrying the seconds left. The Handler updates the text on the main
 * thread and, at 0, calls MApplication.removeActiity() before finish(). Tapping the countdown
 * button does the same at once, while back only finishes.
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MApplication;

/**
 * 小助手-推荐活动-步骤三
 *
 */
public class  AppElvesActivityStep3 extends BaseActivity implements View.OnClickListener {

	private ImageButton back;
	private Button mTime;

	private static final int GET_CODE_START = 0;

	/**
	 * Created while the activity is constructed, so it binds to the main looper and may touch
	 * mTime.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case GET_CODE_START:
					if (bundle != null) {
						int time = bundle.getInt("time");
						// Replaces the initial "recode" text from startTiming with the "return"
						// string on the first message.
						mTime.setText(getString(R.string.send_sms_verify_return, time));
						if (time == 0) {
							MApplication.removeActiity();
							finish();
						}
					}
					break;
                default:
                        break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_app_elves_step3);
		initTitle();
		initView();
		startTiming();
	}

	private void initTitle() {
		findViewById(R.id.base_title_layout).setVisibility(View.GONE);
	}

	private void initView() {
		back 		= (ImageButton) 	findViewById(R.id.back);
		mTime 		= (Button) 			findViewById(R.id.elves_time);

		back.setOnClickListener(this);
		mTime.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.elves_time:
				MApplication.removeActiity();
				finish();
				break;
            default:
                    break;
		}
	}

	// 倒计时，结束后关闭页面
	public void startTiming() {
		// Shown immediately because the first handler message arrives only after the thread
		// starts.
		mTime.setText(getString(R.string.send_sms_verify_recode, 30));

		new Thread() {

			public void run() {
				// Counts down from 30 to 0, sending 31 messages about one second apart. The 0
				// message triggers the close after roughly 30 seconds.
				int i = 30;
				while (i >= 0) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("time", i);
					msg.setData(bundle);
					msg.what = GET_CODE_START;
					mHandler.sendMessage(msg);
					try {
						Thread.sleep(1000);
						// Decrements only after a full sleep, so an interrupted sleep resends the
						// same value instead of skipping one.
						i--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			};
		}.start();

	}

}
