/*
 * Lists the current user's group invitations in pages of pageSize, loaded through mUserManager
 * with pull-to-refresh enabled in both directions. onCreate shows a progress dialog and starts a
 * refresh. Pull-down resets pageIndex to 1 and reaching the list end advances it, and both end in
 * getGroupInviteList. Its success callback clears the adapter only for the first page and appends
 * otherwise, so pages pile up in order.
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.adapter.InviteListAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.model.InviteModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 团组邀请列表
 *
 */
public class GroupInviteListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

	private ListView listView;
	private InviteListAdapter inviteListAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * 当前页
	 */
	private int pageIndex = 1;
	/**
	 * Number of invitations requested per page; it is sent as a string along with pageIndex.
	 */
	private int pageSize = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_list_msg);
		initView();
		initData();
	}
	private void initView() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		setTitleText("团组邀请");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		listView = mPullRefreshListView.getRefreshableView();
		inviteListAdapter = new InviteListAdapter(this, 0, new ArrayList<InviteModel>());
		listView.setAdapter(inviteListAdapter);
	}
	
	private void initData() {
		showAuthProgressDialog();
		// Goes through the pull-down path, so the first load also starts at page 1.
		onRefresh(mPullRefreshListView);
	}

	/**
	 * 获取团组邀请列表
	 */
	private void getGroupInviteList() {
		mUserManager.getMyInviteList(userId, String.valueOf(pageIndex), String.valueOf(pageSize), new MCallBack() {

			@Override
			public void success(Object res) {
				mPullRefreshListView.onRefreshComplete();
				hideAuthProgressDialog();
				// Reads the inviteList field of the response and maps its entries to InviteModel
				// with fastjson.
				List<InviteModel> inviteList = JSON.parseArray(JSON.parseObject(res.toString()).getString("inviteList"), InviteModel.class);
				// An empty or missing list leaves the adapter unchanged, even on page 1, so a
				// refresh that returns nothing keeps the old rows.
				if (inviteList != null && !inviteList.isEmpty()) {
					if (pageIndex <= 1) {
						inviteListAdapter.clear();
					}
					inviteListAdapter.addAll(inviteList);
				}
			}

			@Override
			public void faild(String errorMessage) {
				mPullRefreshListView.onRefreshComplete();
				hideAuthProgressDialog();
				showToastMessage("获取邀请列表失败："+errorMessage);
			}
			
		});
	}
	
	@Override
	public void onLastItemVisible() {
        // Each end-of-list event advances pageIndex by one and requests that page; a failed
        // request leaves the raised value in place.
        pageIndex = pageIndex + 1;
        getGroupInviteList();
	}

	@Override
	public void onRefresh(
			PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		getGroupInviteList();
	}
	
}
