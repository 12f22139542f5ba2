/*
 * Lists the comments on one target, chosen by the launching Intent's "type" and "toid" extras, 20
 * per page. getData posts the current page to "getCommentaryListService", and showCommList decodes
 * the reply's "list" into CommentModel rows. A full page of 20 turns on pull-up for the next page;
 * a shorter page turns it off. index and loadmore are shared between the pull handlers and the
 * reply handling, and each handler sets them before calling getData.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.adapter.CommentListAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.NewsManager;
import com.ixrelin.aopayun.model.CommentModel;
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
 * 评论列表
 */
public class ListCommActivity extends BaseActivity implements
		OnRefreshListener2<ListView> {
	private StaggeredGridView gv;
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private CommentListAdapter mCommentListAdapter;
	private NewsManager newsManager;
	private ImageButton mLeftBtnImage;
	private Intent intent;
	/**
	 * Read from the "type" extra, with 2 used when the extra is absent, and sent as
	 * "commentaryType".
	 */
	private int type;
	private String toid;
	/**
	 * One-based page number sent as "page". Pull-down resets it to 1 and pull-up advances it.
	 */
	private int index = 1;
	/**
	 * Set by pull-up so that showCommList appends; showCommList clears it after every reply.
	 */
	private boolean loadmore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_list_comm);
		newsManager = NewsManager.getInstance(this);
		intent = getIntent();
		type = intent.getIntExtra("type", 2);
		toid = intent.getStringExtra("toid");

		initView();
		// The first load uses index 1 and loadmore false, so it replaces the empty adapter.
		getData();

	}

	private void initView() {

		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		setTitleText("评论列表");
		mLeftBtnImage = (ImageButton) findViewById(R.id.base_title_icon_left);
		mLeftBtnImage.setVisibility(View.VISIBLE);
		mLeftBtnImage.setImageResource(R.drawable.comm_icon_back);

		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list);

		mPullRefreshListView.setMode(Mode.PULL_FROM_START);

		mPullRefreshListView.setOnRefreshListener(this);

		listView = mPullRefreshListView.getRefreshableView();

		mCommentListAdapter = new CommentListAdapter(this);
		listView.setAdapter(mCommentListAdapter);
	}

	private void getData() {
		// The progress dialog is shown for every request, pulls included, and each callback hides
		// it.
		showAuthProgressDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("commentaryType", String.valueOf(type));
		map.put("toid", toid);
		map.put("sortBy", "1");
		map.put("orderBy", "1");
		map.put("page", String.valueOf(index));
		// The page size of 20 here must match the 20 in showCommList's full-page test, or pull-up
		// would be turned on or off at the wrong time.
		map.put("rows", "20");

		String jsonData = JSON.toJSONString(map);

		mAopaManager.AopaHttp(jsonData, "getCommentaryListService", userCode,
				passWord, new MCallBack() {

					@Override
					public void success(Object res) {
						hideAuthProgressDialog();
						// The result is cast to org.json's JSONObject; any other type throws
						// ClassCastException.
						showCommList((JSONObject) res);
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void faild(String errorMessage) {
						hideAuthProgressDialog();
						mPullRefreshListView.onRefreshComplete();
						showToastMessage("网络连接异常，请稍后再试");
					}
				});
	}

	protected void showCommList(JSONObject res) {
		JSONArray list = res.optJSONArray("list");
		ArrayList<CommentModel> commlist = new ArrayList<CommentModel>();
		// A reply without "list" counts as no comments.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject obj = list.optJSONObject(i);
			CommentModel model = new CommentModel().decode(obj);
			commlist.add(model);
		}
		if (loadmore) {
			mCommentListAdapter.addData(commlist);
		} else {
			// A replacing load puts index back to 1.
			index = 1;
			mCommentListAdapter.setData(commlist);
		}
		loadmore = false;
		// Pull-up is offered only after a full page. For example, 20 rows switch to BOTH so the
		// next pull asks for page index+1; 7 rows switch back to pull-down only.
		if (commlist.size() < 20) {
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		} else {
			mPullRefreshListView.setMode(Mode.BOTH);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		index = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// index is advanced before getData reads it. For example, 1 becomes 2 and "page" is sent
		// as "2".
		index++;
		loadmore = true;
		getData();
	}
}
