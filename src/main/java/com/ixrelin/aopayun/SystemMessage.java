/*
 * Shows the signed-in user's system messages in a pull-to-refresh list that loads 20 per page.
 * onCreate wires the views and managers, then initData posts a "getMyMessageService" request
 * through AopaManager. A successful response reaches showMessageList, which decodes the "list"
 * array and either appends to or replaces the adapter's data. The fields index and loadmore are
 * shared state: the pull handlers set them before each request, initData's failure paths undo a
 * pull-up, and showMessageList clears loadmore after each response that arrives.
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.adapter.SystemMessageListAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.manager.AopaManager;
import com.ixrelin.aopayun.manager.UserManager;
import com.ixrelin.aopayun.model.SystemMessageModel;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.utils.MUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemMessage extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private SystemMessageListAdapter mSystemMessageListAdapter;
	private FrameLayout mNullContent;
	private ImageButton mRightBtnImage;
	private TextView mTitle;
	/**
	 * 1-based page number sent as "page". loadmore tells showMessageList whether to append the
	 * page or replace the list.
	 */
	private int index = 1;
	private boolean loadmore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_system_message);
		findViews();
		// mUserManager and mAopaManager must be set before initData runs, because it reads the
		// user id from one and sends the request through the other.
		mUserManager = UserManager.getInstence(this);
		mAopaManager = AopaManager.getInstence(this);
		// The dialog shown here is hidden on every outcome of initData: no network, success or
		// failure.
		showAuthProgressDialog();
		initTitle();
		initData();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		findViewById(R.id.base_title_icon_left).setVisibility(View.VISIBLE);
		findViewById(R.id.base_title_icon_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		mRightBtnImage = (ImageButton) findViewById(R.id.base_title_icon_right);
		mRightBtnImage.setVisibility(View.GONE);

		mTitle = (TextView) findViewById(R.id.base_title_text);
		mTitle.setText("我的消息");
	}

	/**
	 * 获取布局元素
	 */
	private void findViews() {
		mNullContent = (FrameLayout) findViewById(R.id.nullContent);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-up starts disabled; showMessageList switches to BOTH once a response brings a full
		// page of 20 messages.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(this);
		listView = mPullRefreshListView.getRefreshableView();
		mSystemMessageListAdapter = new SystemMessageListAdapter(this);
		listView.setAdapter(mSystemMessageListAdapter);
		// Item clicks are handled by the listener that the adapter itself supplies.
		mSystemMessageListAdapter
				.setOnItemClickListener(mSystemMessageListAdapter.getListener());
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The empty placeholder is hidden before each load. showMessageList shows it again only
		// when the response has no "list" key and the adapter holds nothing.
		mNullContent.setVisibility(View.GONE);
		if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
			hideAuthProgressDialog();
			Toast.makeText(getApplicationContext(), "当前网络连接不可用！",
					Toast.LENGTH_SHORT).show();
			// Undoes a pull-up so the next pull-up asks for the same page again. For example, on
			// page 2 a pull-up sets index to 3, and this line puts it back to 2.
			if (loadmore) { loadmore = false; index--; }
			// Clears the refresh indicator 500 ms later rather than at once.
			mPullRefreshListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);

		} else {

			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("uid", mUserManager.getUser().getUserId());
			postParam.put("messageType", "1");
			postParam.put("sortBy", "1");
			postParam.put("page", "" + index);
			// The page size of 20 matches the full-page check in showMessageList.
			postParam.put("rows", "20");
			String jsonData = JSON.toJSONString(postParam);

			// userCode and passWord are inherited credentials passed along with the JSON body.
			// success casts res to org.json's JSONObject.
			mAopaManager.AopaHttp(jsonData, "getMyMessageService", userCode,
					passWord, new MCallBack() {

						@Override
						public void success(Object res) {
							JSONObject data = (JSONObject) res;
							showMessageList(data);
							hideAuthProgressDialog();
							mPullRefreshListView.onRefreshComplete();
						}

						@Override
						public void faild(String errorMessage) {
							// Same rollback as the no-network path, so a failed page 3 request
							// leaves index at 2.
							if (loadmore) { loadmore = false; index--; }
							hideAuthProgressDialog();
							showToastMessage("网络连接异常");
							mPullRefreshListView.onRefreshComplete();
						}
					});

		}

	}

	/**
	 * 初始化列表数据
	 */
	private void initListData() {
		initData();
	}

	/**
	 * Each element of "list" is decoded into a SystemMessageModel. loadmore decides whether the
	 * page is appended or replaces the list.
	 */
	protected void showMessageList(JSONObject res) {
		if (res.has("list")) {
			JSONArray list = res.optJSONArray("list");
			ArrayList<SystemMessageModel> messageList = new ArrayList<SystemMessageModel>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.optJSONObject(i);

				SystemMessageModel model = new SystemMessageModel()
						.decode(obj);
				messageList.add(model);
			}
			if (loadmore) {
				mSystemMessageListAdapter.addData(messageList);
			} else {
				// A replacing load always represents page 1, so index is reset to match.
				index = 1;
				mSystemMessageListAdapter.setData(messageList);
			}
			loadmore = false;
			// A page of 20 enables pull-up, and no line in this class turns it off again. A page
			// of 7 leaves the mode unchanged.
			if (messageList.size() >= 20)
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

			// A present but empty "list" gives this toast. On a non-loadmore load it also clears
			// the adapter through setData.
			if (messageList.size() == 0) {
				showToastMessage("没有更多数据");
			}
		} else {
			if (mSystemMessageListAdapter.getCount() == 0) {
				mNullContent.setVisibility(View.VISIBLE);
			} else {
				showToastMessage("没有更多数据");
			}
		}
	}

	@Override
	public void onClick(View viewClick) {

		switch (viewClick.getId()) {

		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新时间:" + MUtil.getSysTime(this));
		// Pull-down always restarts from page 1 and replaces the list.
		index = 1;
		loadmore = false;
		MLog.v("----444");
		initListData();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks for the next page and marks it to be appended; initData undoes both if it cannot
		// load.
		index++;
		loadmore = true;
		MLog.v("----333");
		initListData();
	}

}
