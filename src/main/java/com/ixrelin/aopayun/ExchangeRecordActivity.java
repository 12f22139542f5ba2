/*
 * Shows the user's exchange orders page by page in a pull-to-refresh list. onCreate builds the
 * list and title and then calls onRefresh directly to load page 1. getRecord asks TicketManager
 * for pageIndex with a fixed size of 10 and maps each "orderlist" entry into an
 * ExchangeRecordModel, taking fields from the entry and from its nested goods and goods-detail
 * objects. Scrolling to the last row raises pageIndex and fetches again, and a pull-down sets it
 * back to 1.
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.aopayun.adapter.ExchangeRecordAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.TicketManager;
import com.ixrelin.aopayun.model.ExchangeRecordModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeRecordActivity extends BaseActivity implements OnRefreshListener<ListView>, OnLastItemVisibleListener {
	
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private ExchangeRecordAdapter recordAdapter;
	/**
	 * Shared with the callback: it is checked there to decide whether to clear, and decremented
	 * after a failed later page.
	 */
	private int pageIndex = 1;
	private final int pageSize = 10;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_exchange_record);
		
		initView();
		initTitle();
		onRefresh(pullToRefreshListView);
		
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnLastItemVisibleListener(this);
		// The adapter starts empty, and rows are added one at a time in the success callback.
		recordAdapter = new ExchangeRecordAdapter(this, new ArrayList<>());
		listView.setAdapter(recordAdapter);

	}
	
	private void initTitle() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.base_title_text);
		mTitle.setText("兑换记录");
	}
	
	private void getRecord() {
		TicketManager.getInstance(this).getExchangeRecord(String.valueOf(pageIndex), String.valueOf(pageSize), new MCallBack() {
			
			@Override
			public void success(Object res) {
				pullToRefreshListView.onRefreshComplete();
				JSONArray array = ((JSONObject)res).optJSONArray("orderlist");
				// Clearing happens before the loop, so a page-1 reply with no "orderlist" still
				// empties the list.
				if (pageIndex == 1) recordAdapter.clear();
				// The null check in the loop condition makes a reply without "orderlist" add no
				// rows.
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					ExchangeRecordModel recordModel = new ExchangeRecordModel();
					recordModel.goodsId = jsonObject.optString("goodsid", "");
					recordModel.orderId = jsonObject.optString("orderid", "");
					recordModel.endTime = jsonObject.optString("endtime", "");
					recordModel.isExpire = jsonObject.optString("isExpire", "");
					// Order id, goods id, end time and expiry come from the entry itself; name,
					// price and image come from bizScoreGoodsModel; the ticket comes from
					// bizScoreGoodsdetailModel. Each string defaults to "".
					JSONObject bizScoreGoodsModel = jsonObject.optJSONObject("bizScoreGoodsModel");
					recordModel.gsname = bizScoreGoodsModel.optString("gsname", "");
					recordModel.exchScore = bizScoreGoodsModel.optString("exchscore", "");
					recordModel.imgUrl = bizScoreGoodsModel.optString("imageurl3", "");
					recordModel.ticket = jsonObject.optJSONObject("bizScoreGoodsdetailModel").optString("ticket", "");
					// Rows are added to the adapter in response order; page 1 replaced the old
					// rows above, and a later page goes after them.
					recordAdapter.add(recordModel);
				}
			}
			
			@Override
			public void faild(String errorMessage) {
				pullToRefreshListView.onRefreshComplete();
				// A later page that fails steps back, so reaching the end again asks for it again.
				if (pageIndex > 1) pageIndex--;
				// The null_hint view is made visible on any failed request, whatever the page.
				findViewById(R.id.null_hint).setVisibility(View.VISIBLE);
			}
		});
	}


	@Override
	public void onLastItemVisible() {
		pageIndex ++;
		getRecord();
		
	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		getRecord();
		
	}

}
