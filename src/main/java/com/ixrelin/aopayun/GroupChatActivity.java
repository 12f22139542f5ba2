/*
 * Shows a paged, pull-to-refresh list of chat messages for the game id passed in the launching
 * intent, and opens ChatInputActivity so the user can post. Three things start a load: onResume, a
 * pull-down and reaching the list end. All three go through initData, which asks ChatManager for
 * the page in index. The shared index and loadmore fields then decide in showdata whether that
 * page replaces or extends the adapter's data, and a failed load-more moves index back. gameangle
 * is read before initView, which uses it to decide whether the post bar is shown.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.aopayun.adapter.GroupChatAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.ChatManager;
import com.ixrelin.aopayun.model.TalkModel;
import com.ixrelin.aopayun.utils.MUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;

public class GroupChatActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnLastItemVisibleListener, View.OnClickListener {

	private TextView mTitle;
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private GroupChatAdapter mGroupChatAdapter;
	private ChatManager mChatManager;
	/**
	 * 1-based page number sent to ChatManager; it is reset to 1 for every full reload and raised
	 * only by onLastItemVisible.
	 */
	private int index = 1;
	private String gameid;
	private View mSayView;
	private int gameangle;
	/**
	 * True while an appended page is in flight; it blocks further load-more requests and tells
	 * showdata to append instead of replace.
	 */
	private boolean loadmore = false;
	protected TalkModel talk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_list_coming);
		mChatManager = ChatManager.getInstence(this);
		index = 1;
		// initVar must run before initView, because initView reads gameangle to decide whether the
		// post bar is visible.
		initVar();
		initView();
		initTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		index = 1;
		// Reloads from page 1 on every resume, so returning from ChatInputActivity shows the
		// refreshed list.
		initData();
	}

	private void initVar() {
		Intent intent = getIntent();
		gameid = intent.getStringExtra("gameid");
		// Defaults to 3, which is neither 0 nor 2, so without this extra the post bar stays
		// hidden.
		gameangle = intent.getIntExtra("gameangle", 3);
	}

	private void initTitle() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.base_title_text);
		mTitle.setText("团聊");
	}

	/**
	 * 加载网络数据
	 */
	private void initData() {
		mChatManager.getGameChat(index, gameid, new MCallBack() {

			@Override
			public void success(Object res) {
				talk = (new TalkModel()).decode((JSONObject)res);
				showdata();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void faild(String errorMessage) {
				if(loadmore) {
					loadmore = false;
					// Undoes the increment from onLastItemVisible so the next scroll asks for the
					// same page again; a failure on page 3 leaves index at 2.
					index--;
				}
				mPullRefreshListView.onRefreshComplete();
				showToastMessage(errorMessage);
			}
		});
	}
	
	protected void showdata() {
		if(loadmore) {
			mGroupChatAdapter.addData(talk);
		} else {
			index = 1;
			mGroupChatAdapter.setData(talk);
		}
		loadmore = false;
		// A page shorter than 10 items is taken as the last one, so pulling up is switched off; 7
		// messages leaves only pull-down, while 10 enables both directions.
		if(talk.talkList.size()<10) {
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	/**
	 * 初始化视图与控件
	 */
	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		listView = mPullRefreshListView.getRefreshableView();
		mGroupChatAdapter = new GroupChatAdapter(this);
		listView.setAdapter(mGroupChatAdapter);
		mGroupChatAdapter.setOnItemClickListener(mGroupChatAdapter.getListener());
		mSayView = findViewById(R.id.say_view);
		findViewById(R.id.say_btn).setOnClickListener(this);
		if(gameangle ==  0 || gameangle == 2) {
			mSayView.setVisibility(View.VISIBLE);
		} else {
			mSayView.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onLastItemVisible() {
		// Prevents a second page request from starting while one is still pending.
		if(loadmore) return;
        index++;
		loadmore = true;
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		onLastItemVisible();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:"+MUtil.getSysTime(this));
		index = 1;
		initData();
	}

	@Override
	public void onClick(View view) {
		// 点击发布聊天框
		Intent intent = new Intent(this, ChatInputActivity.class);
		intent.putExtra("gameid", gameid);
		intent.putExtra("gameangle", gameangle);
		gotoActivityByIntent(intent);
	}
	

}
