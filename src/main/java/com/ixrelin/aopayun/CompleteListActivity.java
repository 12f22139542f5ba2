/*
 * Shows one game's completion values as a pull-to-refresh list of CompleteView bars. initData
 * reads the game id and optional angle from the launching Intent and asks GameManager for page
 * `index`, and showdata turns the JSON reply into bars that either replace or extend the adapter's
 * rows. A pull-down resets `index` to 1. Reaching the last row raises `index` and sets `loadmore`,
 * and both fields are read again by the asynchronous callbacks, which undo the increment if the
 * request fails.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.aopayun.adapter.CompleteAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.GameManager;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.widget.CompleteView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompleteListActivity extends BaseActivity implements
		OnRefreshListener<ListView>, OnLastItemVisibleListener {
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private CompleteAdapter mCompleteAdapter;
	/**
	 * Page number sent to getGameComplete: onLastItemVisible raises it, and both a pull-down and a
	 * replacing response set it back to 1.
	 */
	private int index = 1;
	private GameManager mGameManager;
	private String gameid;
	/**
	 * True only while a next-page request is pending; showdata uses it to skip the header bars and
	 * to choose appending over replacing.
	 */
	private boolean loadmore = false;
	private TextView mTitle;
	/**
	 * Stays -1 when the Intent has no "gameangle"; only the values 0 and 2 add the personal bar.
	 */
	private int gameangle = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_list_complete);
		mGameManager = GameManager.getInstence(this);
		index = 1;
		// initView must run first because the callbacks started in initData use
		// mPullRefreshListView and mCompleteAdapter.
		initView();
		initData();
		initTitle();

	}

	private void initTitle() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.base_title_text);
		mTitle.setText("完成度");

	}

	private void initData() {
		Intent intent = getIntent();
		// The Intent is read again on every page request, so each page uses the same game id.
		gameid = intent.getStringExtra("gameid");
		if (intent.hasExtra("gameangle")) {
			gameangle = intent.getIntExtra("gameangle", -1);
		}
		mGameManager.getGameComplete(index, gameid, new MCallBack() {

			@Override
			public void success(Object res) {

				showdata((JSONObject) res);
				mPullRefreshListView.onRefreshComplete();

			}

			@Override
			public void faild(String errorMessage) {
				if (loadmore) { loadmore = false; index--; }
				mPullRefreshListView.onRefreshComplete();
				showToastMessage("网络连接异常，请稍后再试");
			}
		});

	}

	protected void showdata(JSONObject res) {
		ArrayList<CompleteView> completes = new ArrayList<CompleteView>();
		// Header bars are built only for a replacing response, so appending a page doesn't repeat
		// the group and personal bars.
		if (!loadmore) {
			CompleteView allComp = new CompleteView(this);
			allComp.setTextAndBar("全团", res.optInt("grpcomplete", 0));
			completes.add(allComp);

			if (gameangle == 0 || gameangle == 2) {
				CompleteView myComp = new CompleteView(this);
				myComp.setTextAndBar("我", res.optInt("mecomplete", 0));
				completes.add(myComp);
			}

		}

		JSONArray list = res.optJSONArray("completeList");
		for (int i = 0; i < list.length(); i++) {
			JSONObject obj = list.optJSONObject(i);
			CompleteView model = new CompleteView(this);
			// Each list entry gives one bar: the name from the nested userinfo object and the
			// "complete" value, which is 0 when missing.
			String name = obj.optJSONObject("userinfo")
					.optString("username", "");
			int complete = obj.optInt("complete", 0);
			model.setTextAndBar(name, complete);
			completes.add(model);
		}

		// The loadmore flag picks append or replace. It is cleared afterwards (and on a failed
		// request), so the next response replaces the list unless another page is requested.
		if (loadmore) {
			mCompleteAdapter.addData(completes);
		} else {
			// Setting the counter back to 1 makes the next scroll to the end ask for page 2.
			index = 1;
			mCompleteAdapter.setData(completes);
		}

		loadmore = false;
		// The count includes the header bars, so 2 headers plus 18 members make 20 and keep
		// Mode.BOTH, while 2 plus 15 make 17 and allow only pulling from the start.
		if (completes.size() < 20) {
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		} else {
			mPullRefreshListView.setMode(Mode.BOTH);
		}

	}

	private void initView() {

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		listView = mPullRefreshListView.getRefreshableView();
		mCompleteAdapter = new CompleteAdapter(this);
		listView.setAdapter(mCompleteAdapter);
	}

	@Override
	public void onLastItemVisible() {
		index++;
		loadmore = true;
		initData();

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label shows the text returned by MUtil.getSysTime before page 1 is fetched again.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新时间:" + MUtil.getSysTime(CompleteListActivity.this));
		index = 1;
		initData();

	}

}
