/*
 * Searches for games by the text in the search box through GameManager.getGameSearch. The search
 * button and pull-down ask for page 1, and reaching the last item raises index and sets loadmore.
 * showdata turns the "searchGameList" array into GroupBaseModel objects and uses their count to
 * choose the list's refresh mode. loadmore also stops the progress dialog from showing while a
 * further page loads.
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.GameManager;
import com.ixrelin.aopayun.model.GroupBaseModel;
import com.ixrelin.aopayun.utils.MUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
    private int index = 1;
    private ListView listView;
    private EditText searchText;
    private String searchContent;
    /**
     * Set by onLastItemVisible and cleared in showdata; while it is true, initData shows no
     * progress dialog.
     */
    private boolean loadmore = false;
    private PullToRefreshListView mPullRefreshListView;
    private GameManager mGameManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_list_search);
        index = 1;
        mGameManager = GameManager.getInstence(this);
        initView();
    }

    private void initView() {
        // The screen's own back button and search box replace the base title bar.
        findViewById(R.id.base_title_layout).setVisibility(View.GONE);

        searchText = (EditText) findViewById(R.id.search);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Both pull directions start enabled; showdata narrows this to pull-down once a short page
        // arrives.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        listView = mPullRefreshListView.getRefreshableView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // A new search starts from the first page.
                index = 1;
                initData();
                return;
            case R.id.back:
                finish();
                return;

        }
    }

    @Override
    public void onLastItemVisible() {
        // The page is raised before the request, and showdata keeps it because loadmore is set.
        index++;
        loadmore = true;
        initData();

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "最后更新时间:" + MUtil.getSysTime(this));
        index = 1;
        initData();
    }

    private void initData() {

        // The progress dialog appears only for the first search and for refreshes.
        if (!loadmore)
            showAuthProgressDialog("正在加载");
        // The query is read again for every request, including further pages, so text edited
        // before scrolling is used for the next page.
        searchContent = searchText.getText().toString();
        mGameManager.getGameSearch(index, searchContent,
                new MCallBack() {
                    @Override
                    public void success(Object res) {
                        // MCallBack gives a plain Object, which this screen treats as org.json's
                        // JSONObject.
                        showdata((JSONObject) res);
                        mPullRefreshListView.onRefreshComplete();
                        hideAuthProgressDialog();

                    }

                    @Override
                    public void faild(String errorMessage) {
                        mPullRefreshListView.onRefreshComplete();
                        hideAuthProgressDialog();
                        showToastMessage(errorMessage);
                    }

                });
    }

    protected void showdata(JSONObject res) {

        JSONArray list = res.optJSONArray("searchGameList");
        ArrayList<GroupBaseModel> grouplist = new ArrayList<GroupBaseModel>();
        // A reply without the array counts as no results.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject obj = list.optJSONObject(i);
            GroupBaseModel groupbase = new GroupBaseModel();
            // Each field falls back to "" or 0 when its key is absent.
            groupbase.setGameid(obj.optString("gameid", ""));
            groupbase.setGamename(obj.optString("gamename", ""));
            groupbase.setGameAuthor(obj.optString("username", ""));
            groupbase.setTotalnumdis(obj.optInt("totalnumdis", 0));
            groupbase.setTotalnumpeo(obj.optInt("totalnumpeo", 0));
            // "frombghours" is stored as the game's start time.
            groupbase.setGameStartTime(obj.optString("frombghours", ""));
            groupbase.setImageurl(obj.optString("imageurl", ""));

            grouplist.add(groupbase);
        }

        // A search or refresh result puts the page count back to 1.
        if (!loadmore)
            index = 1;
        loadmore = false;
        // Example: 4 results allows only pull-down, while 10 or more allows both directions.
        if (grouplist.size() < 10)
            mPullRefreshListView
                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        else
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

    }

}
