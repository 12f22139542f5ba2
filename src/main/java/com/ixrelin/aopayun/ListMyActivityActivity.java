/*
 * Shows the member's activities in a staggered grid that pulls down to refresh and, once a page is
 * full, pulls up to load more. getData checks the network, then posts the uid and the current page
 * to "getMemberActivityList". showActivityList decodes the reply's "list" into ActivityModel items
 * and either appends them or replaces the grid. index and loadmore are shared between the pull
 * handlers, the callbacks and showActivityList. Each path that drops a pull-up steps index back.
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
import com.ixrelin.aopayun.adapter.GridViewActivityAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.AopaManager;
import com.ixrelin.aopayun.manager.AppActivityManager;
import com.ixrelin.aopayun.model.ActivityModel;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.widget.gridview.PullToRefreshStaggeredGridView;
import com.ixrelin.aopayun.widget.gridview.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @function 我的活动
 */
public class ListMyActivityActivity extends BaseActivity implements
		OnRefreshListener2<StaggeredGridView> {
	private StaggeredGridView gv;
	private ListView listView;
	private PullToRefreshStaggeredGridView mPullToRefreshStaggerdGridView;
	private PullToRefreshListView mPullRefreshListView;
	private GridViewActivityAdapter adapter;
	private CollectionListAdapter collectionListAdapter;
	private AppActivityManager activityManager;
	private FrameLayout mNullContent;
	private ImageButton mLeftBtnImage;
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * One-based page number sent as "page". Pull-down resets it to 1; pull-up advances it, and it
	 * is stepped back if that pull-up fails, finds no network or gets no "list".
	 */
	private int index = 1;
	/**
	 * Set by pull-up so that showActivityList appends; every outcome of a request clears it.
	 */
	private boolean loadmore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_list_my_activity);
		activityManager = AppActivityManager.getInstance(this);
		// The manager must be assigned before getData runs, because getData posts through it.
		mAopaManager = AopaManager.getInstence(this);

		// The dialog is opened before the first load, and every branch of getData closes it.
		showAuthProgressDialog();
		initView();
		getData();
	}

	private void initView() {
		mNullContent = (FrameLayout) findViewById(R.id.nullContent);

		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		setTitleText("我的活动");
		mLeftBtnImage = (ImageButton) findViewById(R.id.base_title_icon_left);
		mLeftBtnImage.setVisibility(View.VISIBLE);
		mLeftBtnImage.setImageResource(R.drawable.comm_icon_back);

		adapter = new GridViewActivityAdapter(this);

		mPullToRefreshStaggerdGridView = (PullToRefreshStaggeredGridView) findViewById(R.id.pullToRefreshStaggerdGridView);

		mPullToRefreshStaggerdGridView.setMode(Mode.PULL_FROM_START);

		mPullToRefreshStaggerdGridView.setOnRefreshListener(this);

		gv = mPullToRefreshStaggerdGridView.getRefreshableView();
		gv.setAdapter(adapter);
		// Grid item clicks are handled by the listener the adapter supplies itself.
		adapter.setOnItemClickListener(adapter.getListener());
	}

	/**
	 * Fetches page index of the member's activities, 20 per page, sorted with "sortBy" "1", into
	 * the staggered grid. A pull-up that fails steps index back and clears loadmore.
	 */
	private void getData() {
		// The empty-state view is hidden for each load; showActivityList shows it again only when
		// the reply has no "list" and the grid is empty.
		mNullContent.setVisibility(View.GONE);
		if (EnvironmentUtils.Network.isNetWorkAvailable()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", mUserManager.getUser().getUserId());
			map.put("page", String.valueOf(index));
			map.put("rows", "20");
			map.put("sortBy", "1");
			String jsonData = com.alibaba.fastjson.JSON.toJSONString(map);
			mAopaManager.AopaHttp(jsonData, "getMemberActivityList",
					userCode, passWord, new MCallBack() {
						@Override
						public void success(Object res) {
							// The grid is filled first, then the pull indicator and the dialog are
							// stopped.
							showActivityList((JSONObject) res);
							mPullToRefreshStaggerdGridView.onRefreshComplete();
							hideAuthProgressDialog();
						}

						@Override
						public void faild(String errorMessage) {
							if (loadmore) { loadmore = false; index--; }
							mPullToRefreshStaggerdGridView.onRefreshComplete();
							hideAuthProgressDialog();
							showToastMessage("网络连接异常");
						}
					});

		} else {
			// When offline no request is sent. A pull-up is undone, for example index 2 goes back
			// to 1, so the next pull asks for page 2 again.
			if (loadmore) { loadmore = false; index--; }
			hideAuthProgressDialog();
			mPullToRefreshStaggerdGridView.onRefreshComplete();
			Toast.makeText(getApplicationContext(), "当前网络连接不可用！",
					Toast.LENGTH_SHORT).show();

		}
	}

	protected void showActivityList(JSONObject res) {
		if(res.has("list")){
		JSONArray list = res.optJSONArray("list");
		ArrayList<ActivityModel> activitylist = new ArrayList<ActivityModel>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject obj = list.optJSONObject(i);
			ActivityModel model = new ActivityModel().decode(obj);
			activitylist.add(model);
		}
		// A pull-up appends; any other load replaces the items through updateData and resets index
		// to 1.
		if (loadmore) {
			adapter.addData(activitylist);
		} else {
			index = 1;
			adapter.updateData(activitylist);
		}
		loadmore = false;
		// 20 or more items turn on pull-up. This is the only change of mode after setup, so once
		// turned on it stays available.
		if (activitylist.size() >= 20) {
			mPullToRefreshStaggerdGridView.setMode(Mode.BOTH);
		}
		// On a refresh an empty "list" has already emptied the grid through updateData; this path
		// shows a toast and not the empty-state view.
		if (activitylist.size() == 0) {
			showToastMessage("没有更多数据");
		}
		}else{
			// With no "list" key, the empty-state view appears only when the grid holds nothing.
			// Otherwise the current rows stay and a toast is shown; a pull-up steps its page back.
			if (adapter.getCount() == 0) {
				mNullContent.setVisibility(View.VISIBLE);
			}else{
			showToastMessage("没有更多数据");
			}
			if (loadmore) { loadmore = false; index--; }
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		index = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		// index is advanced before getData reads it, so 1 becomes 2 and "page" is sent as "2".
		index++;
		loadmore = true;
		getData();
	}
}
