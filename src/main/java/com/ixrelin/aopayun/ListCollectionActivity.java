/*
 * Shows the user's favourites through two chained requests. The first asks "getMyfavoritesService"
 * for the favourite entries and gathers each entry's "toid" into a comma-separated string. The
 * second sends that string as "ids" to "getNewsListByIdsService", and showCollList decodes its
 * "list" into CollModel rows. Failures and the offline case each end in a toast and stop the pull
 * indicator. An empty favourites reply shows the empty-state view instead.
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.adapter.CollectionListAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.model.CollModel;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @function 收藏列表页面
 */
public class ListCollectionActivity extends BaseActivity implements
		OnRefreshListener2<ListView> {
	private int pageIndex = 1;
	private PullToRefreshListView mPullRefreshListView;
	private CollectionListAdapter collectionListAdapter;
	private ListView listView;
	private FrameLayout mNullContent;
	private ImageButton mLeftBtnImage;
	/**
	 * Chooses between appending and replacing in showCollList. Only onPullUpToRefresh sets it, and
	 * showCollList clears it.
	 */
	private boolean loadmore = false;

	/**
	 * Rebuilt at the start of each favourites reply. It holds every "toid" value, each one
	 * followed by a comma.
	 */
	private StringBuilder toidStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_list_collection);
		initView();

		showAuthProgressDialog();
		initData();
	}

	private void initView() {
		mNullContent = (FrameLayout) findViewById(R.id.nullContent);

		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		setTitleText("我的收藏");
		mLeftBtnImage = (ImageButton) findViewById(R.id.base_title_icon_left);
		mLeftBtnImage.setVisibility(View.VISIBLE);
		mLeftBtnImage.setImageResource(R.drawable.comm_icon_back);

		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list);

		mPullRefreshListView.setMode(Mode.PULL_FROM_START);

		mPullRefreshListView.setOnRefreshListener(this);

		listView = mPullRefreshListView.getRefreshableView();
		collectionListAdapter = new CollectionListAdapter(this);
		listView.setAdapter(collectionListAdapter);
		// Item clicks are handled by the listener the adapter supplies itself.
		collectionListAdapter.setOnItemClickListener(collectionListAdapter
				.getListener());
	}

	private void initData() {
		showAuthProgressDialog();
		getData();
	}

	private void getData() {
		// The empty-state view is hidden at the start of every load; only an empty favourites
		// reply shows it again.
		mNullContent.setVisibility(View.GONE);
		if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
			hideAuthProgressDialog();
			Toast.makeText(getApplicationContext(),
					"当前网络连接不可用！", Toast.LENGTH_SHORT)
					.show();
			// When offline no request is sent, and the pull indicator is stopped 500 ms later
			// through the list's own message queue.
			mPullRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("favoritesType", "3");
			// The request names only a favourites type and the user id; it carries no page number.
			map.put("uid", mUserManager.getUser().getUserId());

			String jsonData = JSON.toJSONString(map);

			mAopaManager.AopaHttp(jsonData, "getMyfavoritesService", userCode,
					passWord, new MCallBack() {

						@Override
						public void success(Object res) {
							toidStr = new StringBuilder();
							
							// The callback result is cast to org.json's JSONObject, so any other
							// type from this service throws ClassCastException.
							JSONObject data = (JSONObject) res;
							if(data.has("list") && data.optJSONArray("list").length() > 0){
							JSONArray jsonArray = data.optJSONArray("list");

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.optJSONObject(i);
								// opt returns null for a missing key, and string concatenation
								// turns that into "null,". For example, entries with toid 12 and
								// 34 produce "12,34,".
								toidStr.append(obj.opt("toid") + ",");
							}

							if (toidStr.length() > 0) {
								HashMap<String, String> map = new HashMap<String, String>();
								// The trailing comma is dropped, so "12,34," is sent as "12,34".
								map.put("ids",
										toidStr.substring(0,
												toidStr.length() - 1));

								String jsonData = JSON.toJSONString(map);

								mAopaManager.AopaHttp(jsonData,
										"getNewsListByIdsService", userCode,
										passWord, new MCallBack() {

											@Override
											public void success(Object res) {
												hideAuthProgressDialog();
												// Rows are filled before the pull indicator is
												// stopped; the progress dialog is hidden first.
												showCollList((JSONObject) res);
												mPullRefreshListView
														.onRefreshComplete();
											}

											@Override
											public void faild(
													String errorMessage) {
												hideAuthProgressDialog();
												mPullRefreshListView
														.onRefreshComplete();
												showToastMessage("网络连接异常，请稍后再试");
											}
										});
							}
							}else{
								// No "list" key, or an empty one, is treated as no favourites: the
								// adapter gets an empty list and the empty-state view is shown.
								hideAuthProgressDialog();
								collectionListAdapter.setData(new ArrayList<CollModel>());
								mPullRefreshListView.onRefreshComplete();
								mNullContent.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void faild(String errorMessage) {
							hideAuthProgressDialog();
							mPullRefreshListView.onRefreshComplete();
							showToastMessage("网络连接异常，请稍后再试");
						}
					});
		}
	}

	protected void showCollList(JSONObject res) {
		// If the reply has no "list" key, only a toast is shown and the adapter keeps its current
		// rows.
		if(res.has("list")){
		JSONArray list = res.optJSONArray("list");
		ArrayList<CollModel> commlist = new ArrayList<CollModel>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject obj = list.optJSONObject(i);
			CollModel model = new CollModel().decode(obj);
			commlist.add(model);
		}
		// A pull-up appends to the current rows; any other load replaces them and resets pageIndex
		// to 1.
		if (loadmore) {
			collectionListAdapter.addData(commlist);
		} else {
			pageIndex = 1;
			collectionListAdapter.setData(commlist);
		}
		loadmore = false;
		// The mode is set back to pull-down only after every filled reply, so pull-up stays off.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		// An empty "list" has already emptied the adapter at this point, but this path shows a
		// toast and not the empty-state view.
		if (commlist.size() == 0) {
			showToastMessage("没有更多数据");
		}
		}else{
			showToastMessage("没有更多数据");
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pageIndex is advanced and loadmore is raised before getData, so the reply is appended
		// instead of replacing the rows.
		pageIndex++;
		loadmore = true;
		getData();
	}
}
