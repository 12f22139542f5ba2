/*
 * Shows the prize list as a paged grid inside a pull-to-refresh scroll view, together with the
 * user's points and links to the score and exchange-record screens. index and loadmore are the
 * shared paging state. A pull-down resets to page 1 and replaces the grid, while a pull-up moves
 * to the next page and appends to it. Every response ends the refresh animation, and a failed page
 * load rolls index back. A short page turns pull-up off until a full page arrives.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrelin.aopayun.adapter.GoodsListAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.ScoreManager;
import com.ixrelin.aopayun.model.GoodsModel;
import com.ixrelin.aopayun.widget.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrizeActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView>{
	private TextView mTitle;
	private ImageButton mLeftBtnIcon;
	
	private PullToRefreshScrollView mPullRefreshScrollView;
	private TextView myPoint;
	private TextView myRecord;
	private MyGridView goodGv;
	private GoodsListAdapter adapter;
	private ScoreManager mScoreManager;
	/**
	 * One-based number of the page requested next.
	 */
	private  int index = 1;
	/**
	 * True while an appending page request is in flight; it decides between append and replace.
	 */
	private boolean loadmore=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_prize);
		mScoreManager = ScoreManager.getInstance(this);
		initView();
		initTitle();
		initData();
	}
	private void initTitle() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle=(TextView)findViewById(R.id.base_title_text);
		mTitle.setText("积分兑换");
	}
	private void initView() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		
		myPoint = (TextView)findViewById(R.id.my_point);
		myRecord = (TextView)findViewById(R.id.my_convert_record);
		goodGv = (MyGridView)findViewById(R.id.gridview_goods);
		
		myPoint.setOnClickListener(this);
		myRecord.setOnClickListener(this);
		mPullRefreshScrollView.setOnRefreshListener(this);
		adapter = new GoodsListAdapter(this);
		goodGv.setAdapter(adapter);
		// The adapter handles its own item clicks.
		adapter.setOnItemClickListener(adapter.getListener());
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set in onResume so the points are refreshed after returning from the score or exchange
		// screens.
		myPoint.setText("我的积分:"+mUserManager.getUser().curr_score);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.my_point:
			Intent intent = new Intent(this, MyScoreActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.my_convert_record:
			Intent intents = new Intent(this, ExchangeRecordActivity.class);
			startActivity(intents);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
	public void initData(){
	
		mScoreManager.getPrizeList(index, new MCallBack() {
			
			@Override
			public void success(Object res) {
				showPrizeList((JSONObject)res);
				mPullRefreshScrollView.onRefreshComplete();
			}
			
			@Override
			public void faild(String errorMessage) {
				// If page 3 fails, index drops back to 2, so the next pull-up asks for page 3
				// again.
				if (loadmore) { loadmore = false; index--; }
				mPullRefreshScrollView.onRefreshComplete();
				showToastMessage(errorMessage);
			}
		});
	}
	protected void showPrizeList(JSONObject res) {
		int count = res.optInt("currentcount", 0);
		// A reply with currentcount 0 leaves the grid, the paging state and the pull mode as they
		// were.
		if(count != 0){
			JSONArray list = res.optJSONArray("list");
			ArrayList<GoodsModel> commlist = new ArrayList<GoodsModel>();
			for(int i=0;i<list.length();i++){
				JSONObject obj = list.optJSONObject(i);
				GoodsModel model = new GoodsModel().decode(obj);
				commlist.add(model);
			}
			if(loadmore){
				adapter.addData(commlist);
			}else{
				// A replacing load always restarts paging from page 1.
				index = 1;
				adapter.setData(commlist);
			}
			loadmore=false;
			// a page shorter than 20 items is the last one
			if(commlist.size() < 20){
				mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				// A full page of 20 means more may follow, so pull-up is turned back on.
				mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		index =1;
		loadmore=false;
		initData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		index++;
		loadmore=true;
		initData();
	}
}
