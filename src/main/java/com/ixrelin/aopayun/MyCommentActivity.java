/*
 * Shows the user's own comments in a paged pull-to-refresh list. initData sends one
 * getCommentaryListService request for page index with 20 rows, and showCommentList decodes the
 * reply into CommentModel rows. index and loadmore are state shared across these methods. Reaching
 * the last item or pulling up advances index and sets loadmore so the page is appended, while a
 * pull-down resets index to 1 so the page replaces the list. Offline or failed loads undo a
 * pending page advance, and pull-up is enabled only once a full page of 20 has arrived.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.adapter.MyCommentListAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.model.CommentModel;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.utils.MUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的评论
 */
public class MyCommentActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;

	private Intent intent;

	private MyCommentListAdapter mCommentListAdapter;
	private int index = 1;
	/**
	 * Set only by onLastItemVisible (also reached by a pull-up) and cleared after every shown
	 * result or failure, so only the load it triggers goes through addData.
	 */
	private boolean loadmore = false;
	// 右边的图标按钮
	private ImageButton mRightBtnImage;
	// 标题
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_company);
		initTitle();
		initView();
		showAuthProgressDialog();
		initData();
	}

	private void initTitle() {
		// 左边的按钮
		findViewById(R.id.base_title_icon_left).setVisibility(View.VISIBLE);
		findViewById(R.id.base_title_icon_left).setOnClickListener(this);

		// 对设置按钮的处理
		mRightBtnImage = (ImageButton) findViewById(R.id.base_title_icon_right);
		mRightBtnImage.setVisibility(View.GONE);

		// 标题
		mTitle = ((TextView) findViewById(R.id.base_title_text));
		mTitle.setText("我的评论");
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(MyCommentActivity.this);
		mPullRefreshListView
				.setOnLastItemVisibleListener(MyCommentActivity.this);
		listView = mPullRefreshListView.getRefreshableView();
		mCommentListAdapter = new MyCommentListAdapter(MyCommentActivity.this);
		listView.setAdapter(mCommentListAdapter);
		mCommentListAdapter
				.setOnItemClickListener(mCommentListAdapter.getListener());
	}

	/**
	 * Builds and sends the page request for the current index. Both failure branches take back the
	 * page advance. For example, index 2 after a scroll that fails returns to 1, so the next
	 * scroll asks for page 2 again.
	 */
	private void initData() {
		if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
			hideAuthProgressDialog();
			Toast.makeText(getApplicationContext(), "当前网络连接不可用！", Toast.LENGTH_SHORT).show();
			if (loadmore) { loadmore = false; index--; }
			mPullRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("commentaryType", "3");
			map.put("uid", mUserManager.getUser().getUserId());
			map.put("sortBy", "2");
			map.put("orderBy", "1");
			map.put("page", index + "");
			// Must match the 20 checked in showCommentList, which decides whether a full page
			// arrived.
			map.put("rows", "20");
			String jsonData = JSON.toJSONString(map);
			mAopaManager.AopaHttp(jsonData,
					"getCommentaryListService", userCode, passWord,
					new MCallBack() {
						@Override
						public void success(Object res) {
							showCommentList((JSONObject) res);
							hideAuthProgressDialog();
							mPullRefreshListView.onRefreshComplete();
						}

						@Override
						public void faild(String errorMessage) {
							// The rollback happens before the refresh completes, so a load-more
							// started right after a failure asks for the same page. The toast is a
							// fixed message whatever errorMessage holds.
							if (loadmore) { loadmore = false; index--; }
							mPullRefreshListView.onRefreshComplete();
							hideAuthProgressDialog();
							showToastMessage("网络连接异常，请稍后再试");
						}
					});
		}
	}

	private void initListData() {
		initData();
	}

	/**
	 * Appends the decoded page when loadmore is set; otherwise it resets index to 1 and replaces
	 * the list, so page numbering restarts with a single page shown. loadmore is then cleared so
	 * later loads replace by default.
	 */
	protected void showCommentList(JSONObject res) {
		if (res.has("list")) {
			JSONArray list = res.optJSONArray("list");
			ArrayList<CommentModel> commentList = new ArrayList<CommentModel>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.optJSONObject(i);
				CommentModel model = new CommentModel().decode(obj);
				commentList.add(model);
			}
			if (loadmore) {
				mCommentListAdapter.addData(commentList);
			} else {
				index = 1;
				mCommentListAdapter.setData(commentList);
			}
			loadmore = false;
			// A page holding the full 20 rows may be followed by more, so BOTH turns pull-up on. A
			// shorter page leaves the mode as it was.
			if (commentList.size() >= 20) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			if (commentList.size() == 0) {
				showToastMessage("没有更多数据");
			}
		} else {
			showToastMessage("没有找到符合此项的数据");
		}
	}

	@Override
	public void onClick(View viewClick) {
		switch (viewClick.getId()) {
		case R.id.base_title_icon_left:
			finish();
			break;
		}
	}

	/**
	 * For example, index 1 becomes 2 and loadmore becomes true, so page 2's rows are appended to
	 * the page 1 rows already shown.
	 */
	@Override
	public void onLastItemVisible() {
		index++;
		loadmore = true;
		MLog.v("----333");
		initListData();
	}

	/**
	 * Sets index to 1 while loadmore stays false, so the returned first page replaces everything
	 * in the list.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新时间:" + MUtil.getSysTime(MyCommentActivity.this));
		index = 1;
		MLog.v("----444");
		initListData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-up from the end asks for the next page, as reaching the last item does.
		onLastItemVisible();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
