/*
 * Lists news posts for one merchant in a pull-to-refresh list backed by
 * CompanyActivityListAdapter; the merchantId comes from the fragment arguments. initData sends a
 * getNewsListService request for page index with 20 rows. Its success callback hands the response
 * to showActivityList, which appends or replaces rows according to loadmore. Pull-down resets
 * index to 1 and pull-up advances it, and both reach initData through initListData; an offline or
 * failed request undoes a pull-up's advance.
 */
package com.ixrelin.aopayun.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.adapter.CompanyActivityListAdapter;
import com.ixrelin.aopayun.libs.BaseFragment;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.manager.AopaManager;
import com.ixrelin.aopayun.manager.JsonCacheManager;
import com.ixrelin.aopayun.model.CompanyActivityModel;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.utils.MUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCompanyActivity extends BaseFragment implements OnRefreshListener2<ListView>, OnClickListener {
	private View nullView;
	private View view;
	// 当前页码
	private int index = 1;
	// 是否为上拉加载更多
	private boolean loadmore;
	private String merchantId;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private CompanyActivityListAdapter mCompanyListAdapter;
	private Bundle bundle;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_company_activity, container, false);
		nullView = inflater.inflate(R.layout.null_xml, null);
		cacheManager = JsonCacheManager.getInstance();
		mAopaManager = AopaManager.getInstence(getActivity());
		bundle = getArguments();
		// getArguments must return a Bundle; without one, bundle.getString throws
		// NullPointerException.
		merchantId = bundle.getString("merchantId");
		// Shown before the first request; every outcome of initData hides it.
		showProgressDialog("正在加载中");
		// findViews must run before initData, whose callbacks and offline branch use
		// mPullRefreshListView.
		findViews(view);
		initData();

		return view;
	}

	private void findViews(View view) {
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// Pull-up stays off until showActivityList receives a full page of 20.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(this);

		listView = mPullRefreshListView.getRefreshableView();
		mCompanyListAdapter = new CompanyActivityListAdapter(getActivity());
		listView.setAdapter(mCompanyListAdapter);
		mCompanyListAdapter.setOnItemClickListener(mCompanyListAdapter.getListener());
	}

	private void initData() {
		if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
			hideProgressDialog();
			// Undoes the page advance of a pull-up so that the next pull-up retries the same page.
			if (loadmore) { loadmore = false; index--; }
			Toast.makeText(getActivity(), "当前网络连接不可用！", Toast.LENGTH_SHORT).show();

			// The refresh header is finished 500 ms later instead of at once.
			mPullRefreshListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);

		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			// Only merchantId varies by fragment; the page number follows index, and rows fixes
			// the page size at 20.
			map.put("merchantId", merchantId);
			map.put("newsClass", "0");
			map.put("recommended", "0");
			map.put("orderBy", "1");
			map.put("sortBy", "1");
			map.put("page", index + "");
			map.put("rows", "20");
			map.put("newsType", "1");
			String jsonData = JSON.toJSONString(map);

			mAopaManager.AopaHttp(jsonData, "getNewsListService", userCode, passWord, new MCallBack() {
				@Override
				public void success(Object res) {
					JSONObject data = (JSONObject) res;
					// The dialog and the refresh header are closed before the rows are rendered.
					hideProgressDialog();
					mPullRefreshListView.onRefreshComplete();
					showActivityList(data);
				}

				@Override
				public void faild(String errorMessage) {
					// Same rollback as the offline branch.
					if (loadmore) { loadmore = false; index--; }
					hideProgressDialog();
					mPullRefreshListView.onRefreshComplete();
					showToastMessage("网络连接异常");
				}
			});
		}
	}

	/**
	 * 请求列表数据
	 */
	private void initListData() {
		// Both pull handlers call this, so it is the single entry point for reloading.
		initData();
	}

	/**
	 * 判断获取数据
	 */
	protected void showActivityList(JSONObject res) {
		if (res.has("list")) {
			JSONArray list = res.optJSONArray("list");
			ArrayList<CompanyActivityModel> activtyList = new ArrayList<CompanyActivityModel>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.optJSONObject(i);

				CompanyActivityModel model = new CompanyActivityModel().decode(obj);
				activtyList.add(model);

			}

			// An empty page shows this toast and then the one further below.
			if (activtyList.size() == 0) {
				showToastMessage("此公司暂无动态");
			}
			if (loadmore) {
				mCompanyListAdapter.addData(activtyList);
			} else {
				// A replacing load resets index and swaps the whole row set through setData.
				index = 1;
				mCompanyListAdapter.setData(activtyList);

			}
			loadmore = false;
			// 20 rows turn on BOTH so another page can be pulled; 5 rows leave pull-down only,
			// which marks the last page.
			if (activtyList.size() < 20) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

			} else {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			if (activtyList.size() == 0) {
				showToastMessage("没有更多数据");
			}

		} else {
			// Without a list key the rows, index and pull mode are left unchanged.
			showToastMessage("没有找到符合此项的数据");
		}
	}

	@Override
	public void onClick(View viewClick) {

		switch (viewClick.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stamps the pull header with the current system time before reloading page 1.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + MUtil.getSysTime(getActivity()));
		MLog.v("----444");
		index = 1;
		initListData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// index is advanced before the request so page index+1 is fetched and appended; a failed
		// request takes both back.
		index++;
		loadmore = true;
		MLog.v("----333");
		initListData();
	}
}
