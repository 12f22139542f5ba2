/*
 * Shows the user's followed merchants in a pull-to-refresh list by chaining two service calls. The
 * favorites request (favoritesType 1, current uid) returns entries whose toid values are joined
 * with commas, and that id string goes to the merchant-list request, whose list is decoded into
 * CompanyAttationModel rows. onCreate loads once behind a progress dialog, and a pull from the top
 * reruns the same chain through onRefresh. Each outcome ends by hiding the dialog and completing
 * the refresh so the header spinner stops. The empty-state frame is hidden when a load starts and
 * shown only when no followed merchant ids come back.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.adapter.CompanyAttationListAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.model.CompanyAttationModel;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.utils.MUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我关注的商家
 */
public class MyAttationActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;

	private Intent intent;

	private CompanyAttationListAdapter mCompanyAttationListAdapter;
	/**
	 * Starts true, so the first list shown after opening goes through addData. showCompanyList
	 * then clears it, so later refreshes go through setData.
	 */
	private boolean loadmore = true;
	private int index = 1;
	private StringBuilder toidStr;
	private FrameLayout mNullContent;

	// 右边的图标按钮
	private ImageButton mRightBtnImage;
	// 标题
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_company);
		initTitle();
		initView();
		showAuthProgressDialog();
		initData();
	}

	private void initTitle() {
		// 左边的按钮
		findViewById(R.id.base_title_icon_left).setVisibility(View.VISIBLE);
		findViewById(R.id.base_title_icon_left).setOnClickListener(this);

		// 对设置按钮的处理
		mRightBtnImage = (ImageButton) findViewById(R.id.base_title_icon_right);
		mRightBtnImage.setVisibility(View.GONE);
		mRightBtnImage.setImageResource(R.drawable.btn_settings);
		mRightBtnImage.setOnClickListener(this);

		// 标题
		mTitle = ((TextView) findViewById(R.id.base_title_text));
		mTitle.setText("我的关注");
	}

	private void initView() {
		mNullContent = (FrameLayout) findViewById(R.id.nullContent);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(MyAttationActivity.this);
		listView = mPullRefreshListView.getRefreshableView();
		mCompanyAttationListAdapter = new CompanyAttationListAdapter(
				MyAttationActivity.this);
		listView.setAdapter(mCompanyAttationListAdapter);
		mCompanyAttationListAdapter
				.setOnItemClickListener(mCompanyAttationListAdapter
						.getListener());
	}

	/**
	 * Runs the two-step load. The second request is only sent from inside the first one's success
	 * callback, because it needs the ids that callback collects.
	 */
	private void initData() {
		mNullContent.setVisibility(View.GONE);
		if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
			hideAuthProgressDialog();
			Toast.makeText(getApplicationContext(), "当前网络连接不可用！", Toast.LENGTH_SHORT).show();
			mPullRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("favoritesType", "1");
			map.put("uid", mUserManager.getUser().getUserId());
			String jsonData = JSON.toJSONString(map);
			mAopaManager.AopaHttp(jsonData,
					"getMyfavoritesService", userCode, passWord,
					new MCallBack() {
						@Override
						public void success(Object res) {
							// A new builder for each response keeps ids from an earlier load from
							// being sent again.
							toidStr = new StringBuilder();
							JSONObject data = (JSONObject) res;
							if (data.has("list")) {
								JSONArray jsonArray = data.optJSONArray("list");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray
											.optJSONObject(i);
									// Each id is followed by a comma. For example, toids 7 and 9
									// build "7,9,", and the substring below drops the last comma
									// to send "7,9".
									toidStr.append(obj.opt("toid") + ",");
								}
								// A missing or empty list leaves the builder empty, so the
								// merchant request is skipped and control falls through to the
								// empty state.
								if (toidStr.length() > 0) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("ids", toidStr.substring(0,
											toidStr.length() - 1));
									String jsonData = JSON.toJSONString(map);
									mAopaManager.AopaHttp(
											jsonData,
											"getMerchantListService",
											userCode, passWord, new MCallBack() {
												@Override
												public void success(Object res) {
													hideAuthProgressDialog();
													showCompanyList((JSONObject) res);
													mPullRefreshListView
															.onRefreshComplete();
												}

												@Override
												public void faild(
														String errorMessage) {
													hideAuthProgressDialog();
													mPullRefreshListView
															.onRefreshComplete();
													showToastMessage(fromate(errorMessage));
												}
											});
									// Returning here keeps the empty-state code below from running
									// once the merchant request is on its way; that request's
									// callbacks do the dialog and refresh cleanup instead.
									return;
								}
							}
							// 没有关注的商家时显示空内容
							mCompanyAttationListAdapter.setData(new ArrayList<CompanyAttationModel>());
							hideAuthProgressDialog();
							mPullRefreshListView.onRefreshComplete();
							mNullContent.setVisibility(View.VISIBLE);
						}

						@Override
						public void faild(String errorMessage) {
							hideAuthProgressDialog();
							mPullRefreshListView.onRefreshComplete();
							showToastMessage(fromate(errorMessage));
						}
					});
		}
	}

	private void initListData() {
		initData();
	}

	/**
	 * Decodes each entry of the response's list into a model, then appends or replaces the adapter
	 * contents according to loadmore. An empty list still reaches the adapter and also shows the
	 * no-more-data toast. A response without a list key leaves the adapter untouched and only
	 * shows the not-found toast.
	 */
	protected void showCompanyList(JSONObject res) {
		Log.i("result", "result=" + res.has("list"));
		if (res.has("list")) {
			JSONArray list = res.optJSONArray("list");
			ArrayList<CompanyAttationModel> companyList = new ArrayList<CompanyAttationModel>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.optJSONObject(i);
				CompanyAttationModel model = new CompanyAttationModel()
						.decode(obj);
				companyList.add(model);
			}
			if (loadmore) {
				mCompanyAttationListAdapter.addData(companyList);
			} else {
				index = 1;
				mCompanyAttationListAdapter.setData(companyList);
			}
			loadmore = false;
			// The mode stays pull-from-start, so a pull-up never reaches this activity's refresh
			// listener.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if (companyList.size() == 0) {
				showToastMessage("没有更多数据");
			}
		} else {
			showToastMessage("没有找到符合此项的数据");
		}
	}

	@Override
	public void onClick(View viewClick) {
		switch (viewClick.getId()) {
		case R.id.base_title_icon_left:
			finish();
			break;
		}
	}

	/**
	 * Advances index and sets loadmore so that the next shown result is appended through addData
	 * rather than replacing the list.
	 */
	@Override
	public void onLastItemVisible() {
		index++;
		loadmore = true;
		MLog.v("----333");
		initListData();
	}

	/**
	 * Stamps the refresh header with the current time and reruns the load. After the first shown
	 * list, loadmore is false here, so the result replaces the list.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新时间:" + MUtil.getSysTime(MyAttationActivity.this));
		index = 1;
		MLog.v("----444");
		initListData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
