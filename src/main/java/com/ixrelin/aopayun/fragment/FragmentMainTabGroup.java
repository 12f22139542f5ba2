/*
 * Loads the group list from GroupManager.getGroupList one page at a time into a pull-to-refresh
 * list. initData draws the my_group cache when not loading more, then requests page index. The
 * callback caches responses that are not appends and hands them to showData, which replaces or
 * appends the rows and turns pull-up on or off. The pull callbacks set index and loadmore before
 * calling initData; showData resets them, and the failure callback rolls back a pull-up.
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
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.adapter.GroupListAdapter;
import com.ixrelin.aopayun.libs.BaseFragment;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.GroupManager;
import com.ixrelin.aopayun.manager.ShareManager;
import com.ixrelin.aopayun.model.GroupModel;
import com.ixrelin.aopayun.utils.MUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Group list tab. It shows cached data first, then reloads from GroupManager on start and on every
 * pull-down; a pull-up adds the next page.
 */
public class FragmentMainTabGroup extends BaseFragment implements
		OnRefreshListener2<ListView>, OnLastItemVisibleListener, OnClickListener {
	private View view;
	private GroupManager mGroupManager;
	private TextView mTitle;
	/**
	 * Declared as ImageView but assigned from the ImageButton lookup. It is set hidden, yet its
	 * click listener opens group sharing.
	 */
	private ImageView mRightBtnIcon;

	private PullToRefreshListView mPullRefreshListView;
	private GroupListAdapter mGroupListAdapter;
	private ListView listView;

	/**
	 * Page number passed to getGroupList; every replacing response in showData resets it to 1.
	 */
	private int index = 1;

	/**
	 * Set only by a pull-up. It skips the cache redraw and the cache store, and makes showData
	 * append.
	 */
	private boolean loadmore = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_group, container, false);
		mGroupManager = GroupManager.getInstence(getActivity());
		initTitle();
		initView();
		initData();
		return view;
	}

	private void initTitle() {
		view.findViewById(R.id.base_title_icon_left).setVisibility(View.GONE);
		view.findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle = (TextView) view.findViewById(R.id.base_title_text);
		mTitle.setText("航空主题部落");

		mRightBtnIcon = (ImageButton) view
				.findViewById(R.id.base_title_icon_right);
		mRightBtnIcon.setVisibility(View.GONE);
		mRightBtnIcon.setImageResource(R.drawable.comm_icon_more);
		mRightBtnIcon.setOnClickListener(this);
	}

	private void initView() {

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		listView = mPullRefreshListView.getRefreshableView();
		mGroupListAdapter = new GroupListAdapter(getActivity());
		listView.setAdapter(mGroupListAdapter);
		mGroupListAdapter.setOnItemClickListener(mGroupListAdapter
				.getListener());
	}

	@Override
	public void onLastItemVisible() {
	}

	/**
	 * A pull-down reloads page 1 in place of the list.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新时间:" + MUtil.getSysTime(getActivity()));
		index = 1;
		initData();
	}

	/**
	 * A pull-up from the list end asks for the next page, which showData appends.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		index++;
		loadmore = true;
		initData();
	}

	/**
	 * Before a page-1 request the cache is redrawn, so stale rows show until the response
	 * replaces them; only page 1 is cached.
	 */
	public void initData() {
		
		String mygroupCache = getJsonCache("my_group");
		if (!loadmore && !TextUtils.isEmpty(mygroupCache)) {
			showData(stringToJson(mygroupCache));
		}

		// Example: after one pull-up, index is 2 and loadmore is true, so no cache is drawn or
		// stored and the returned rows are appended to page 1.
		mGroupManager.getGroupList(index, new MCallBack() {
			@Override
			public void success(Object res) {
				JSONObject data = (JSONObject) res;
				if (!loadmore) {
					storeJsonCache("my_group", data.toString());
				}
				showData(data);
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void faild(String errorMessage) {
				// On failure the current rows stay as they are; a failed pull-up takes back its
				// page number. The pull header is released.
				if (loadmore) {
					loadmore = false;
					index--;
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});

	}

	private void showData(JSONObject res) {
		if (res.has("list")) {
			JSONArray list = res.optJSONArray("list");
			ArrayList<GroupModel> groupList = new ArrayList<GroupModel>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.optJSONObject(i);
				GroupModel model = new GroupModel().decode(obj);
				groupList.add(model);
			}
			if (loadmore) {
				mGroupListAdapter.addData(groupList);
			} else {
				index = 1;
				mGroupListAdapter.setData(groupList);
			}
			loadmore = false;
			// Fewer than 20 rows are treated as the last page and turn pull-up off; 20 or more
			// turn it on. For example, 20 rows give Mode.BOTH and 7 rows give PULL_FROM_START.
			if (groupList.size() < 20) {
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			} else {
				mPullRefreshListView.setMode(Mode.BOTH);
			}
			if (groupList.size() == 0) {
				showToastMessage("没有更多数据");
			}
		} else {
			// Without a "list" key the adapter keeps its rows and only a toast is shown.
			showToastMessage("没有找到符合此项的数据");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.base_title_icon_right:

			// Reached only through the right title icon, which initTitle hides.
			ShareManager.getInstance(getActivity()).showGroupShare();
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
