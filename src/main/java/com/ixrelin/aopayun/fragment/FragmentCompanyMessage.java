/*
 * Shows the current user's messages as a paged list with pull-to-refresh. onCreateView wires the
 * list to its adapter and makes the first request; pull-down resets index to page 1 and pull-up
 * advances it, and both then call initData. initData sends uid, messageType, sortBy, page and rows
 * as JSON through the "getMyMessageService" call. Its callback passes the response to
 * showMessageList, which either replaces the adapter contents or adds to them, depending on
 * loadmore. index and loadmore are the state shared by the pull handlers, the request and the
 * parser.
 */
package com.ixrelin.aopayun.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.adapter.CompanyMessageListAdapter;
import com.ixrelin.aopayun.libs.BaseFragment;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.manager.AopaManager;
import com.ixrelin.aopayun.manager.JsonCacheManager;
import com.ixrelin.aopayun.manager.UserManager;
import com.ixrelin.aopayun.model.CompanyMessageMoedl;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.utils.MUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCompanyMessage extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private View view;
	private FrameLayout mNullContent;
	private CompanyMessageListAdapter mCompanyMessageListAdapter;
	/**
	 * Page number sent as "page". It starts at 1 and pull-down resets it to 1. Pull-up adds one,
	 * and a failed load-more takes it back.
	 */
	private int index = 1;
	/**
	 * Pull-up sets this flag; every parsed "list" response and every failure clears it. It decides
	 * whether the next result is appended to the list or replaces it.
	 */
	private boolean loadmore;

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		view =inflater.inflate(R.layout.fragment_my_message,container,false);
		findViews(view);
		// The managers are assigned before initData runs, because initData reads mUserManager and
		// mAopaManager at once.
		cacheManager = JsonCacheManager.getInstance();
		mUserManager = UserManager.getInstence(getActivity());
		mAopaManager = AopaManager.getInstence(getActivity());
		showProgressDialog("数据加载中……");
		initData();
		return view;
	}

	private void findViews(View view){

		mNullContent = (FrameLayout) view
				.findViewById(R.id.nullContent);

		mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_list) ;
		// The list starts with pull-down only; showMessageList turns on pull-up once a full page
		// arrives.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(this);
		listView = mPullRefreshListView.getRefreshableView();
		mCompanyMessageListAdapter = new CompanyMessageListAdapter(
                getActivity());
		listView.setAdapter(mCompanyMessageListAdapter);
		mCompanyMessageListAdapter.setOnItemClickListener(mCompanyMessageListAdapter.getListener());
	}

	private void initData(){
		// The empty view is hidden before each request. showMessageList shows it again only if the
		// response has no "list" and the adapter is empty.
		mNullContent.setVisibility(View.GONE);
		if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
			hideProgressDialog();
			// With no network, a pending pull-up is undone, so index returns to the last page
			// loaded, e.g. from 3 back to 2.
			if (loadmore) { loadmore = false; index--; }
			Toast.makeText(getActivity().getApplicationContext(),
					"当前网络连接不可用！", Toast.LENGTH_SHORT).show();
			mPullRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
			return;
		}
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", mUserManager.getUser().getUserId());
		map.put("messageType", "2");
		map.put("sortBy", "1" );
		// Pull-up increments index before this call; a failed request takes it and loadmore back.
		map.put("page", index+"");
		// This 20 matches the size check in showMessageList that turns on pull-up.
		map.put("rows", "20" );
		String jsonData = JSON.toJSONString(map);
		mAopaManager.AopaHttp(jsonData,
				"getMyMessageService", userCode, passWord,
				new MCallBack() {
					@Override
					public void success(Object res) {
						// The result must be an org.json JSONObject; any other type throws
						// ClassCastException here.
						JSONObject data = (JSONObject)res;
						showMessageList(data);
						hideProgressDialog();
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void faild(String errorMessage) {
						if (loadmore) { loadmore = false; index--; }
						hideProgressDialog();
						showToastMessage("网络连接异常");
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}
	private void initListData() {
		initData();
	}

	/**
	 * 显示消息列表信息
	 */
	protected void showMessageList(JSONObject res) {
		if(res.has("list")){
			JSONArray list = res.optJSONArray("list");
			ArrayList<CompanyMessageMoedl> messageList = new ArrayList<CompanyMessageMoedl>();
			for(int i = 0 ; i < list.length() ;i++){
				JSONObject obj = list.optJSONObject(i);
				CompanyMessageMoedl model = new CompanyMessageMoedl().decode(obj);
				messageList.add(model);
			}
			if(loadmore){
				mCompanyMessageListAdapter.addData(messageList);
			}else{
				// A replacing load resets index to 1, so the next pull-up asks for page 2.
				index = 1 ;
				mCompanyMessageListAdapter.setData(messageList);
			}
			loadmore = false ;
			// A page of 20 or more may have a successor, so Mode.BOTH enables pull-up. A shorter
			// page leaves the mode unchanged, so once BOTH is set it stays.
			if(messageList.size()>=20){
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			if(messageList.size()==0){
			}
		}else{
			// When there is no "list" key, an empty adapter shows mNullContent; otherwise the
			// items stay and a toast reports there is no more data.
			if(mCompanyMessageListAdapter.getCount()==0){
				mNullContent.setVisibility(View.VISIBLE);
			}else {
				showToastMessage("没有更多数据");
			}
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
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + MUtil.getSysTime(getActivity()));
		index=1;
		MLog.v("----444");
		initListData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// For example, after page 1 is shown, pull-up makes index 2 and loadmore true, so the next
		// "list" is appended to the existing items.
		index = index + 1;
		loadmore = true;
		MLog.v("----333");
		initListData();
	}
}
