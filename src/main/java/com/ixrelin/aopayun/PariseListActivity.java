/*
 * Lists the current user's praises in a pull-to-refresh list, ten per page. Opening the screen or
 * pulling down resets to page 1, and scrolling to the last item requests the next page.
 * getPariseList sends pageIndex and pageSize through mUserManager and updates the adapter in its
 * callback. pageIndex and loadmore are shared by the listeners and the callbacks, which undo a
 * page step when the next page fails or comes back empty.
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.adapter.PariseListAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.model.PariseModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PariseListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> ,PullToRefreshBase.OnLastItemVisibleListener{

	private PariseListAdapter pariseListAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	/**
	 * Pages are 1-based; onRefresh resets to 1 and each last-item event moves one page ahead,
	 * unless the previous page is still on its way; a failed or empty page moves back.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private boolean loadmore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_list_msg);
		
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		setTitleText("赞");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling from the top triggers onRefresh; further pages come from the last-item
		// listener.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		listView = mPullRefreshListView.getRefreshableView();
		pariseListAdapter = new PariseListAdapter(this, 0, new ArrayList<PariseModel>());
		listView.setAdapter(pariseListAdapter);
	}

	private void initData() {
		showAuthProgressDialog();
		// The first load takes the same path as a pull, so it starts at page 1.
		onRefresh(mPullRefreshListView);
	}

	private void getPariseList() {
		mUserManager.getMyPraiseList(userId, String.valueOf(pageIndex), String.valueOf(pageSize), new MCallBack() {

			@Override
			public void success(Object res) {
				mPullRefreshListView.onRefreshComplete();
				hideAuthProgressDialog();
				List<PariseModel> pList = JSON.parseArray(JSON.parseObject(res.toString()).getString("praiseList"), PariseModel.class);
				// A missing "praiseList" parses to null; a null or empty page leaves the adapter
				// untouched, and an empty next page takes back its page number.
				if (loadmore && (pList == null || pList.isEmpty())) {
					pageIndex--;
				}
				loadmore = false;
				if (pList != null && !pList.isEmpty()) {
					// Page 1 replaces the list and later pages append: after a pull the old rows
					// are cleared, while page 2 adds its rows below page 1.
					if (pageIndex <= 1) {
						pariseListAdapter.clear();
					}
					pariseListAdapter.addAll(pList);
				}
			}

			@Override
			public void faild(String errorMessage) {
				// A failed refresh keeps page 1; only a failed next page steps back, e.g. from 3
				// to 2, so the next last-item event asks for page 3 again.
				if (loadmore) {
					loadmore = false;
					pageIndex--;
				}
				mPullRefreshListView.onRefreshComplete();
				hideAuthProgressDialog();
				showToastMessage("获取赞列表失败："+errorMessage);
			}
		});
	}

	@Override
	public void onLastItemVisible() {
		if (loadmore) return;
		loadmore = true;
		pageIndex++;
		getPariseList();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		getPariseList();
	}

}
