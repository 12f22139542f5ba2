/*
 * Shows one merchant service's detail page: onCreate keeps the launching Intent, binds the text
 * views and WebView, and sets up the title bar. initData then asks mAopaManager for
 * getMerchantServiceInfo with the intent's serviceId. On success the merchantService object in the
 * reply supplies the description, which is wrapped in a small HTML page and loaded into the
 * WebView, and the service name and createTime for the two text views. On failure only a toast
 * appears, and both callbacks hide the progress dialog opened before the request.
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

public class CompanyDetailsWebView extends BaseActivity {

	private ImageButton mLeftBtnIcon;
	private ImageButton mRightBtnIcon;
	private TextView mTitle;
	private TextView mCreateTime;
	private WebView mWebView;
	private String content;
	/**
	 * Set first in onCreate, before initData reads the serviceId extra from it.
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
		titleTxt.setText("产品/服务");
		mRightBtnIcon = (ImageButton) findViewById(R.id.base_title_icon_right);
		mRightBtnIcon.setVisibility(View.GONE);
	}

	private void findViews() {
		mTitle = (TextView) findViewById(R.id.title);
		mCreateTime = (TextView) findViewById(R.id.create_time);
		mWebView = (WebView) findViewById(R.id.minibrowser);
		// JavaScript is turned on for the loaded description, and zoom uses the WebView's built-in
		// controls.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.requestFocus();
	}

	public void initData() {
		showAuthProgressDialog();
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("serviceId", intent.getStringExtra("serviceId"));
		// fastjson turns the one-entry map into the request body, e.g. {"serviceId":"42"}.
		String jsonData = JSON.toJSONString(map);
		mAopaManager.AopaHttp(jsonData, "getMerchantServiceInfo", userCode, passWord, new MCallBack() {
					@Override
					public void success(Object res) {
						JSONObject data = (JSONObject) res;
						hideAuthProgressDialog();
						// The second optString argument is the text shown when merchantService has
						// no serviceDes.
						content=fromate(data.optJSONObject("merchantService").optString("serviceDes","加载失败"));
						String head = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1,user-scalable=no\">";
						// Eight non-breaking spaces indent the start of the description; the CSS
						// zeroes body margins and stretches every image to the view width with its
						// height kept in proportion.
						String zhengwen = "<html><header>"
								+head+"<style>body{padding:0; margin:0;}img{max-width:100%; width:100%; height:auto; display:block; margin:0 auto;}</style></header>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
								+content + "</body></html>";
						// The charset in the MIME type makes the WebView read the markup as UTF-8.
						// A null encoding means the data is not base64 but read as a data URL, so
						// '%' and '#' are escaped or a '#' would end it.
						mWebView.loadData(zhengwen.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
						// optLong gives 0 when createTime is absent.
						String createtime=fromateDate(data.optJSONObject("merchantService").optLong("createTime"));
						String title=fromate(data.optJSONObject("merchantService").optString("serviceName"));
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
