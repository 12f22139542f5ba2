/*
 * Shows one news item with its comments and a comment box, and lets the user collect or uncollect
 * it, share it and post comments. Intent extras fill the title, time and HTML body first. When a
 * news id is present, initData asks the server for the full item and its collected state. On
 * success, getData fetches the comment list, and showCommList hands it to the adapter. Each server
 * call goes through mAopaManager with the same userCode and passWord and reports back through an
 * MCallBack. isColl is shared by the load, the collect button and onBackPressed, which returns it
 * to the caller as the "CollFlag" extra.
 */
package com.ixrelin.aopayun;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.adapter.CommentListAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.manager.AppActivityManager;
import com.ixrelin.aopayun.manager.NewsManager;
import com.ixrelin.aopayun.manager.ShareManager;
import com.ixrelin.aopayun.model.CommentModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻详情
 */
public class NewsDetailsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Sent as newsId when loading, as toid in the collect, comment and comment-list calls, and
	 * passed to the share dialog.
	 */
	private String nid; // 新闻id
	private String title;
	private String createtime;
	private String content;
	/**
	 * Filled only in initData's success callback, so a share before the load finishes passes null.
	 */
	private String newsSummary; // 新闻简介
	/**
	 * Comes only from the intent and is used only for sharing.
	 */
	private String imageUrl; // 新闻图片
	private EditText inputContent;
	private View inputView;
	private TextView mTitle;
	private TextView mCreateTime;
	private WebView mWebView;
	private ListView myListview;
	private CommentListAdapter mCommentListAdapter;
	private TextView mJoinBtn;
	private ImageButton mLeftBtnIcon;
	private ImageButton mRightBtnIcon;
	private NewsManager newsManager;
	private boolean isJoin;
	/**
	 * Runs the delayed scroll after a comment is posted and receives the message from a successful
	 * join.
	 */
	private Handler handler = new Handler();
	private ScrollView scrollView;
	private int joinnum;
	private AppActivityManager mActivityManager;
	private ImageView btnColl;
	/**
	 * Set from the server's isFavorites value on load, and flipped only after a collect or
	 * uncollect request succeeds.
	 */
	private boolean isColl;// 是否收藏
	/**
	 * Used as the result code in onBackPressed, not as a request code.
	 */
	private static final int RETURN_COLL_STATE = 123;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_news_details_layout);
		newsManager = NewsManager.getInstance(this);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		createtime = intent.getStringExtra("createtime");
		content = intent.getStringExtra("content");
		nid = intent.getStringExtra("nid");
		imageUrl = intent.getStringExtra("imageUrl");
		// The extras must be read before initView, because it renders the content field straight
		// away; initView also creates inputContent, which the back-button listener set up in
		// initTitle uses.
		initView();
		initTitle();
		// Without a news id no request is made and no progress is shown, so the page keeps only the
		// title, time and content passed in the intent.
		if(!TextUtils.isEmpty(nid)){
			showAuthProgressDialog();
			initData();
		}

	}

	/**
	 * 获取新闻详情及收藏状态
	 */
	private void initData() {
		// The request body is this map serialized by fastjson, e.g. {"newsId":..., "uid":...}.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("newsId", nid);
		map.put("uid", mUserManager.getUser().getUserId());
		String jsonData = JSON.toJSONString(map);
		mAopaManager.AopaHttp(jsonData,"getNewsInfoService",userCode,passWord,new MCallBack() {
					
					@Override
					public void success(Object res) {
						JSONObject data = (JSONObject)res;
						hideAuthProgressDialog();
						// Only the exact string "0" counts as not collected; any other value,
						// including an absent key (which optString returns as an empty string),
						// counts as collected.
						String favort = data.optString("isFavorites");
						if("0".equals(favort)){
							isColl = false;
						}else{
							isColl = true;
						}
						if (isColl) {
							btnColl.setImageResource(R.drawable.icon_coll);
						} else {
							btnColl.setImageResource(R.drawable.icon_uncoll);
						}
						// The server body replaces the one from the intent; the text given as the
						// default is what is shown when newsContent is absent.
						content = fromate(data.optJSONObject("newsInfo").optString("newsContent", "加载失败"));
						newsSummary = fromate(data.optJSONObject("newsInfo").optString("newsSummary", "加载失败"));
						String head = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1,user-scalable=no\">";
						// Unlike the page built in initView, this page keeps a 12px side margin.
						String body = "<html><header>" + head + "<style>body{padding:0; margin:0px 12px 0px 12px;}img{max-width:100%; width:100%; height:auto; display:block; margin:0 auto;}</style></header>"
								+ content + "</body></html>";
						// The encoding argument is null, so the text is read as a data URL: '%' and
						// '#' are escaped or a '#' would end it. The charset comes from the MIME
						// type string, so keep "charset=UTF-8" there or Chinese text may garble.
						mWebView.loadData(body.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
						// optLong yields 0 when createTime is absent, and that 0 is formatted like
						// any other timestamp.
						createtime = fromateDate(data.optJSONObject("newsInfo").optLong("createTime"));
						mCreateTime.setText(createtime);
						mTitle.setText(fromate(data.optJSONObject("newsInfo").optString("newsTitle")));
						// Comments are requested only after the details succeed, so a failed
						// details call leaves the list empty; getData's callbacks hide the
						// progress dialog again.
						getData();
					}
					
					@Override
					public void faild(String errorMessage) {
						hideAuthProgressDialog();
						showToastMessage("网络连接异常，请稍后再试");
					}
				});
		
	}
@Override
protected void onPause() {
	mWebView.reload();
	super.onPause();
}
	/** 初始化标题 */
	private void initTitle() {
		mLeftBtnIcon = (ImageButton) findViewById(R.id.base_title_icon_left);
		mLeftBtnIcon.setVisibility(View.VISIBLE);
		mLeftBtnIcon.setImageResource(R.drawable.comm_icon_back);
		mLeftBtnIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// The keyboard is closed before leaving so it does not stay open after the
					// activity is gone.
					imm.hideSoftInputFromWindow(inputContent.getWindowToken(), 0);
				// This calls the override below, so the back icon also sets the CollFlag result.
				onBackPressed();
			}
		});
		setTitleText("推荐");

		mRightBtnIcon = (ImageButton) findViewById(R.id.base_title_icon_right);
		mRightBtnIcon.setVisibility(View.VISIBLE);
		mRightBtnIcon.setImageResource(R.drawable.comm_icon_more);
		mRightBtnIcon.setOnClickListener(this);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mCreateTime = (TextView) findViewById(R.id.create_time);
		myListview = (ListView) findViewById(R.id.comments_listview);

		scrollView = (ScrollView) findViewById(R.id.scrollview);
		mCommentListAdapter = new CommentListAdapter(this);
		myListview.setAdapter(mCommentListAdapter);

		mWebView = (WebView) findViewById(R.id.minibrowser);
		// 支持JavaScript
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 设置出现缩放工具 是否可缩放
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);

		// 设置滚动条的样式
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// 设置焦点
		mWebView.requestFocus();

		// Content passed in the intent is shown at once, before any network reply; with no content
		// the web view stays blank until initData fills it.
		if (!TextUtils.isEmpty(content)) {
			String head = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1,user-scalable=no\">";
			String body = "<html><header>" + head + "<style>body{padding:0; margin:0;}img{max-width:100%; width:100%; height:auto; display:block; margin:0 auto;}</style></header>" + content + "</body></html>";
			// Same escaping as in initData, e.g. "width:100%" becomes "width:100%25" so the data
			// URL decodes back to the original text.
			mWebView.loadData(body.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
		}

		mTitle.setText(title);
		mCreateTime.setText(createtime);
		findViewById(R.id.submit).setOnClickListener(this);
		inputView = findViewById(R.id.input_view);
		inputContent = (EditText) findViewById(R.id.comm_content);
		btnColl = (ImageView) findViewById(R.id.btn_coll);
		btnColl.setOnClickListener(this);
		inputContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which the
					// else branch does when focus leaves.
					imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		inputContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Send key on the keyboard posts the comment just like the submit button;
				// returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					putComm();
					return true;
				}
				return false;
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_join:
			// 是否加入了
			join();
			break;
		case R.id.submit:
			putComm();
			break;
		case R.id.btn_coll:
			collecte();
			break;
		case R.id.base_title_icon_right:
			// The share uses the title from the intent, not the server title shown in mTitle.
			ShareManager.getInstance(getApplicationContext()).showNewsShare(title,imageUrl,newsSummary,nid);
		default:
			break;
		}
	}

	/** 收藏操作 */
	private void collecte() {
		// The current state picks the service: add when not collected, delete when collected; both
		// send the same three fields.
		if (!isColl) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("toid", nid);
			map.put("uid", mUserManager.getUser().getUserId());
			map.put("favoritesType", "3");
			String jsonData = JSON.toJSONString(map);
			mAopaManager.AopaHttp(jsonData, "addFavoritesService", userCode, passWord, new MCallBack() {

				@Override
				public void success(Object res) {
					showToastMessage("已收藏");
					btnColl.setImageResource(R.drawable.icon_coll);
					// State and icon change only here, so a failed request leaves both as they
					// were.
					isColl = true;
				}

				@Override
				public void faild(String errorMessage) {
					showToastMessage("网络连接异常，请稍后再试");
				}
			});
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("toid", nid);
			map.put("uid", mUserManager.getUser().getUserId());
			map.put("favoritesType", "3");
			String jsonData = JSON.toJSONString(map);
			mAopaManager.AopaHttp(jsonData, "deleteFavoritesService",userCode,passWord,new MCallBack() {
				
				@Override
				public void success(Object res) {
					showToastMessage("已取消收藏");
					btnColl.setImageResource(R.drawable.icon_uncoll);
					isColl = false;
				}
				
				@Override
				public void faild(String errorMessage) {
					showToastMessage("网络连接异常，请稍后再试");
				}
			});
		}
	}

	private void putComm() {
		// The text is sent exactly as typed.
		String commContent = inputContent.getText().toString();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("toid", nid);
		map.put("uid", mUserManager.getUser().getUserId());
		map.put("commentaryType", "3");
		map.put("uname", mUserManager.getUser().username);
		// toTitle is the intent title, as with sharing.
		map.put("toTitle", title);
		map.put("headimageurl", mUserManager.getUser().avatar);
		map.put("commentaryContext", commContent);
		String jsonData = JSON.toJSONString(map);
		mAopaManager.AopaHttp(jsonData,"addCommentaryService", userCode, passWord, new MCallBack() {
			
			@Override
			public void success(Object res) {
				// isActive() with no argument asks whether any view in this window is the input
				// method's target; if so, the toggle hides the keyboard.
				if (isShowKey()) {
					changeKey();
				}
				inputContent.setText("");
				// The whole list is fetched again rather than the new comment being appended
				// locally.
				getData();
				// The scroll runs 200 ms later and does not wait for the getData reply to arrive.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(View.FOCUS_DOWN);
					}
				}, 200);
				showToastMessage("回复成功");
			}
			
			@Override
			public void faild(String errorMessage) {
				showToastMessage("网络连接异常，请稍后再试");
			}
		});
	}

	/** 软键盘是否处于激活状态 */
	private boolean isShowKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		return imm.isActive();
	}

	/** 隐藏与显示 */
	private void changeKey() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 加入或退出 */
	private void join() {
		AppActivityManager.getInstance(this).join(nid, isJoin, new MCallBack() {
			
			@Override
			public void success(Object res) {
				// Only status 100 counts as success; a reply without status reads as 101 and shows
				// the failure toast.
				int status = ((JSONObject)res).optInt("status", 101);
				if (status != 100) {
					Toast.makeText(getApplicationContext(), "操作失败!", Toast.LENGTH_SHORT).show();
				} else {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void faild(String errorMessage) {
				showToastMessage("网络连接异常，请稍后再试");
			}
		});
	}

	

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MLog.d("resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		Intent CollIntent = new Intent();
		CollIntent.putExtra("CollFlag", isColl);
		// Every back path reports the latest isColl, whether or not it changed.
		setResult(RETURN_COLL_STATE, CollIntent);
		super.onBackPressed();
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("commentaryType", "3");
		map.put("toid", nid);
		map.put("sortBy", "2");
		map.put("orderBy", "1");
		map.put("page", "1");
		// Page 1 with 10000 rows fetches up to 10000 comments in one request.
		map.put("rows", "10000");
		String jsonData = JSON.toJSONString(map);
		mAopaManager.AopaHttp(jsonData,"getCommentaryListService",userCode,passWord,new MCallBack() {
			
			@Override
			public void success(Object res) {
				// The progress dialog shown in onCreate is hidden here as well as in initData.
				hideAuthProgressDialog();
				showCommList((JSONObject)res);
			}
			
			@Override
			public void faild(String errorMessage) {
				hideAuthProgressDialog();
				showToastMessage("网络连接异常，请稍后再试");
			}
		});
	}

	protected void showCommList(JSONObject res) {
		// A reply without "list" leaves the adapter unchanged, so earlier comments stay on screen.
		if (!res.has("list")) {
			return;
		}
		JSONArray list = res.optJSONArray("list");
		ArrayList<CommentModel> commlist = new ArrayList<CommentModel>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject obj = list.optJSONObject(i);
			CommentModel model = new CommentModel().decode(obj);
			commlist.add(model);
		}
		// The adapter receives the full new list in one call, in server order.
		mCommentListAdapter.setData(commlist);
	}
}
