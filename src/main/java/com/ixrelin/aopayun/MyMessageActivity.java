/*
 * Shows a menu of five message categories: replies, praise, group notices, group invites and date
 * reminders. Each category is a row that opens its own list screen. All rows share one click
 * handler, which starts the matching activity and then plays the same right-slide transition.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelin.aopayun.libs.BaseActivity;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView mTitle;
	private RelativeLayout msgReply,msgPraise,groupInvite,groupNtf,dateNtf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_my_message);
		
		initView();
		initTitle();
	}


	private void initView() {
		msgReply=(RelativeLayout)findViewById(R.id.my_message_reply);
		msgPraise=(RelativeLayout)findViewById(R.id.my_message_praise);
		groupNtf=(RelativeLayout)findViewById(R.id.my_message_group_ntf);
		groupInvite=(RelativeLayout)findViewById(R.id.my_message_group_invite);
		dateNtf=(RelativeLayout)findViewById(R.id.my_message_date_ntf);
		// All five rows go to onClick below, which picks the screen to open by view id.
		msgReply.setOnClickListener(this);
		msgPraise.setOnClickListener(this);
		groupNtf.setOnClickListener(this);
		groupInvite.setOnClickListener(this);
		dateNtf.setOnClickListener(this);
	}


	private void initTitle() {
		// The right-hand title icon is hidden on this screen, leaving only the title text.
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle=(TextView)findViewById(R.id.base_title_text);
		mTitle.setText("我的消息");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.my_message_reply:
			Intent replyIntent=new Intent(MyMessageActivity.this,ReplyListActivity.class);
			startActivity(replyIntent);
			// The transition is set right after startActivity so that it applies to this launch.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.my_message_praise:
			Intent praiseIntent=new Intent(MyMessageActivity.this,PariseListActivity.class);
			startActivity(praiseIntent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.my_message_group_ntf:
			Intent groupNotifyIntent=new Intent(MyMessageActivity.this,GroupNotifyListActivity.class);
			startActivity(groupNotifyIntent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.my_message_group_invite:
			Intent inviteIntent=new Intent(MyMessageActivity.this,GroupInviteListActivity.class);
			startActivity(inviteIntent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.my_message_date_ntf:
			Intent dailyIntent=new Intent(MyMessageActivity.this,DailyReminderListActivity.class);
			startActivity(dailyIntent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

}
