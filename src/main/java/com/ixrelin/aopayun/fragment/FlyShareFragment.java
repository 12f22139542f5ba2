/*
 * Shows the recommended news list in a pull-to-refresh staggered grid backed by
 * GridViewFlyShareAdapter. onCreateView draws any page cached under fly_share at once. getData
 * then posts a getNewsListService request for page index with 20 rows through AopaManager. A
 * successful response goes to showNewsList, which appends or replaces the adapter data according
 * to loadmore and turns pull-up on only after a full page; the first page is also written back to
 * the cache. Offline or failed requests end the refresh and undo a pull-up's page advance, so
 * index and loadmore are the state that the pull handlers and the callbacks share.
 */
package com.ixrelin.aopayun.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.adapter.GridViewFlyShareAdapter;
import com.ixrelin.aopayun.libs.BaseFragment;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.manager.AopaManager;
import com.ixrelin.aopayun.manager.JsonCacheManager;
import com.ixrelin.aopayun.model.FlyShareModel;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.widget.gridview.PullToRefreshStaggeredGridView;
import com.ixrelin.aopayun.widget.gridview.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 推荐
 */
public class FlyShareFragment extends BaseFragment implements OnClickListener, OnRefreshListener2<StaggeredGridView> {
    private AopaManager mAopaManager;
    private static final String TAG = FlyShareFragment.class.getSimpleName();
    protected LinearLayout mBottomBackground;
    protected LinearLayout loadingBar;
    protected int deleteDynamicIdPosition;
    protected LinearLayout periodsFilterLayout;
    protected LinearLayout categorysFilterLayout;
    protected ImageView[] pointImageViews;
    protected int pageIndex = 1;
    protected LinearLayout pointContainer;
    private View view;
    private PullToRefreshStaggeredGridView mPullToRefreshStaggerdGridView;
    private GridViewFlyShareAdapter adapter;
    private StaggeredGridView gv;
    private StaggeredGridView mGridView;
    private ImageButton mRightBtnImage;
    private TextView mTitle;
    private int index = 1;
    private boolean loadmore = false;
    private View nullView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // view is set first because initTitle and findViews both look up their widgets through
        // this field.
        view = inflater.inflate(R.layout.fragment_fly_share, container, false);
        mAopaManager = AopaManager.getInstence(getActivity());
        nullView = inflater.inflate(R.layout.null_xml, null);
        initTitle();
        findViews(view);


        cacheManager = JsonCacheManager.getInstance();

        // The dialog is hidden by a first-page success, by a failure, or by the offline branch of
        // getData.
        showProgressDialog("正在加载");
        String myflyShare = getJsonCache("fly_share");
        // A cached page is drawn before the request returns; loadmore is still false here, so it
        // replaces the adapter data.
        if (!TextUtils.isEmpty(myflyShare)) {
            showNewsList(stringToJson(myflyShare));
        }
        getData();

        return view;
    }

    private void initTitle() {
        view.findViewById(R.id.base_title_icon_left).setVisibility(View.GONE);
        mRightBtnImage = (ImageButton) view.findViewById(R.id.base_title_icon_right);
        // The right button is hidden, and onClick matches no view id, so registering the listener
        // has no visible effect.
        mRightBtnImage.setVisibility(View.GONE);
        mRightBtnImage.setImageResource(R.drawable.btn_settings);
        mRightBtnImage.setOnClickListener(this);
        mTitle = (TextView) this.view.findViewById(R.id.base_title_text);
        mTitle.setText("推荐");
    }

    private void findViews(View parentView) {
        mPullToRefreshStaggerdGridView = (PullToRefreshStaggeredGridView) parentView.findViewById(R.id.pullToRefreshStaggerdGridView);
        // Pull-up stays off until showNewsList receives a full page of 20.
        mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshStaggerdGridView.setOnRefreshListener(this);
        gv = mPullToRefreshStaggerdGridView.getRefreshableView();
        adapter = new GridViewFlyShareAdapter(getActivity(), getActivity());
        gv.setAdapter(adapter);
        adapter.setOnItemClickListener(adapter.getListener());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static Boolean CollFlag = false;

    @Override
    public void onPause() {
        super.onPause();
    }

    public void getData() {

        if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
            // Undoes the advance made by onPullUpToRefresh so that the next pull-up asks for the
            // same page: index 3 goes back to 2.
            if (loadmore) { loadmore = false; index--; }
            mPullToRefreshStaggerdGridView.onRefreshComplete();
            hideProgressDialog();
            Toast.makeText(getActivity().getApplicationContext(), "当前网络连接不可用！", Toast.LENGTH_SHORT).show();
            return;
        } else {

            // All values are strings; page carries index, and rows 20 is the page size that
            // showNewsList checks against.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("merchantId", "0");
            map.put("newsClass", "0");
            map.put("recommended", "0");
            map.put("orderBy", "1");
            map.put("sortBy", "1");
            map.put("page", index + "");
            map.put("rows", "20");
            map.put("newsType", "1");
            String jsonData = JSON.toJSONString(map);
            mAopaManager.AopaHttp(jsonData, "getNewsListService", userCode, passWord, new MCallBack() {
                @Override
                public void success(Object res) {
                    // The callback result is cast to org.json's JSONObject; any other type throws
                    // ClassCastException here.
                    JSONObject data = (JSONObject) res;

                    showNewsList(data);
                    // Only page 1 hides the dialog and refreshes the cache, so the cache keeps the
                    // first page rather than a later one.
                    if (index == 1) {
                        hideProgressDialog();
                        // The raw response string is what onCreateView reads back under the same
                        // key.
                        storeJsonCache("fly_share", res.toString());
                    }


                    // Called after rendering, so the pull header closes once the new items are in
                    // the adapter.
                    mPullToRefreshStaggerdGridView.onRefreshComplete();
                }

                @Override
                public void faild(String errorMessage) {
                    // Same rollback as the offline branch, which keeps index on the last page that
                    // loaded.
                    if (loadmore) { loadmore = false; index--; }
                    hideProgressDialog();
                    mPullToRefreshStaggerdGridView.onRefreshComplete();
                    showToastMessage("网络连接异常");


                }
            });

        }
    }

    protected void showNewsList(JSONObject res) {
        // Without a list key only a toast is shown; the adapter data, index and pull mode stay
        // unchanged.
        if (res.has("list")) {
            JSONArray list = res.optJSONArray("list");
            ArrayList<FlyShareModel> newsList = new ArrayList<FlyShareModel>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.optJSONObject(i);
                FlyShareModel model = new FlyShareModel().decode(obj);
                newsList.add(model);
            }
            if (loadmore) {
                adapter.addData(newsList);
            } else {
                // A replacing load puts index back to 1, which also covers the cached page shown
                // at start.
                index = 1;
                adapter.updateData(newsList);
            }
            loadmore = false;
            // A page of 20 enables BOTH so another pull-up can fetch the next page; 12 items leave
            // pull-down only.
            if (newsList.size() < 20) {
                mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

            } else {
                mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            if (newsList.size() == 0) {
                showToastMessage("没有更多数据");
            }

        } else {
            showToastMessage("没有找到符合此项的数据");
        }

    }


    public void setRefresh(boolean isRefresh) {
        // Resets pageIndex to 1 and scrolls mGridView to its first item when it is not null.
        this.pageIndex = 1;
        if (mGridView != null) {
            mGridView.setSelection(0);
        }
        MLog.d(TAG, "即将进行刷新操作");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.w(TAG, "onDestroy");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        // Pull-down restarts at page 1, whose response refreshes the cache.
        index = 1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        // Advance first so getData requests the next page; both failure paths undo this.
        index++;
        loadmore = true;
        getData();
    }
}
