/*
 * Shows one news item: onCreate keeps the launching Intent, binds the views, and puts the
 * titleName extra in the title bar. initData then asks mAopaManager for getNewsInfoService with
 * the item id and the current user's id. On success the newsInfo object supplies the HTML body for
 * the WebView and the title and creation time for the two text views; on failure a toast appears.
 * The progress dialog opened before the request is hidden in both callbacks.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;

import java.util.HashMap;

import org.json.JSONObject;

public class CompanyDetailsWebView2 extends BaseActivity {

	private ImageButton mLeftBtnIcon;
	private ImageButton mRightBtnIcon;
	private TextView mTitle;
	private TextView mCreateTime;
	private WebView mWebView;
	private String content;
	/**
	 * Set first in onCreate; initTitle and initData both read extras from it, so it must be
	 * assigned before either runs.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_details_layout);
		intent=this.getIntent();
		findViews();
		initTitle();
		showAuthProgressDialog();
		initData();
	}

	private void initTitle() {
		mLeftBtnIcon = (ImageButton) findViewById(R.id.base_title_icon_left);
		mLeftBtnIcon.setVisibility(View.VISIBLE);
		mLeftBtnIcon.setImageResource(R.drawable.comm_icon_back);
		mLeftBtnIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView titleTxt = (TextView) findViewById(R.id.base_title_text);
		// The title bar text comes from the caller through the titleName extra.
		titleTxt.setText(intent.getStringExtra("titleName"));
		mRightBtnIcon = (ImageButton) findViewById(R.id.base_title_icon_right);
		mRightBtnIcon.setVisibility(View.GONE);
	}

	private void findViews() {
		mTitle = (TextView) findViewById(R.id.title);
		mCreateTime = (TextView) findViewById(R.id.create_time);
		mWebView = (WebView) findViewById(R.id.minibrowser);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.requestFocus();
	}

	public void initData() {
		showAuthProgressDialog();
		HashMap<String, String> map=new HashMap<String, String>();
		// The id is read from the serviceId extra but sent under the newsId key; uid comes from
		// the logged-in user held by mUserManager.
		map.put("newsId", intent.getStringExtra("serviceId"));
		map.put("uid", mUserManager.getUser().getUserId());
		String jsonData = JSON.toJSONString(map);
		mAopaManager.AopaHttp(jsonData, "getNewsInfoService", userCode, passWord, new MCallBack() {
					@Override
					public void success(Object res) {
						JSONObject data = (JSONObject) res;
						hideAuthProgressDialog();
						// The second optString argument is the text shown when newsInfo has no
						// newsContent.
						content=fromate(data.optJSONObject("newsInfo").optString("newsContent","加载失败"));
						String head = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1,user-scalable=no\">";
						// Eight non-breaking spaces indent the start of the body; the CSS zeroes
						// body margins and fits every image to the view width with its height kept
						// in proportion.
						String zhengwen = "<html><header>"
								+head+"<style>body{padding:0; margin:0;}img{max-width:100%; width:100%; height:auto; display:block; margin:0 auto;}</style></header>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
								+content + "</body></html>";
						// Read as a data URL: '%' and '#' are escaped or a '#' would end it.
						mWebView.loadData(zhengwen.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
						// As on the service page, createTime is read as a number and formatted by fromateDate.
						String createtime=fromateDate(data.optJSONObject("newsInfo").optLong("createTime"));
						String title=fromate(data.optJSONObject("newsInfo").optString("newsTitle"));
						mCreateTime.setText(createtime);
						mTitle.setText(title);
					}
					@Override
					public void faild(String errorMessage) {
						hideAuthProgressDialog();
						showToastMessage("网络连接异常，请稍后再试");
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MLog.d("resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
