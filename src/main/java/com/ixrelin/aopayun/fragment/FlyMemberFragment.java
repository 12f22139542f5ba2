/*
 * Shows a pull-to-refresh staggered grid of member entries backed by GridViewFlyMemberAdapter.
 * onCreateView inflates the layout, wires up the grid and calls getData. Both pull gestures adjust
 * index and loadmore and then also call getData. When the network is unavailable, getData clears
 * the loading layout, ends the refresh and shows a toast. showUserList turns a JSON response's
 * list into models and appends or replaces the adapter data according to loadmore. It turns
 * pull-up on only after a full page of 20.
 */
package com.ixrelin.aopayun.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.adapter.GridViewFlyMemberAdapter;
import com.ixrelin.aopayun.libs.BaseFragment;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.manager.JsonCacheManager;
import com.ixrelin.aopayun.manager.UserManager;
import com.ixrelin.aopayun.model.FlyMemberModel;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.widget.gridview.PullToRefreshStaggeredGridView;
import com.ixrelin.aopayun.widget.gridview.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 飞友圈
 */
public class FlyMemberFragment extends BaseFragment implements OnClickListener, OnRefreshListener2<StaggeredGridView> {

    private static final String TAG = FlyMemberFragment.class.getSimpleName();
    private UserManager userManager;
    private boolean isRefresh = true;
    protected LinearLayout mBottomBackground;
    protected LinearLayout loadingBar;
    protected int deleteDynamicIdPosition;
    protected LinearLayout periodsFilterLayout;
    protected LinearLayout categorysFilterLayout;
    protected ImageView[] pointImageViews;
    protected int pageIndex = 1;
    protected LinearLayout pointContainer;
    private View view;
    private PullToRefreshListView mPullRefreshListView;
    private PullToRefreshStaggeredGridView mPullToRefreshStaggerdGridView;
    private GridViewFlyMemberAdapter adapter;
    private LinearLayout loadingLayout;
    private StaggeredGridView gv;
    private StaggeredGridView mGridView;
    private int index = 1;
    private boolean loadmore = false;
    private boolean refresh = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // view must be set before findViews, which finds loadingLayout through this field rather
        // than through its parameter.
        view = inflater.inflate(R.layout.fragment_fly_member, container, false);
        userManager = UserManager.getInstence(getActivity());
        findViews(view);

        cacheManager = JsonCacheManager.getInstance();

        // The loading layout stays visible until getData hides it in the offline case.
        loadingLayout.setVisibility(View.VISIBLE);
        getData();

        return view;
    }


    @SuppressLint("ResourceAsColor")
    private void findViews(View parentView) {

        adapter = new GridViewFlyMemberAdapter(getActivity());
        mPullToRefreshStaggerdGridView = (PullToRefreshStaggeredGridView) parentView.findViewById(R.id.pullToRefreshStaggerdGridView);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
        // The grid starts with pull-down only; showUserList switches to BOTH once a response holds
        // at least 20 items.
        mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshStaggerdGridView.setOnRefreshListener(this);

        gv = mPullToRefreshStaggerdGridView.getRefreshableView();
        gv.setAdapter(adapter);
        adapter.setOnItemClickListener(adapter.getListener());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    public void getData() {

        if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
            loadingLayout.setVisibility(View.GONE);
            // Ending the refresh here stops the pull header from spinning when a pull reaches
            // getData while offline.
            mPullToRefreshStaggerdGridView.onRefreshComplete();
            Toast.makeText(getActivity().getApplicationContext(), "当前网络连接不可用！", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.w(TAG, "onDestroy");
    }


    protected void showUserList(JSONObject res) {
        // res must hold a list array: optJSONArray yields null when the key is absent, and
        // list.length() would then throw.
        JSONArray list = res.optJSONArray("list");
        ArrayList<FlyMemberModel> userList = new ArrayList<FlyMemberModel>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject obj = list.optJSONObject(i);
            FlyMemberModel model = new FlyMemberModel().decode(obj);
            userList.add(model);
        }
        // A pull-up response is appended; any other response replaces the data and puts index back
        // to page 1.
        if (loadmore) {
            adapter.addData(userList);
        } else {
            index = 1;
            adapter.updateData(userList);
        }
        // Clearing the flag makes the next response replace the data unless another pull-up sets
        // it again.
        loadmore = false;
        // Fewer than 20 items means there is no further page, so pull-up is turned off: 20 items
        // enable BOTH, while 7 leave pull-down only.
        if (userList.size() < 20) {
            mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        } else {
            mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }


    /**
     * Resets pageIndex to 1 and, when mGridView is not null, scrolls it back to its first item.
     */
    public void setRefresh(boolean isRefresh) {
        this.pageIndex = 1;
        if (mGridView != null) {
            mGridView.setSelection(0);
        }
        MLog.d(TAG, "即将进行刷新操作");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        this.refresh = true;
        // A pull-down resets index to page 1 before getData runs.
        index = 1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        // A pull-up advances index and marks the next response for appending before getData runs.
        index++;
        loadmore = true;
        refresh = true;
        getData();
    }
}
