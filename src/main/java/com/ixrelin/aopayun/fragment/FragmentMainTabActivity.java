/*
 * Shows a paged list of flight activities from the server service getSearchActivityListService,
 * optionally filtered by a city picked in a full-screen region popup. onCreateView first draws the
 * cached first page, then initData requests page index, and showActivityList either replaces or
 * appends the rows it returns. The fields index, loadmore and citysId are shared by the pull
 * callbacks, the picker listeners and the response handling. A caller sets index, and loadmore for
 * a pull-up, before calling initData; the response handling then resets or rolls them back. Only a
 * page-1 response is stored, under the cache key my_huodong.
 */
package com.ixrelin.aopayun.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.adapter.ActivityListAdapter;
import com.ixrelin.aopayun.adapter.CityAdapter;
import com.ixrelin.aopayun.adapter.ConturyAdapter;
import com.ixrelin.aopayun.adapter.RegionAdapter;
import com.ixrelin.aopayun.libs.BaseFragment;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.manager.AopaManager;
import com.ixrelin.aopayun.manager.AppActivityManager;
import com.ixrelin.aopayun.model.ActivityModel;
import com.ixrelin.aopayun.model.CountryModel3;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.utils.MUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMainTabActivity extends BaseFragment implements
		OnClickListener, OnRefreshListener2<ListView> {

	private View view;

	private TextView mTitle;
	private ImageButton mLeftBtnIcon;
	private ImageButton mRightBtnImage;
	private ListView listView;

	private PullToRefreshListView mPullRefreshListView;

	private ActivityListAdapter mActivityListAdapter;
	private int pageIndex = 1;
	private final int pageSize = 20;

	private AppActivityManager activityManager;
	/**
	 * Page number sent as "page". It starts at 1, is raised by a pull-up, and is reset to 1 by a
	 * pull-down, a filter change or any replacing response.
	 */
	private int index = 1;
	/**
	 * Built by initPopRegional on first use and reused afterwards, so picker selections persist
	 * between openings.
	 */
	private PopupWindow popRegional;
	private ListView mConturyList;
	private ListView mRegionList;
	private ListView mCityList;
	private ConturyAdapter mConturyAdapter;
	private RegionAdapter mRegionAdapter;
	private CityAdapter mCityAdapter;
	private FrameLayout mNullContent;

	/**
	 * True only while a pull-up request is pending. It makes showActivityList append rather than
	 * replace, and it is cleared on success, on failure and when there is no network.
	 */
	private boolean loadmore = false;
	/**
	 * Current city filter sent as cityIds; the empty string means no filter, and the key is then
	 * left out of the request.
	 */
	private String citysId = "";

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_activity, container, false);
		activityManager = AppActivityManager.getInstance(getActivity());
		mAopaManager = AopaManager.getInstence(getActivity());

		initView();
		initTitle();

		// The dialog is hidden by the request's success or failure callback, or at once when there
		// is no network.
		showProgressDialog("数据加载中……");

		// Cached page-1 JSON is drawn first so rows appear before the network answers; loadmore is
		// still false, so it replaces the list.
		String myactivityCache = getJsonCache("my_huodong");
		if (!TextUtils.isEmpty(myactivityCache)) {
			showActivityList(stringToJson(myactivityCache));
		}

		// The first load is unfiltered from page 1; later pulls read the citysId field through
		// initListData.
		initData("");
		return view;
	}

	private void initView() {

		mNullContent = (FrameLayout) view.findViewById(R.id.nullContent);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// Pull-up stays off until a response returns a full page of 20 or more rows.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(this);
		listView = mPullRefreshListView.getRefreshableView();
		// The adapter receives the screen width in pixels from getWidth.
		mActivityListAdapter = new ActivityListAdapter(getActivity(),
				getWidth());
		listView.setAdapter(mActivityListAdapter);
		mActivityListAdapter.setOnItemClickListener(mActivityListAdapter
				.getListener());

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initTitle() {
		mLeftBtnIcon = (ImageButton) view
				.findViewById(R.id.base_title_icon_left);
		mLeftBtnIcon.setVisibility(View.GONE);
		mLeftBtnIcon.setOnClickListener(this);
		view.findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle = (TextView) view.findViewById(R.id.base_title_text);
		mTitle.setText("飞行活动");

		// The right icon, hidden just above, is shown again as the region-picker button. The left
		// icon stays hidden until a filter is applied, and then it acts as the reset.
		mRightBtnImage = (ImageButton) view
				.findViewById(R.id.base_title_icon_right);
		mRightBtnImage.setVisibility(View.VISIBLE);
		mRightBtnImage.setImageResource(R.drawable.listlist);
		mRightBtnImage.setOnClickListener(this);
	}

	private void initListData() {
		initData(citysId);

	}

	/**
	 * The parameter shadows the citysId field. Every caller passes either the field or "" while
	 * the field is "", so the two agree.
	 */
	private void initData(String citysId) {
		mNullContent.setVisibility(View.GONE);
		boolean netWorkAvailable = EnvironmentUtils.Network
				.isNetWorkAvailable();
		if (!netWorkAvailable) {
			hideProgressDialog();
			// A failed pull-up steps its page back, so the next refresh replaces the list.
			if (loadmore) { loadmore = false; index--; }
			Toast.makeText(getActivity().getApplicationContext(),
					"当前网络连接不可用！", Toast.LENGTH_SHORT).show();
			mPullRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		} else {
			// Example: a pull-up to page 2 with no filter sends page=2, rows=20, sortBy=1 and no
			// cityIds key, serialized by fastjson into one JSON string. rows is fixed at 20,
			// matching the 20-row threshold in showActivityList.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page", index + "");
			map.put("rows", "20");
			map.put("sortBy", "1");
			if (!"".equals(citysId)) {
				map.put("cityIds", citysId);
			}
			String jsonData = JSON.toJSONString(map);

			mAopaManager.AopaHttp(jsonData, "getSearchActivityListService",
					userCode, passWord, new MCallBack() {

						@Override
						public void success(Object res) {
							hideProgressDialog();
							JSONObject data = (JSONObject) res;
							// This must run before the cache check. A replacing response has
							// already reset index to 1, while an appended page leaves index above
							// 1, so that page is not cached.
							showActivityList(data);

							// only the first page is cached
							if (index == 1) {
								hideProgressDialog();
								storeJsonCache("my_huodong", res.toString());
							}
							mPullRefreshListView.onRefreshComplete();
						}

						@Override
						public void faild(String errorMessage) {
							showToastMessage("网络连接异常");
							hideProgressDialog();
							if (loadmore) { loadmore = false; index--; }
							mPullRefreshListView.onRefreshComplete();
						}
					});
		}

	}

	/**
	 * A response with "list" either appends (load more) or replaces the rows and resets index to
	 * 1. loadmore is cleared after every response.
	 */
	protected void showActivityList(JSONObject res) {

		ArrayList<ActivityModel> activtyList = new ArrayList<ActivityModel>();

		if (res.has("list")) {
			JSONArray list = res.optJSONArray("list");
			for (int i = 0; i < list.length(); i++) {

				JSONObject obj = list.optJSONObject(i);

				ActivityModel model = new ActivityModel().decode(obj);
				activtyList.add(model);
			}
			if (loadmore) {
				mActivityListAdapter.addData(activtyList);
			} else {
				index = 1;
				mActivityListAdapter.setData(activtyList);
			}
			loadmore = false;
			// A page of 20 or more rows enables pull-up with Mode.BOTH; after that, the only other
			// setMode call is the one in initView.
			if (activtyList.size() >= 20) {
				mPullRefreshListView.setMode(Mode.BOTH);
			}
			if (activtyList.size() == 0) {
				showToastMessage("没有更多数据");
			}
		} else {
			// No rows: a first page (refresh or city filter) empties the list and shows the empty
			// view; a pull-up keeps the rows, shows the toast and steps its page back.
			if (activtyList.size() == 0 && !loadmore) {
				mActivityListAdapter.setData(new ArrayList<ActivityModel>());
				mNullContent.setVisibility(View.VISIBLE);
			} else if (activtyList.size() == 0
					&& mActivityListAdapter.getCount() > 0) {
				showToastMessage("没有更多数据");
			}
			if (loadmore) { loadmore = false; index--; }
		}
	}

	private int complete;

	/**
	 * Each call adds 1 to complete, or 2 when pageIndex is not 1, and the pull header is released
	 * once the count equals exactly 2. With pageIndex at its initial 1, two calls are needed:
	 * 0→1→2, then the count resets to 0.
	 */
	private void refreshComplete() {
		complete++;
		if (pageIndex != 1) {
			complete++;
		}
		if (complete == 2) {
			mPullRefreshListView.onRefreshComplete();
			complete = 0;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens the region picker over the whole window, anchored to the title; the popup is built
		// only on the first click.
		case R.id.base_title_icon_right:

			initPopRegional();
			popRegional.showAtLocation(mTitle, Gravity.FILL, 0, 0);
			break;
		// The left icon is visible only while a filter is active. It clears the filter, resets to
		// page 1, reloads unfiltered and hides itself again.
		case R.id.base_title_icon_left:
			showProgressDialog("数据加载中……");
			mLeftBtnIcon.setVisibility(View.GONE);
			citysId = "";
			index = 1;
			initData("");
			break;

		default:
			break;
		}

	}

	/**
	 * 构造地域选择弹窗 popRegional
	 */
	private void initPopRegional() {
		if (popRegional == null) {
			popRegional = new PopupWindow(getActivity());
			popRegional.setWidth(LayoutParams.MATCH_PARENT);
			popRegional.setHeight(LayoutParams.MATCH_PARENT);
			popRegional.setBackgroundDrawable(new BitmapDrawable());
			// 设置点击弹窗外隐藏自身

			popRegional.setFocusable(true);
			popRegional.setOutsideTouchable(true);
			popRegional.setAnimationStyle(R.style.ppw_bottom);

			// The popup layout reuses the title-bar ids: its left icon closes the popup, and its
			// right icon is hidden.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.ppw_regional, null);
			// 初始化控件及数据源
			view.findViewById(R.id.base_title_icon_left).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.base_title_icon_left).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							popRegional.dismiss();
						}
					});
			view.findViewById(R.id.base_title_icon_right).setVisibility(
					View.GONE);
			((TextView) view.findViewById(R.id.base_title_text)).setText("地域");

			mConturyList = (ListView) view.findViewById(R.id.contury);
			mRegionList = (ListView) view.findViewById(R.id.region);
			mCityList = (ListView) view.findViewById(R.id.city);

			mConturyAdapter = new ConturyAdapter(getActivity());
			mRegionAdapter = new RegionAdapter(getActivity());
			mCityAdapter = new CityAdapter(getActivity());
			// Before any row is tapped, the three columns show the single country, its regions,
			// and the cities of 华东地区.
			mConturyAdapter.setData(initContury());
			mRegionAdapter.setData(initRegionAdapter("中国"));
			mCityAdapter.setData(initCityAdapter("华东地区"));

			mConturyList.setAdapter(mConturyAdapter);
			mRegionList.setAdapter(mRegionAdapter);
			mCityList.setAdapter(mCityAdapter);

			// 设置点击事件
			mConturyList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// Lookups go by the tapped row's text. A country other than 中国 would make
					// initRegionAdapter return null, but the country column holds only 中国.
					TextView txt = (TextView) itemView.findViewById(R.id.txtid);
					mRegionAdapter.setData(initRegionAdapter(txt.getText() + ""));
					mConturyAdapter.selectItem(position);
					txt.setBackgroundResource(R.color.graw_2);

				}
			});

			mRegionList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					mRegionAdapter.selectItem(position);
					TextView txt = (TextView) itemView.findViewById(R.id.txtid);

					mCityAdapter.setData(initCityAdapter(txt.getText() + ""));
					// 全部地区 has no entry in initCityAdapter, so the city column is given null. Only
					// this region row closes the picker; it reloads unfiltered from page 1 and
					// shows the left icon as the reset.
					if ("全部地区".equals(txt.getText().toString())) {
						citysId = "";
						index = 1;
						initData("");
						listView.setSelection(2);
						mLeftBtnIcon.setVisibility(View.VISIBLE);
						popRegional.dismiss();

					}
				}
			});

			mCityList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					showProgressDialog("数据加载中……");
					mCityAdapter.selectItem(position);
					// The chosen id is kept in the field, and the list is reloaded from page 1
					// filtered by that city; pulls keep the filter.
					citysId = mCityAdapter.getId(position);
					index = 1;
					initData(citysId);

					mLeftBtnIcon.setVisibility(View.VISIBLE);
					listView.setSelection(2);
					popRegional.dismiss();

				}
			});

			popRegional.setContentView(view);
		}

	}

	/**
	 * 填充国家数据
	 *
	 * @return ArrayList<String>
	 */
	public ArrayList<String> initContury() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("中国");
		return list;
	}

	/**
	 * 填充地区数据
	 *
	 * @param name
	 * @return ArrayList<String>
	 */
	public ArrayList<String> initRegionAdapter(String name) {
		// The map is rebuilt on every call and holds only 中国, so any other name returns null.
		HashMap<String, ArrayList<String>> map = new HashMap<>();
		ArrayList<String> list = new ArrayList<String>();
		list.add("全部地区");
		list.add("华东地区");
		list.add("华南地区");
		list.add("华北地区");
		list.add("华中地区");
		list.add("西南地区");
		list.add("西北地区");
		list.add("东北地区");
		map.put("中国", list);
		return map.get(name);
	}

	/**
	 * 根据不同地区 填充城市数据
	 *
	 * @param name
	 * @return ArrayList<CountryModel3>
	 */
	public ArrayList<CountryModel3> initCityAdapter(String name) {
		// Seven regions map to city lists from CountryModel3. Any other name, including 全部地区,
		// returns null.
		HashMap<String, ArrayList<CountryModel3>> map = new HashMap<>();
		CountryModel3 mCountryModel3 = new CountryModel3();
		map.put("华东地区", mCountryModel3.getHuaDong());
		map.put("华南地区", mCountryModel3.getHuaNan());
		map.put("东北地区", mCountryModel3.getDongBei());
		map.put("华北地区", mCountryModel3.getHuaBei());
		map.put("华中地区", mCountryModel3.getHuaZhong());
		map.put("西南地区", mCountryModel3.getXiNan());
		map.put("西北地区", mCountryModel3.getXiBei());
		return map.get(name);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新时间:" + MUtil.getSysTime(getActivity()));

		// Page 1 with loadmore false means the response replaces the list and is cached. Pull
		// refreshes go through initListData, which keeps the chosen city filter.
		index = 1;

		MLog.v("----444");
		initListData();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		// The next response is appended because loadmore is true. A failed or empty pull-up steps
		// index back and clears loadmore.
		index++;
		loadmore = true;

		MLog.v("----333");
		initListData();

	}

	/**
	 * Returns the default display's width in pixels. getActivity is dereferenced, so the fragment
	 * must be attached; it is, when initView calls this from onCreateView.
	 */
	public int getWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		return metric.widthPixels;
	}

}
