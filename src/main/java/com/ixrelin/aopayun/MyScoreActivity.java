/*
 * Shows the user's total score and a paged list of score records, each giving how the points were
 * earned, when, and how many. Page 1 is requested on start and on each refresh, and reaching the
 * last row asks for the next page. Each reply updates the total and either clears and refills the
 * adapter or appends to it. A failed later page steps pageIndex back.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.aopayun.adapter.MyScoreAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.TicketManager;
import com.ixrelin.aopayun.model.MyScore;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyScoreActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener {
	
	private TextView myScore,scoreIntro,mTitle;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private MyScoreAdapter myScoreAdapter;

	/**
	 * Pages start at 1; onRefresh resets the number to 1 and onLastItemVisible adds one.
	 */
	private int pageIndex=1;
	private final int pageSize=10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_my_score);
		
		initView();
		initTitle();
		initData();
	}

	private void initView() {
		myScore=(TextView)findViewById(R.id.my_score);
		scoreIntro=(TextView)findViewById(R.id.score_intro);
		pullToRefreshListView=(PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		listView=pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnLastItemVisibleListener(this);
		// The adapter starts empty; page 1 replaces its rows and each later page adds to them.
		myScoreAdapter=new MyScoreAdapter(this, new ArrayList<MyScore>());
		listView.setAdapter(myScoreAdapter);

		// The intro link opens an HTML page bundled in the app's assets in the in-app browser.
		scoreIntro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(MyScoreActivity.this,BrowserActivity.class);
				Bundle data=new Bundle();
				data.putString("url","file:///android_asset/webview/jifen2.html");
				intent.putExtras(data);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	private void initTitle() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle=(TextView)findViewById(R.id.base_title_text);
		mTitle.setText("我的积分");
	}

	private void initData() {
		// The first load goes through the same path as a pull-down, so pageIndex is reset to 1
		// before the request.
		onRefresh(pullToRefreshListView);
	}
	
	private void requestScoreDetail(){
		TicketManager.getInstance(this).getMyScoreDetail(String.valueOf(pageIndex), String.valueOf(pageSize), new MCallBack() {
			
			@Override
			public void success(Object res) {
				// The refresh indicator is stopped first, before the reply is parsed.
				pullToRefreshListView.onRefreshComplete();
				JSONObject jsonObject=(JSONObject)res;
				String myScoreNum=jsonObject.optString("mytotalscore", "0");
				// The total is overwritten by every page's reply, not only by page 1.
				myScore.setText(myScoreNum);
				JSONArray jsonArray=jsonObject.optJSONArray("myscorelist");
				// Clearing only on page 1 makes a refresh replace the rows; for example, page 2
				// adds up to 10 rows after the first 10.
				if (pageIndex==1) myScoreAdapter.clear();
				for (int i = 0; jsonArray!=null && i < jsonArray.length(); i++) {
					JSONObject obj=jsonArray.optJSONObject(i);
					// Inside the loop this local name hides the TextView field of the same name.
					MyScore myScore=new MyScore();
					myScore.getway=obj.optString("getway", "");
					myScore.createtime=obj.optString("createtime", "");
					// Missing fields become empty strings, and a missing score becomes "0".
					myScore.scoreNum=obj.optString("score", "0");
					// Rows are added to the end, so each later page extends the list.
					myScoreAdapter.add(myScore);
				}
			}

			
			@Override
			public void faild(String errorMessage) {
				pullToRefreshListView.onRefreshComplete();
				// A later page that fails steps back, so the next pull-up asks for it again.
				if (pageIndex > 1) pageIndex--;
				showToastMessage(errorMessage);
			}
		});
	}

	@Override
	public void onLastItemVisible() {
		// Raising pageIndex before the call makes the request ask for the next page; the failure
		// handler undoes the step.
		pageIndex++;
		requestScoreDetail();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex=1;
		requestScoreDetail();
	}

}
