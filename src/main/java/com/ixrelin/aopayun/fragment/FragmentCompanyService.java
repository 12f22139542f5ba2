/*
 * Shows the products and services of one merchant in a staggered grid with pull-to-refresh.
 * onCreateView reads "merchantId" from the fragment arguments and then calls getData. getData
 * sends only that id as JSON to "getMerchantServiceList". The callback closes the refresh header
 * and progress dialog, then passes the response to showProductList, which decodes each "list"
 * entry into a CompanyProductModel. Both pull handlers go through getData, and loadmore decides
 * whether the decoded items are added to the adapter or replace its contents.
 */
package com.ixrelin.aopayun.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.adapter.GridViewFlyShareAdapter2;
import com.ixrelin.aopayun.libs.BaseFragment;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.AopaManager;
import com.ixrelin.aopayun.manager.JsonCacheManager;
import com.ixrelin.aopayun.model.CompanyProductModel;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.widget.gridview.PullToRefreshStaggeredGridView;
import com.ixrelin.aopayun.widget.gridview.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCompanyService extends BaseFragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<StaggeredGridView>{

	private View view;
	private View nullView;
	private Activity activity;
	private Bundle bundle;
	private PullToRefreshStaggeredGridView mPullToRefreshStaggerdGridView;
	private StaggeredGridView gv;
	private GridViewFlyShareAdapter2 adapter;
	private String merchantId;
	private int index = 1;
	/**
	 * Because this starts as true, the first successful response is added through addData. After
	 * any response with a "list", it stays false until a pull-up sets it again.
	 */
	private boolean loadmore = true;

	public FragmentCompanyService(Activity act) {
		activity = act;
	}

	/** The system uses this one when it re-creates the fragment. */
	public FragmentCompanyService() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		view =inflater.inflate(R.layout.fragment_company_service,container,false);
		nullView = inflater.inflate(R.layout.null_xml, null);
		findViews(view);
		cacheManager = JsonCacheManager.getInstance();
		mAopaManager = AopaManager.getInstence(getActivity());
		bundle = getArguments();
		// The fragment needs an arguments Bundle holding "merchantId"; if no arguments were set,
		// bundle is null here.
		merchantId = bundle.getString("merchantId");
		showProgressDialog("正在加载中");
		getData();
		return view;
	}

	private void findViews(View parentView){
		adapter = new GridViewFlyShareAdapter2(getActivity(), getActivity());
		mPullToRefreshStaggerdGridView = (PullToRefreshStaggeredGridView)parentView.findViewById(R.id.pullToRefreshStaggerdGridView);
		// showProductList sets this same mode again after each list, and onPullUpToRefresh is
		// reached only when the mode allows pulling from the end.
		mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshStaggerdGridView.setOnRefreshListener(this);
		gv = mPullToRefreshStaggerdGridView.getRefreshableView();
		gv.setAdapter(adapter);
		adapter.setOnItemClickListener(adapter.getListener());
	}
	private void getData(){
		if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
			// With no network, the header and dialog close at once and index and loadmore keep
			// their values.
			mPullToRefreshStaggerdGridView.onRefreshComplete();
			hideProgressDialog();
			Toast.makeText(getActivity().getApplicationContext(),
					"当前网络连接不可用！", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> map = new HashMap<>();
		// The request body holds merchantId and nothing else, so there is no page field.
		map.put("merchantId", merchantId);
		String jsonData = JSON.toJSONString(map);
		mAopaManager.AopaHttp(jsonData,
				"getMerchantServiceList", userCode, passWord,
				new MCallBack() {
					@Override
					public void success(Object res) {
						// The header and dialog are closed before the response is parsed, so they
						// close even if showProductList throws.
						mPullToRefreshStaggerdGridView.onRefreshComplete();
						hideProgressDialog();
						JSONObject data = (JSONObject)res;
						showProductList(data);
					}

					@Override
					public void faild(String errorMessage) {
						mPullToRefreshStaggerdGridView.onRefreshComplete();
						hideProgressDialog();
						showToastMessage("网络连接异常");
					}
				});

	}

	protected void showProductList(JSONObject res) {
		if(res.has("list")){
			JSONArray list = res.optJSONArray("list");
			ArrayList<CompanyProductModel> productList = new ArrayList<CompanyProductModel>();
			for(int i = 0 ; i < list.length() ;i++){
				JSONObject obj = list.optJSONObject(i);
				CompanyProductModel model = new CompanyProductModel().decode(obj);
				productList.add(model);
			}
			// An empty list shows this toast and still goes through the add or replace step below.
			// A replace with zero items therefore empties the grid.
			if(productList.size()==0){
				showToastMessage("此公司暂无产品/服务");
			}
			if(loadmore){
				adapter.addData(productList);
			}else{
				index = 1 ;
				adapter.updateData(productList);
			}
			loadmore = false ;
			mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}else{
			// When there is no "list" key, only a toast is shown and the grid keeps its current
			// items.
			showToastMessage("没有更多数据");
		}
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView) {
		// Pull-down does not touch loadmore; after the first load it is false, so the response
		// replaces the grid's contents.
		index=1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView) {
		index = index + 1;
		// Setting loadmore before getData makes the next parsed "list" go to addData rather than
		// updateData.
		loadmore = true;
		getData();
	}

}
