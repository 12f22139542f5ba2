/*
 * Lists the logged-in user's replies ten at a time through mUserManager.getMyReplyList. onCreate
 * shows a progress dialog and goes through onRefresh, which resets pageIndex to 1; reaching the
 * last item raises pageIndex and fetches the next page. Each response is parsed with fastjson from
 * its "replayList" array into ReplyMsgModel rows. Both callbacks stop the refresh spinner and hide
 * the dialog.
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrelin.aopayun.adapter.ReplyListAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.model.ReplyMsgModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ReplyListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {

    private int pageIndex = 1;
    /**
     * Sent as a string together with pageIndex.
     */
    private int pageSize = 10;
    private ReplyListAdapter replyListAdapter;
    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_list_msg);

        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
        setTitleText("回复");

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        listView = mPullRefreshListView.getRefreshableView();
        // The adapter starts empty and is filled only by getReplyList.
        replyListAdapter = new ReplyListAdapter(this, 0, new ArrayList<ReplyMsgModel>());
        listView.setAdapter(replyListAdapter);
    }

    private void initData() {
        showAuthProgressDialog();
        // The first load goes through onRefresh, so it always starts at page 1.
        onRefresh(mPullRefreshListView);
    }

    private void getReplyList() {
        mUserManager.getMyReplyList(mUserManager.getUser().getUserId(),
                String.valueOf(pageIndex),
                String.valueOf(pageSize), new MCallBack() {
                    @Override
                    public void success(Object res) {
                        mPullRefreshListView.onRefreshComplete();
                        hideAuthProgressDialog();

                        // The callback's result is turned back into text and parsed again with
                        // fastjson.
                        JSONObject resultObject = JSON.parseObject(res.toString());
                        List<ReplyMsgModel> dataList = JSON.parseArray(resultObject.getString("replayList"),
                                ReplyMsgModel.class);
                        // A missing or empty list leaves the adapter unchanged, even on page 1, so
                        // the rows already shown stay.
                        if (dataList != null && !dataList.isEmpty()) {
                            // Page 1 replaces the old rows; later pages are added after them.
                            if (pageIndex <= 1) {
                                replyListAdapter.clear();
                            }
                            replyListAdapter.addAll(dataList);
                        }
                    }

                    @Override
                    public void faild(String errorMessage) {
                        showToastMessage("获取列表失败：" + errorMessage);
                        mPullRefreshListView.onRefreshComplete();
                        hideAuthProgressDialog();
                    }
                });
    }

    @Override
    public void onLastItemVisible() {
        // pageIndex is raised before the request and stays raised whatever the reply.
        pageIndex++;
        getReplyList();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        pageIndex = 1;
        getReplyList();
    }
}
