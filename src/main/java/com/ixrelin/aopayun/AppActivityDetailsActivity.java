/*
 * Shows one merchant activity's details and lets the user sign up for it. onCreate reads the
 * intent extras, builds the views and title bar, then asks the server for the details when an id
 * was passed. The reply fills the text views, renders the HTML body in the web view, sets the
 * signed-up state and keeps the picture and summary for sharing. Either sign-up label opens one
 * shared popup form, whose submit button calls join. On success join updates both labels and the
 * sign-up count, and the label text is what later taps check to tell whether the user has already
 * signed up.
 */
package com.ixrelin.aopayun;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.manager.AppActivityManager;
import com.ixrelin.aopayun.manager.ShareManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *
 * 活动详情
 */
public class AppActivityDetailsActivity extends BaseActivity implements View.OnClickListener{

	private TextView mTitle;
	private TextView mCreateTime;
	private TextView mSeeNum;
	private TextView mTime;
	private TextView mAddress;
	private TextView mJoinBtn;
	private TextView mJoinBtn2;
	private WebView mWebView;
	private ImageButton mLeftBtnIcon;
	private String title = "";
	private String createtime = "";
	private String time = "";
	private String address = "";
	private int joinnum = 0;
	private boolean isJoin = false;
	private ImageButton mRightBtnIcon;
	/**
	 * Comes from the "nid" extra and is sent to the server as activitysId by both the detail
	 * request and the sign-up request.
	 */
	private String aid;
	private AppActivityManager mActivityManager;
	/**
	 * Built lazily by initpopJoining on the first sign-up tap and reused after that; both
	 * callbacks of join dismiss it.
	 */
	private PopupWindow popJoining;
	private Button mCommitBtn;
	/**
	 * content and imageUrl stay null until the detail reply arrives; the share button passes them
	 * on as they are.
	 */
	private String content;
	private String imageUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_app_activity_details_layout);
		Intent in = getIntent();
		title = in.getStringExtra("title");
		time = in.getStringExtra("time");
		address = in.getStringExtra("address");
		createtime = in.getStringExtra("createtime");
		joinnum = in.getIntExtra("joinnum", 0);
		// The extras must be read before initView runs, because initView uses isJoin to choose the
		// first label text.
		isJoin = in.getBooleanExtra("isJoin", false);
		aid = in.getStringExtra("nid");
		mActivityManager = AppActivityManager.getInstance(this);
		initView();
		initTitle();
		// The detail request (and its progress dialog) runs only when a non-empty "nid" extra was
		// passed; otherwise the web view keeps its placeholder text.
		if(!TextUtils.isEmpty(aid)) {
			showAuthProgressDialog();
			initData();
		}
	}
	
	/**
	 * Posts the activity id and the current user's id as JSON to getMerchantActivityInfoService,
	 * using the inherited credentials; the callback hides the progress dialog that onCreate
	 * showed.
	 */
	private void initData() {
		HashMap<String, String> map = new HashMap<>();
		map.put("activitysId", aid);
		map.put("uid", mUserManager.getUser().getUserId());
		String jsonData = JSON.toJSONString(map);
		mAopaManager.AopaHttp(jsonData, "getMerchantActivityInfoService", userCode, passWord, new MCallBack() {
			@Override
			public void success(Object res) {
				hideAuthProgressDialog();
				String head = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1,user-scalable=no\">";
				// The activity content is wrapped in a minimal page whose style clears the body
				// margins and stretches every image to the web view's width; if activitysContent
				// is missing, the page shows "加载失败".
				String html= "<html><header>"+head+"<style>body{padding:0; margin:0;}img{max-width:100%; width:100%; height:auto; display:block; margin:0 auto;}</style></header>" + fromate(((JSONObject)res).optJSONObject("merchantActivitys").optString("activitysContent","加载失败"))+"</body></html>";
				mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				// A missing isFavorites counts as "0", so it means not signed up; any other value
				// means signed up and replaces the isJoin value from the intent.
				String isFavorit = ((JSONObject)res).optString("isFavorites","0");
				if("0".equals(isFavorit)) {
					isJoin = false;
				}else {
					isJoin = true;
				}
				imageUrl = ((JSONObject)res).optJSONObject("merchantActivitys").optString("activitysPic");
				content = fromate(((JSONObject)res).optJSONObject("merchantActivitys").optString("activitysSummary"));
				mJoinBtn.setText(isJoin?"已报名":"立即报名");
				mJoinBtn2.setText(isJoin?"已报名":"立即报名");
				mSeeNum.setText(fromate(((JSONObject)res).optJSONObject("merchantActivitys").optString("enterNum"))+"人已报名");
				mAddress.setText("活动地址:"+fromate(((JSONObject)res).optJSONObject("merchantActivitys").optString("activitysAddress")));
				// Each timestamp is formatted, its dashes become dots and only the first ten
				// characters are kept; if the formatted text starts as yyyy-MM-dd, the label reads
				// "活动时间:yyyy.MM.dd-yyyy.MM.dd".
				mTime.setText("活动时间:" +fromateDate(((JSONObject)res).optJSONObject("merchantActivitys").optLong("startTime")).replace("-", ".").substring(0, 10)+"-"+fromateDate(((JSONObject)res).optJSONObject("merchantActivitys").optLong("endTime")).replace("-", ".").substring(0, 10));
				title = fromate(((JSONObject)res).optJSONObject("merchantActivitys").optString("activitysTitle"));
				mTitle.setText(title);
				// The date line under the title also shows the start time, not a creation time.
				mCreateTime.setText(fromateDate(((JSONObject)res).optJSONObject("merchantActivitys").optLong("startTime")).replace("-", ".").substring(0, 10));
			}

			@Override
			public void faild(String errorMessage) {
				// On failure the web view keeps its "正在加载..." placeholder and the labels keep
				// their values from the intent.
				hideAuthProgressDialog();
				showToastMessage("网络异常");
			}
		});
	}
	
	private void initTitle() {
		mLeftBtnIcon = (ImageButton) findViewById(R.id.base_title_icon_left);
		mLeftBtnIcon.setVisibility(View.VISIBLE);
		mLeftBtnIcon.setImageResource(R.drawable.comm_icon_back);
		setTitleText("活动详情");
		mRightBtnIcon = (ImageButton) findViewById(R.id.base_title_icon_right);
		mRightBtnIcon.setVisibility(View.VISIBLE);
		mRightBtnIcon.setImageResource(R.drawable.comm_icon_more);
		mRightBtnIcon.setOnClickListener(this);
	}
	
	/**
	 * Looks up the views, sets both sign-up labels from isJoin and sets up the web view with
	 * JavaScript, zoom and wide-viewport settings.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mTitle = (TextView)findViewById(R.id.title);
		mCreateTime = (TextView)findViewById(R.id.create_time);
		mSeeNum = (TextView)findViewById(R.id.see_num);
		mTime = (TextView)findViewById(R.id.time);
		mAddress = (TextView)findViewById(R.id.address);
		
		mJoinBtn = (TextView)findViewById(R.id.activity_join);
		mJoinBtn.setText(isJoin?"已报名":"立即报名");
		mJoinBtn.setOnClickListener(this);
		mJoinBtn2 = (TextView)findViewById(R.id.activity_join2);
		mJoinBtn2.setText(isJoin?"已报名":"立即报名");
		mJoinBtn2.setOnClickListener(this);
		
		mWebView = (WebView) findViewById(R.id.minibrowser);
		WebSettings webSettings = mWebView.getSettings(); 
        webSettings.setJavaScriptEnabled(true); 
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode(true); //和setUseWideViewPort(true)一起解决网页自适应问题

        DisplayMetrics metrics = getResources().getDisplayMetrics();
	    int density = metrics.densityDpi;
	    ZoomDensity zoomDensity =  ZoomDensity.MEDIUM;
        // High density maps to FAR, medium to MEDIUM and low to CLOSE; any other density, such as
        // 320 dpi, keeps the MEDIUM default.
        switch (density) {
        case DisplayMetrics.DENSITY_HIGH:
        	zoomDensity = ZoomDensity.FAR;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
        	zoomDensity = ZoomDensity.MEDIUM;
            break;
        case DisplayMetrics.DENSITY_LOW:
        	zoomDensity = ZoomDensity.CLOSE;
            break;
        }
        webSettings.setDefaultZoom(zoomDensity);
		mWebView.requestFocus();
		// Placeholder text shown until initData loads the real page.
		mWebView.loadData("正在加载...", "text/html; charset=UTF-8", null);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_join:
			// Both sign-up cases read mJoinBtn's label, which works because the two labels are
			// always set together.
			if("已报名".equals(mJoinBtn.getText().toString())) {
				showToastMessage("您已参加此次活动");
			}else {
				initpopJoining();
				// The popup fills the screen, so it is placed at offset 0,0 with no gravity, using
				// top_line only to get a window token.
				popJoining.showAtLocation((View) findViewById(R.id.top_line), Gravity.NO_GRAVITY, 0, 0);
			}
			break;
		case R.id.activity_join2:
			if("已报名".equals(mJoinBtn.getText().toString())) {
				showToastMessage("您已参加此次活动");
			}else {
				initpopJoining();
				popJoining.showAtLocation((View) findViewById(R.id.top_line), Gravity.NO_GRAVITY, 0, 0);
			}
			break;
		case R.id.base_title_icon_right:
			// title is the server reply's once it has arrived, the intent extra until then.
			ShareManager.getInstance(getApplicationContext()).showActivityShare(
					title, "http://www.media.example/files/"+imageUrl,  content, aid);
			break;
		}
	}
	/**
	 * Sends the user's id, name and avatar with the contact name and phone to
	 * joinMerchantActivityService; it is only called from the popup's submit button, so popJoining
	 * already exists when the callbacks run.
	 */
	private void join(String name,String phone) {
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", mUserManager.getUser().getUserId());
		map.put("uname", mUserManager.getUser().username);
		map.put("headimageurl", mUserManager.getUser().avatar);
		map.put("contactName", name);
		map.put("contactMoblie", phone);
		map.put("activitysId", aid);
		String jsonData = JSON.toJSONString(map);
		mAopaManager.AopaHttp(jsonData, "joinMerchantActivityService", userCode, passWord,  new MCallBack() {
			
			@Override
			public void success(Object res) {
				showToastMessage("报名成功");
				mJoinBtn.setText("已报名");
				mJoinBtn2.setText("已报名");
				// The new count comes from the sign-up reply's enterNum, not from the detail
				// reply.
				mSeeNum.setText(((JSONObject)res).optString("enterNum")+"人已报名");
				popJoining.dismiss();
			}
			
			@Override
			public void faild(String errorMessage) {
				showToastMessage("网络异常");
				popJoining.dismiss();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MLog.d("resultCode:"+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Does nothing after the first call, so text typed into the name and phone fields is still
	 * there when the popup is reopened.
	 */
	private void initpopJoining() {
		if(popJoining == null) {
			popJoining = new PopupWindow(this);
			popJoining.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			popJoining.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			popJoining.setBackgroundDrawable(new BitmapDrawable());
			popJoining.setFocusable(true);
			popJoining.setOutsideTouchable(true);
			popJoining.setAnimationStyle(R.style.ppw_bottom);
			View view = LayoutInflater.from(this).inflate(R.layout.ppw_joining, null);
			// The popup reuses the shared title-bar layout, so its right icon is hidden and only
			// the back button and title stay.
			view.findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
			TextView popTitle = (TextView) view.findViewById(R.id.base_title_text);
			ImageButton popBack = (ImageButton)view.findViewById(R.id.base_title_icon_left);
			popTitle.setText("活动报名");
			final EditText name = (EditText)view.findViewById(R.id.edit_name);
			final EditText phone = (EditText)view.findViewById(R.id.edit_phone);
			Button btn = (Button)view.findViewById(R.id.meet_submit);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The fields are trimmed before the check, so input made only of spaces is
					// rejected, and the trimmed text is what gets sent.
					if(name.getText().toString().trim().isEmpty() || phone.getText().toString().trim().isEmpty()) {
						Toast.makeText(getApplicationContext(), "请填写完整信息", Toast.LENGTH_LONG).show();
					}else {
						join(name.getText().toString().trim(),phone.getText().toString().trim());
					}
					
				}
			});
			popBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideInput(name, phone);
					popJoining.dismiss();
				}
			});
			
			// A zero-sized view whose top margin equals the status bar height pushes the popup's
			// content below the status bar.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
			lp.setMargins(0, getStatusBarHeight(), 0, 0);
			view.findViewById(R.id.marginView).setLayoutParams(lp);
			popJoining.setContentView(view);
		}
	}
	/**
	 * 关闭输入法
	 * @param view
	 */
	private void hideInput(View view,View v){  
	    // When the input method is active, the keyboard is hidden for both fields' windows, then
	    // the calling thread is paused for 100 ms before the popup is dismissed.
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    boolean isOpen = imm.isActive();  
	    if(isOpen){  
	    	imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    	imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
		SystemClock.sleep(100);

	}  
	/**
	 * Reads the platform's status_bar_height dimension in pixels, or returns 0 when the resource
	 * id can't be found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
