/*
 * Shows the user's message notices as a paged list that pulls down to refresh and loads the next
 * page on reaching the last row. Both entry points, onRefresh and onLastItemVisible, set pageIndex
 * and then call getGroupNotifyList, which reads pageIndex when it builds the request. The
 * callbacks parse the "msgDtoList" array into the adapter: page 1 replaces the rows and later
 * pages append. The shared fields pageIndex and loadmore tie the callbacks to whichever request is
 * in flight.
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrelin.aopayun.adapter.MsgNotifyAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.model.MsgNotifyModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class GroupNotifyListActivity extends BaseActivity implements
		OnRefreshListener<ListView>, OnLastItemVisibleListener {

	/**
	 * One-based page number sent as a string. onRefresh resets it to 1, onLastItemVisible advances
	 * it, and a next page that fails or comes back empty steps it back.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * True while a next-page request is in flight. It blocks repeat requests from
	 * onLastItemVisible and tells both callbacks whether to roll pageIndex back.
	 */
	private boolean loadmore = false;

	private PullToRefreshListView mPullRefreshListView;
	private MsgNotifyAdapter groupNotifyListAdapter;
	private ListView listView;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addContentView(R.layout.activity_list_msg);

		initView();
		initData();
	}

	private void initView() {

		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);

		setTitleText("团组通知");

		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list);

		// 设置模式：只能下拉刷新，下一页由滑到最后一行加载
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);

		// 设置下拉监听
		mPullRefreshListView.setOnRefreshListener(this);

		mPullRefreshListView.setOnLastItemVisibleListener(this);

		// 获得Listview
		listView = mPullRefreshListView.getRefreshableView();

		// The adapter starts with an empty list; rows only ever arrive through
		// getGroupNotifyList's success callback.
		groupNotifyListAdapter = new MsgNotifyAdapter(this, 0,
				new ArrayList<MsgNotifyModel>());
		listView.setAdapter(groupNotifyListAdapter);
	}

	private void initData() {
		this.showAuthProgressDialog();

		// The first load goes through the same path as a pull-down, so it always asks for page 1.
		// The progress dialog opened just before is closed by either callback.
		onRefresh(mPullRefreshListView);
	}

	private void getGroupNotifyList() {

		// With the defaults this asks for page "1" with size "10"; both numbers are turned into
		// strings for the call.
		mUserManager.getMyMsgList(userId, String.valueOf(pageIndex),
				String.valueOf(pageSize), new MCallBack() {

					@Override
					public void success(Object res) {
						hideAuthProgressDialog();
						// The pull indicator is stopped before parsing, so it ends even when the
						// reply adds no rows.
						mPullRefreshListView.onRefreshComplete();

						JSONObject jsonObj = JSON.parseObject(res.toString());

						List<MsgNotifyModel> pList = JSON.parseArray(
								jsonObj.getString("msgDtoList"),
								MsgNotifyModel.class);

						// A missing or empty "msgDtoList" returns here and leaves the rows already
						// shown unchanged; an empty next page takes back its page number.
						if (pList == null || pList.isEmpty()) {
							if (loadmore) {
								loadmore = false;
								pageIndex--;
							}
							return;
						}
						loadmore = false;

						// A refresh (page 1) clears the old rows before adding the new ones; any
						// later page is appended below them.
						if (pageIndex <= 1) {
							groupNotifyListAdapter.clear();
						}

						groupNotifyListAdapter.addAll(pList);
					}

					@Override
					public void faild(String errorMessage) {
						// A failed next page gives its number back, so the next scroll to the
						// bottom asks for it again. For example, if page 3 fails, pageIndex
						// returns to 2 and the next scroll asks for 3 again.
						if (loadmore) {
							loadmore = false;
							pageIndex--;
						}
						hideAuthProgressDialog();
						mPullRefreshListView.onRefreshComplete();
						showToastMessage("获取团组通知列表失败：" + errorMessage);
					}
				});
	}

	@Override
	public void onLastItemVisible() {

		// Advances before the request, because getGroupNotifyList reads pageIndex when it builds
		// the call. For example, 1 becomes 2 and page "2" is asked for with pageSize "10". A page
		// still on its way is not asked for again.
		if (loadmore)
			return;
		loadmore = true;
		pageIndex++;
		getGroupNotifyList();

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		// Returning to page 1 makes the success callback take its clearing branch.
		pageIndex = 1;
		getGroupNotifyList();
	}
}
