/*
 * Collects feedback text and two optional contact fields, then submits them with
 * mUserManager.feedBack when the commit button is pressed. An empty feedback text stops the
 * request before it is sent. A response whose "status" is "100" shows success and closes the
 * screen through mScreenManager. Any other status, or a failed request, shows the same retry
 * message.
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements OnClickListener
{
	private TextView mTitle;
	private EditText fb_edit;
	private EditText wxnum_edit;
	private EditText phonenum_edit;
	private Button commit_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_feed_back);
		
		initView();
		initTitle();
	
	}


	private void initView()
	{
		fb_edit = (EditText) findViewById(R.id.fbcontent);
		wxnum_edit = (EditText) findViewById(R.id.wx_num);
		phonenum_edit = (EditText) findViewById(R.id.phone_num);
		commit_btn = (Button) findViewById(R.id.commit);
		// Only the commit button is registered, and onClick routes it by view id to
		// commitFeedBack.
		commit_btn.setOnClickListener(this);
	}
	
	private void initTitle()
	{
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.base_title_text);
		mTitle.setText("意见反馈");
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.commit:
			commitFeedBack();

			break;
		default:
			break;
		}
		
	}
	private void commitFeedBack()
	{
		String fbContent = fb_edit.getText().toString().trim();
		// The text is trimmed first, so input of only spaces counts as empty and nothing is sent.
		if(TextUtils.isEmpty(fbContent)){
			showToastMessage("请写下您的意见");
		}else{
			// The contact fields are sent as typed (trimmed) even when they are empty.
			String wxNum = wxnum_edit.getText().toString().trim();
			String phoneNum = phonenum_edit.getText().toString().trim();
			mUserManager.feedBack(wxNum, phoneNum, fbContent, new MCallBack()
			{
				
				@Override
				public void success(Object res)
				{
					 // A reply without "status" defaults to "101", so it takes the failure branch.
					 String result = ((JSONObject)res).optString("status", "101");
					if("100".equals(result)){
						showToastMessage("反馈成功");
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						mScreenManager.popActivity(FeedBackActivity.this);
					}else{
						showToastMessage("提交失败,请稍后重试");
					}
				}
				
				@Override
				public void faild(String errorMessage)
				{
					showToastMessage("提交失败,请稍后重试");
					// The error text is logged as a warning as well as shown as a toast.
					MLog.w(errorMessage);
				}
				
			});
		}
	}
}
