/*
 * Shows a paged list of system messages fetched through the getMyMessageService call, with
 * pull-down to reload page one and pull-up to append the next page. onCreateView binds the list,
 * gets the manager singletons and starts the first load behind a progress dialog. initData checks
 * the network, sends uid, messageType, sortBy, page and rows, and hands the reply to
 * showMessageList. The index and loadmore fields carry the paging state between the pull handlers,
 * initData and the reply: a pull-up advances index and sets loadmore, and a failed or offline load
 * undoes that step.
 */
package com.ixrelin.aopayun.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.adapter.SystemMessageListAdapter;
import com.ixrelin.aopayun.libs.BaseFragment;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.manager.AopaManager;
import com.ixrelin.aopayun.manager.JsonCacheManager;
import com.ixrelin.aopayun.manager.UserManager;
import com.ixrelin.aopayun.model.SystemMessageModel;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.utils.MUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class FragmentSystemMessage extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

    private View view;
    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private SystemMessageListAdapter mSystemMessageListAdapter;
    private FrameLayout mNullContent;
    /**
     * 1-based page number sent as page; loadmore marks that the request in flight should append to
     * the list rather than replace it.
     */
    private int index = 1;
    private boolean loadmore;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater mInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = mInflater.inflate(R.layout.fragment_system_message, container, false);
        findViews(view);
        // The managers are assigned before initData, which reads mUserManager and mAopaManager
        // when building and sending the request.
        cacheManager = JsonCacheManager.getInstance();
        mUserManager = UserManager.getInstence(getActivity());
        mAopaManager = AopaManager.getInstence(getActivity());
        // Every branch of initData hides this dialog: the offline path at once, and the network
        // path in success or faild.
        showProgressDialog("数据加载中……");
        initData();
        return view;
    }

    private void findViews(View view) {
        mNullContent = (FrameLayout) view.findViewById(R.id.nullContent);
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_list);
        // Starts with pull-down only; showMessageList turns on pull-up once a full page of 20 rows
        // has arrived.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnRefreshListener(this);
        listView = mPullRefreshListView.getRefreshableView();
        mSystemMessageListAdapter = new SystemMessageListAdapter(getActivity());
        listView.setAdapter(mSystemMessageListAdapter);
        mSystemMessageListAdapter
                .setOnItemClickListener(mSystemMessageListAdapter
                        .getListener());
    }

    private void initData() {
        mNullContent.setVisibility(View.GONE);
        boolean networkAvailable = EnvironmentUtils.Network
                .isNetWorkAvailable();
        if (!networkAvailable) {// 网络不可用
            hideProgressDialog();
            Toast.makeText(getActivity().getApplicationContext(), "当前网络连接不可用！",
                    Toast.LENGTH_SHORT).show();
            // Undoes the page step from onPullUpToRefresh so the next pull-up asks for the same
            // page; for example, index 3 after a pull from page 2 falls back to 2.
            if (loadmore) { loadmore = false; index--; }
            // 下拉结束回调
            mPullRefreshListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mPullRefreshListView.onRefreshComplete();
                }
            }, 500);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            // getUser() is dereferenced without a null check, so a user must already be stored
            // when this fragment loads.
            map.put("uid", mUserManager.getUser().getUserId());
            map.put("messageType", "1");
            map.put("sortBy", "1");
            map.put("page", index + "");
            // Page size of 20, the same number showMessageList uses to decide whether a next page
            // may exist.
            map.put("rows", 20 + "");
            String jsonData = JSON.toJSONString(map);
            // userCode and passWord are inherited fields; success receives the reply as an
            // org.json JSONObject, and faild gets only an error message.
            mAopaManager.AopaHttp(jsonData, "getMyMessageService", this.userCode,
                    this.passWord, new MCallBack() {
                        @Override
                        public void success(Object res) {
                            JSONObject data = (JSONObject) res;
                            showMessageList(data);
                            // 结束刷新动画
                            hideProgressDialog();
                            mPullRefreshListView.onRefreshComplete();
                        }

                        @Override
                        public void faild(String errorMessage) {
                            if (loadmore) { loadmore = false; index--; }
                            hideProgressDialog();
                            showToastMessage("网络连接异常");
                            // 下拉结束回调
                            mPullRefreshListView.onRefreshComplete();
                        }
                    });
        }
    }
    private void initListData() {
        initData();
    }
    /**
     * With a list key, each element is decoded into a SystemMessageModel, then either appended
     * when loadmore is set or used to replace the adapter data, with index reset to 1. Without the
     * key, an empty adapter shows the nullContent placeholder.
     */
    protected void showMessageList(JSONObject res) {
        if (res.has("list")) {
            JSONArray list = res.optJSONArray("list");
            ArrayList<SystemMessageModel> messageList = new ArrayList<SystemMessageModel>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.optJSONObject(i);
                SystemMessageModel model = new SystemMessageModel().decode(obj);
                messageList.add(model);
            }
            if (loadmore) {
                this.mSystemMessageListAdapter.addData(messageList);
            } else {
                index = 1;
                this.mSystemMessageListAdapter.setData(messageList);
            }
            loadmore = false;
            // Example: 20 rows fill a page, so pull-up is enabled; 7 rows change nothing, and 0
            // rows show the no-more-data toast.
            if (messageList.size() >= 20) {
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            if (messageList.size() == 0) {
                showToastMessage("没有更多数据");
            }
        } else {
            if (mSystemMessageListAdapter.getCount() == 0) {
                mNullContent.setVisibility(View.VISIBLE);
            } else {
                showToastMessage("没有更多数据");
            }
        }
    }
    @Override
    public void onClick(View viewClick) {
        switch (viewClick.getId()) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "最后更新时间:" + MUtil.getSysTime(getActivity()));
        // Reset here as well as in showMessageList, so a pull-down after several pull-ups requests
        // page 1.
        index = 1;
        // 下拉刷新总是重新加载第一页
        loadmore = false;
        MLog.v("----444");
        initListData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: after the first load index is 1; a pull-up requests page 2, and a successful
        // reply leaves index at 2.
        index++;
        loadmore = true;
        MLog.v("----333");
        initListData();
    }

}
