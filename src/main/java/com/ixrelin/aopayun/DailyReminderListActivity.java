/*
 * Lists the current user's daily reminders in a pull-to-refresh list, ten per page. onCreate
 * builds the list and then runs initData, which shows a progress dialog and starts the same
 * refresh path a pull-down uses. getDailyList sends userId, pageIndex and pageSize as strings to
 * mUserManager. It parses the "rmdetailList" field with fastjson and replaces the rows for page 1
 * or appends them for later pages.
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.adapter.DailyReminderAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.model.DailyReminderModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DailyReminderListActivity extends BaseActivity implements OnRefreshListener<ListView>, OnLastItemVisibleListener
{
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private DailyReminderAdapter dailyAdapter;
	/**
	 * Read by the callback to decide clear-or-append, so it must still hold the requested page
	 * when the reply arrives.
	 */
	private int pageIndex = 1;
	private int pageSize  = 10;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_list_msg);

		initView();
		initData();
	}

	private void initView()
	{
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		setTitleText("每日提醒");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		listView = mPullRefreshListView.getRefreshableView();
		// The adapter starts empty; rows come only from addAll in the success callback.
		dailyAdapter = new DailyReminderAdapter(this, 0, new ArrayList<DailyReminderModel>());
		listView.setAdapter(dailyAdapter);
	}

	private void initData()
	{
		showAuthProgressDialog();
		// Going through onRefresh makes the first load page 1, the same as a pull-down.
		onRefresh(mPullRefreshListView);
	}

	private void getDailyList()
	{
		mUserManager.getMyEveryPushList(userId, String.valueOf(pageIndex), String.valueOf(pageSize), new MCallBack()
		{
			
			@Override
			public void success(Object res)
			{
				// The spinner and the dialog are closed before parsing, so they close even when
				// the page is empty.
				mPullRefreshListView.onRefreshComplete();
				hideAuthProgressDialog();
				List<DailyReminderModel> dailyList = JSON.parseArray(JSON.parseObject(res.toString()).getString("rmdetailList"), DailyReminderModel.class);
				// A null or empty page changes nothing, and the rows already shown stay.
				if (dailyList != null && !dailyList.isEmpty())
				{
					// Page 1 replaces the old rows; a later page goes after them.
					if (pageIndex <= 1)
					{
						dailyAdapter.clear();
					}
					dailyAdapter.addAll(dailyList);
				}
			}
			
			@Override
			public void faild(String errorMessage)
			{
				mPullRefreshListView.onRefreshComplete();
				hideAuthProgressDialog();
				// A failed next page steps back, so the next scroll to the end asks for it again.
				if (pageIndex > 1) { pageIndex--; }
				showToastMessage("获取每日提醒列表失败："+errorMessage);
			}
		});
	}

	@Override
	public void onLastItemVisible()
	{
        pageIndex++;
        getDailyList();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		pageIndex = 1;
		getDailyList();
	}

}
