/*
 * Lists the merchants matching the text passed in the result extra, twenty per page. initData
 * sends that text as labelName with the current page to getSearchMerchantListService, and
 * showCompanyList decodes the reply into CompanyListModel items for CompanyListAdapter. index and
 * loadmore are the state shared by these steps: pulling down resets index to 1 and replaces the
 * list, while pulling up raises index and makes the reply append. Pull-up only becomes available
 * after a page returns at least twenty items.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.adapter.CompanyListAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.model.CompanyListModel;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.utils.MUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业搜索结果页面
 */
public class CompanySearchDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	/** 加载更多 **/
	private boolean loadmore;
	/** 当前拉取的页面 **/
	private int index = 1;
	/** 右上角导航功能按钮 **/
	private ImageButton mRightBtnImage;
	/** 当前页面导航标题 **/
	private TextView mTitle;
	/** 拉动刷新组件 **/
	private PullToRefreshListView mPullRefreshListView;
	/** 拉动刷新组件内置ListView 列表 **/
	private ListView listView;
	/** 企业信息数据适配器 **/
	private CompanyListAdapter mCompanyListAdapter;
	/** 数据为null时提示信息界面布局 **/
	private FrameLayout mNullContent;
	/**
	 * Kept from onCreate only to read the result extra.
	 */
	private Intent intent;

	/**
	 * Replaced in onCreate by the result extra, which getStringExtra gives as null when the caller
	 * did not set it.
	 */
	private String searchText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_company);
		intent = this.getIntent();
		searchText=intent.getStringExtra("result");
		initTitle();
		initView();
		initData();
	}

	private void initTitle() {
		findViewById(R.id.base_title_icon_left).setVisibility(View.VISIBLE);
		findViewById(R.id.base_title_icon_left).setOnClickListener(this);
		mRightBtnImage = (ImageButton) findViewById(R.id.base_title_icon_right);
		mRightBtnImage.setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.base_title_text);
		mTitle.setText("搜索结果");
	}

	private void initView() {
		mNullContent = (FrameLayout) findViewById(R.id.nullContent);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 设置刷新的模式:PULL_FROM_START 只能下拉刷新(默认)，PULL_FROM_END 只能上拉加载，BOTH 下拉刷新还是上拉加载
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(this);
		listView = mPullRefreshListView.getRefreshableView();
		mCompanyListAdapter = new CompanyListAdapter(this);
		listView.setAdapter(mCompanyListAdapter);
		
		mCompanyListAdapter.setOnItemClickListener(mCompanyListAdapter.getListener());
	}
	/**
	 * 获取企业信息列表条目数据
	 */
	private void initData() {
		// The empty-content view is hidden before every load and shown again only by
		// showCompanyList.
		mNullContent.setVisibility(View.GONE);
		if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
			hideAuthProgressDialog();
			// A failed pull-up is undone so that a later pull-up asks for the same page again,
			// e.g. index 3 goes back to 2.
			if (loadmore) { loadmore = false; index--; }
			Toast.makeText(getApplicationContext(), "当前网络连接不可用！",
					Toast.LENGTH_SHORT).show();
			mPullRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		} else {
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("labelName", searchText);
			// page is 1-based. rows is 20, the page size showCompanyList checks against.
			map.put("page", String.valueOf(index));
			map.put("rows", "20");
			map.put("sortBy", "1");
			String jsonData = JSON.toJSONString(map);
			mAopaManager.AopaHttp(jsonData, "getSearchMerchantListService", userCode, passWord, new MCallBack() {
						@Override
						public void success(Object res) {
							JSONObject data = (JSONObject) res;
							
							showCompanyList(data);
							// The pull indicator closes only after the data is in the adapter.
							mPullRefreshListView.onRefreshComplete();
						}

						@Override
						public void faild(String errorMessage) {
							if (loadmore) { loadmore = false; index--; }
							showToastMessage("网络连接异常，请稍后再试");
							mPullRefreshListView.onRefreshComplete();
						}
					});
		}
	}


	/**
	 * Each list entry is decoded into a CompanyListModel. The page is appended during a pull-up;
	 * otherwise it replaces the adapter's data and index is reset to 1. A reply without list shows
	 * the empty view if nothing is listed yet, or a toast if earlier results stay on screen.
	 */
	protected void showCompanyList(JSONObject res) {
		if (res.has("list")) {
			JSONArray list = res.optJSONArray("list");
			ArrayList<CompanyListModel> companyList = new ArrayList<CompanyListModel>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.optJSONObject(i);
				CompanyListModel model = new CompanyListModel().decode(obj);
				companyList.add(model);
			}
			if (loadmore) {
				mCompanyListAdapter.addData(companyList);
			} else {
				index = 1;
				mCompanyListAdapter.setData(companyList);
			}
			loadmore = false;
			// A full page, e.g. 20 items, turns on pull-up. No step in this class sets the mode
			// back to PULL_FROM_START, so a later short page of 7 is appended and pull-up stays
			// on.
			if (companyList.size() >= 20) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// An empty adapter means no match at all; a non-empty adapter with an empty page means
			// the last page was already reached.
			if (mCompanyListAdapter.getCount() == 0) {
				showToastMessage("没有找到您所需要的企业");
			} else if (companyList.size() == 0) {
				showToastMessage("没有更多您所需要的企业");
			}
		}else {
			if (mCompanyListAdapter.getCount() == 0) {
				mNullContent.setVisibility(View.VISIBLE);
			}else {
				showToastMessage("没有找到符合此项的数据");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_icon_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新时间:" + MUtil.getSysTime(this));
		// Pull-down always restarts from page 1.
		index = 1;
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page advances before the request, and loadmore makes the response append rather than
		// replace; a failed request takes both back.
		index++;
		loadmore = true;
		initData();
	}
}
