/*
 * Shows a paged list of companies from a remote service, with pull-down refresh, pull-up paging, a
 * sort toggle and a region picker. onCreateView builds the views, shows the cached first page at
 * once and then requests page one by popularity. Every reload goes through initFans when area is
 * empty or initArea when it holds a city id, and both hand the reply to showCompanyList. The
 * shared fields index, loadmore, area and sort carry the paging and filter state between the click
 * handlers, the refresh callbacks and these loaders.
 */
package com.ixrelin.aopayun.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.CompanySearchActivity;
import com.ixrelin.aopayun.CompanySelectCardActivity;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.adapter.CityAdapter;
import com.ixrelin.aopayun.adapter.CompanyListAdapter;
import com.ixrelin.aopayun.adapter.ConturyAdapter;
import com.ixrelin.aopayun.adapter.RegionAdapter;
import com.ixrelin.aopayun.libs.BaseFragment;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.AopaManager;
import com.ixrelin.aopayun.manager.JsonCacheManager;
import com.ixrelin.aopayun.model.CompanyListModel;
import com.ixrelin.aopayun.model.CountryModel3;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.utils.MUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMainCompany extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	/**
	 * Root layout inflated in onCreateView; initTitle and initView look up their views in it, so
	 * it must be set before either runs.
	 */
	private View view;
	private View headView;
	private View headView2;    //悬停View

	/**
	 * Page number sent as "page". Refresh, sort and region changes reset it to 1, pull-up
	 * increments it, and a failed pull-up takes it back.
	 */
	private int index = 1;    // 加载页数

	private ImageButton mRightBtnImage;

	private CompanyListAdapter mCompanyListAdapter;
	private TextView mTitle;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;

	private PopupWindow popRegional;
	/**
	 * Empty means the list is loaded by popularity; otherwise it holds the id of the picked city,
	 * which is sent as "ids".
	 */
	private String area = "";   //地域参数
	/**
	 * Toggled between "1" and "2" by either sort button and sent as "sortBy" to both services.
	 */
	private String sort = "1";  //排序参数
	/**
	 * True only between a pull-up and its reply; it makes showCompanyList append the rows instead
	 * of replacing them.
	 */
	private boolean loadmore;  //上拉下拉
	/**
	 * Lives in the root layout, not among the list headers, and holds a second copy of the region
	 * and sort controls that appears after scrolling.
	 */
	private LinearLayout cardLayout; //卡片图标布局
	private ImageView icon;     //主标题的箭头
	private ImageView iconHide;  //隐藏时标题的箭头

	private ConturyAdapter mConturyAdapter;//国家
	private RegionAdapter mRegionAdapter;//区域
	private CityAdapter mCityAdapter;//城市

	private ListView mConturyList, mRegionList, mCityList;
	private Intent intent;
	private FrameLayout mNullContent;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// headView and headView2 become list headers in initView, so they are inflated here before
		// it runs.
		view = inflater.inflate(R.layout.fragment_company, null);
		headView = inflater.inflate(R.layout.fragment_company_headview,
				null);
		headView2 = inflater.inflate(R.layout.fragment_company_headview2, null);
		// Looked up before initView, because setHideViewClick attaches listeners to views inside
		// it.
		cardLayout = (LinearLayout) view.findViewById(R.id.company_select_card);
		cacheManager = JsonCacheManager.getInstance();
		mAopaManager = AopaManager.getInstence(getActivity());
		initTitle();
		initView();
		showProgressDialog("数据加载中……");
		// Showing the cached first page lets the list fill before the request returns; loadmore is
		// false here, so showCompanyList replaces the data and sets index to 1.
		String companyListCache = getJsonCache("my_companyList");
		if(!TextUtils.isEmpty(companyListCache)){
			showCompanyList(stringToJson(companyListCache));
		}
		// area is still empty at this point, so the first request is the popularity one; its
		// page-one reply also refreshes the cache read above.
		initFans();
		return view;
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		view.findViewById(R.id.base_title_icon_left).setVisibility(View.GONE);
		mRightBtnImage = (ImageButton) view
				.findViewById(R.id.base_title_icon_right);
		mRightBtnImage.setVisibility(View.VISIBLE);
		mRightBtnImage.setImageResource(R.drawable.search_2);
		mRightBtnImage.setOnClickListener(this);

		mTitle = (TextView) view.findViewById(R.id.base_title_text);
		mTitle.setText("企业列表");
	}

	/**
	 * 初始化的ListView
	 */
	private void initView() {
		mNullContent = (FrameLayout) view.findViewById(R.id.nullContent);
		iconHide=(ImageView) view.findViewById(R.id.drop_rows_21_icon);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// 仅下拉刷新
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(this);

		// The headers, adapter and scroll listener go on the inner ListView that the
		// pull-to-refresh view wraps.
		listView = mPullRefreshListView.getRefreshableView();

		/**
		 * 图标点击
		 */
		setHeadViewClick();
		/**
		 * 排序监听
		 */
		setHeadViewClick2();
		/**
		 * 显示隐藏View点击事件 
		 */
		setHideViewClick();
		/**
		 *HeadView添加 
		 */
		listView.addHeaderView(headView);
		listView.addHeaderView(headView2);
		/**
		 *滚动判断 滚动隐藏的View显示
		 */
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int nowItem,
								 int visibleItemCount, int totalItemCount) {
				// Once the first visible position reaches 3 the header rows have scrolled off, so
				// the copy of the controls in cardLayout is shown to keep region and sort
				// reachable; scrolling back hides it.
				if (nowItem>=3) {
					cardLayout.setVisibility(View.VISIBLE);    //隐藏的View显示
				}else{
					cardLayout.setVisibility(View.GONE);       //隐藏的View隐藏
				}
			}
		});


		mCompanyListAdapter = new CompanyListAdapter(getActivity());
		listView.setAdapter(mCompanyListAdapter);
		// The adapter is given its own listener, so row clicks are handled inside
		// CompanyListAdapter.
		mCompanyListAdapter.setOnItemClickListener(mCompanyListAdapter
				.getListener());
	}

	/**
	 * 初始化 地点 参数
	 */
	private void initArea() {
		// Hidden at the start of each load, whatever the outcome.
		mNullContent.setVisibility(View.GONE);
		if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
			hideProgressDialog();
			// An offline pull-up is undone the same way as a failed one, so the next pull-up asks
			// for the same page again.
			if (loadmore) { loadmore = false; index--; }
			Toast.makeText(getActivity().getApplicationContext(), "当前网络连接不可用！",
					Toast.LENGTH_SHORT).show();
			// The refresh indicator is closed after 500 ms instead of at once.
			mPullRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		} else {
			// The body is a JSON object of strings, e.g. area "12", page 2 and sort "1" give ids
			// "12", page "2", rows "20" and sortBy "1". The row count must stay equal to the 20
			// that showCompanyList uses to detect a full page.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ids", area);  //地区参数
			map.put("page", index + "");  //页数 最开始是1
			map.put("rows", 20 + "");     //每页的数据量
			map.put("sortBy", sort);      //排序
			String jsonData = JSON.toJSONString(map);
			mAopaManager.AopaHttp(jsonData, "getMerchantListByAddressIdsService", userCode, passWord, new MCallBack() {
				@Override
				public void success(Object res) {
					// The callback result is used as an org.json JSONObject, the type
					// showCompanyList reads.
					JSONObject data = (JSONObject) res;
					showCompanyList(data);
					hideProgressDialog();
					mPullRefreshListView.onRefreshComplete();
				}
				@Override
				public void faild(String errorMessage) {
					if (loadmore) { loadmore = false; index--; }
					showToastMessage("网络连接异常");
					hideProgressDialog();
					mPullRefreshListView.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * 按粉丝量排序加载
	 */
	private void initFans() {
		mNullContent.setVisibility(View.GONE);

		if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
			hideProgressDialog();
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
			// The same request as in initArea without "ids", sent to the popularity service.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page",index+""); 	//页数
			map.put("rows", 20+"");     //每页的数据量
			map.put("sortBy", sort);    //粉丝排序
			String jsonData = JSON.toJSONString(map);
			mAopaManager.AopaHttp(jsonData, "getMerchantListByPopularityService", userCode, passWord, new MCallBack() {
				@Override
				public void success(Object res) {
					JSONObject data = (JSONObject) res;
					showCompanyList(data);
					hideProgressDialog();
					mPullRefreshListView.onRefreshComplete();
					// Only page one is cached, under the key that onCreateView reads on the next
					// start, so the cache always holds a first page.
					if(index==1){
						hideProgressDialog();
						storeJsonCache("my_companyList", res.toString());
					}
				}

				@Override
				public void faild(String errorMessage) {
					if (loadmore) { loadmore = false; index--; }
					showToastMessage("网络链接异常");
					mPullRefreshListView.onRefreshComplete();
					hideProgressDialog();
				}
			});
		}
	}

	/**
	 * 根据地域参数选择数据加载方法
	 */
	private void initListData() {
		// Both refresh callbacks come through here, so paging stays on the same service as the
		// current region filter.
		if (area.isEmpty()) {
			initFans();
		} else {
			initArea();
		}
	}

	/**
	 * 显示企业列表
	 * 
	 * @param res
	 */
	protected void showCompanyList(JSONObject res) {//列表显示
		// Built from the "list" array, one CompanyListModel decoded per element, in reply order.
		ArrayList<CompanyListModel> companyList = new ArrayList<CompanyListModel>();
		if (res.has("list")) {//服务返回的数据list字段
			JSONArray list = res.optJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.optJSONObject(i);
				CompanyListModel model = new CompanyListModel().decode(obj);
				companyList.add(model);
			}
			// Appending serves a pull-up; any other reply, the cached one included, replaces the
			// rows and puts index back to 1.
			if (loadmore) {
				mCompanyListAdapter.addData(companyList);      //上拉数据
			} else {
				index = 1;
				mCompanyListAdapter.setData(companyList);      //下拉刷新数据
			}
			loadmore = false;
			// Only a full page turns on pull-up, e.g. 20 rows switch the mode to BOTH while 12
			// rows leave it as it was. Nothing here turns it off again.
			if (companyList.size() >= 20) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);//可以上下拉
			}
			// An empty adapter after a replace means the query found nothing, so the "no more"
			// message below is skipped.
			if (mCompanyListAdapter.getCount() == 0) {                    // 添加数据后数据大小为0
				showToastMessage("没有找到您所需要的企业");
				return;
			}
			// Reached when an empty page was appended to rows that are already shown.
			if (companyList.size() == 0) {
				showToastMessage("没有更多您所需要的企业");
			}
		}else{
			// A reply without "list" leaves companyList empty. With 25 rows shown (25 % 20 = 5)
			// the list is cleared and "not found" is shown; with 40 rows only "no more data" is
			// shown; with 0 rows no toast appears.
			if(companyList.size()==0 && mCompanyListAdapter.getCount()%20!=0){
				mCompanyListAdapter.setData(new ArrayList<CompanyListModel>());
				showToastMessage("没有找到您所需要的企业");	
			}else if(companyList.size()==0 && mCompanyListAdapter.getCount()>0){
				showToastMessage("没有更多数据");	
			}
		}
	}

	/*********************************** 卡片图标添加点击监听器********************************************************/
	private void setHeadViewClick() {
		headView.findViewById(R.id.card_rows_1_1).setOnClickListener(this);
		headView.findViewById(R.id.card_rows_1_2).setOnClickListener(this);
		headView.findViewById(R.id.card_rows_1_3).setOnClickListener(this);
		headView.findViewById(R.id.card_rows_2_1).setOnClickListener(this);
		headView.findViewById(R.id.card_rows_2_2).setOnClickListener(this);
		headView.findViewById(R.id.card_rows_2_3).setOnClickListener(this);
	}

	/*********************************** 图标排序 注册监听事件 ********************************************************/
	private void setHeadViewClick2() {
		icon = (ImageView) headView2.findViewById(R.id.drop_rows_2_icon);
		headView2.findViewById(R.id.drop_rows_1).setOnClickListener(this);     //地区
		headView2.findViewById(R.id.drop_rows_2).setOnClickListener(this);     //排序
	}
	/*********************************** 隐藏层点击事件 ********************************************************/
	private void setHideViewClick() {
		cardLayout.findViewById(R.id.drop_rows_11).setOnClickListener(this);   //地域
		cardLayout.findViewById(R.id.drop_rows_21).setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View viewClick) {
		// The header, the floating bar and the title bar all route their clicks here.
		switch (viewClick.getId()) {
		case R.id.base_title_icon_right: //search
			intent = new Intent(getActivity(), CompanySearchActivity.class);
			goToActivity(intent);
			break;
		// The floating bar's sort button does the same as drop_rows_2 below. Both arrow icons are
		// changed so the header and the floating bar agree; a sort value other than "1" or "2" is
		// left as is.
		case R.id.drop_rows_21:			//隐藏层排序
			if ("1".equals(sort)) {
				sort="2";
				icon.setImageResource(R.drawable.dropup);
				iconHide.setImageResource(R.drawable.dropup);

			}else if ("2".equals(sort)) {
				sort="1";
				icon.setImageResource(R.drawable.dropdown);
				iconHide.setImageResource(R.drawable.dropdown);

			}
			if(area.isEmpty()){
				// Scrolls the list to position 2 and reloads page one with the new sort from the
				// service that matches the current area.
				listView.setSelection(2);
				index=1;
				initFans();
			}else{
				listView.setSelection(2);
				index=1;
				initArea();
			}
			break;
		case R.id.card_rows_1_1:     //科普活动查询
			/**
			 * 启动卡片查询
			 */
			intent = new Intent(getActivity(), CompanySelectCardActivity.class);
			// Each card opens CompanySelectCardActivity with a kind number from 1 to 6 and a
			// matching label in "flag".
			intent.putExtra("kinds", 1);
			intent.putExtra("flag", "科普活动");
			startActivity(intent);
			break;
		case R.id.card_rows_1_2:
			intent = new Intent(getActivity(), CompanySelectCardActivity.class);
			intent.putExtra("kinds", 2);
			intent.putExtra("flag", "飞行员驾照");
			startActivity(intent);
			break;
		case R.id.card_rows_1_3:
			intent = new Intent(getActivity(), CompanySelectCardActivity.class);
			intent.putExtra("kinds", 3);
			intent.putExtra("flag", "热气球观光");
			startActivity(intent);
			break;
		case R.id.card_rows_2_1:
			intent = new Intent(getActivity(), CompanySelectCardActivity.class);
			intent.putExtra("kinds", 4);
			intent.putExtra("flag", "航拍服务");
			startActivity(intent);
			break;
		case R.id.card_rows_2_2:
			intent = new Intent(getActivity(), CompanySelectCardActivity.class);
			intent.putExtra("kinds", 5);
			intent.putExtra("flag", "干线飞机");
			startActivity(intent);
			break;
		case R.id.card_rows_2_3:
			intent = new Intent(getActivity(), CompanySelectCardActivity.class);
			intent.putExtra("kinds", 6);
			intent.putExtra("flag", "航空公司");
			startActivity(intent);
			break;
		// The popup is built on first use by initPopRegional and then shown full-screen over the
		// list.
		case R.id.drop_rows_1:					//地域选择
			listView.setSelection(2);
			initPopRegional();
			popRegional.showAtLocation((View) headView2.findViewById(R.id.drop_rows_1), Gravity.FILL, 0, 0);
			break;
		case R.id.drop_rows_2:					//排序
			listView.setSelection(2);
			// The same toggle as drop_rows_21: it swaps the sort value, flips both arrows and
			// reloads page one.
			if ("1".equals(sort)) {
				sort="2";
				icon.setImageResource(R.drawable.dropup);
				iconHide.setImageResource(R.drawable.dropup);

			}else if ("2".equals(sort)) {
				sort="1";
				icon.setImageResource(R.drawable.dropdown);
				iconHide.setImageResource(R.drawable.dropdown);
			}
			if(area.isEmpty()){
				listView.setSelection(2);
				index=1;
				initFans();
			}else{
				listView.setSelection(2);
				index=1;
				initArea();
			}
			break;
		// The floating bar's region button opens the same popup, anchored to its own view.
		case R.id.drop_rows_11:                //隐藏地址点击
			initPopRegional();
			popRegional.showAtLocation((View) cardLayout.findViewById(R.id.drop_rows_11), Gravity.FILL, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 地址的选择界面
	 */

	private void initPopRegional() {

		// Built only once, so the adapters, listeners and chosen rows persist between openings.
		if (popRegional == null) {

			popRegional = new PopupWindow(getActivity());
			popRegional.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popRegional.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable is set so that touching outside or pressing back can dismiss
			// the popup on older platforms.
			popRegional.setBackgroundDrawable(new BitmapDrawable());
			popRegional.setFocusable(true);
			popRegional.setOutsideTouchable(true);
			popRegional.setAnimationStyle(R.style.ppw_bottom);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.ppw_regional, null);
			view.findViewById(R.id.base_title_icon_left).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.base_title_icon_left).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							popRegional.dismiss();
						}
					});
			view.findViewById(R.id.base_title_icon_right)
					.setVisibility(View.GONE);
			TextView tv = (TextView) view.findViewById(R.id.base_title_text);
			tv.setText("地域");

			mConturyList = (ListView) view.findViewById(R.id.contury);
			mRegionList = (ListView) view.findViewById(R.id.region);
			mCityList = (ListView) view.findViewById(R.id.city);
			mConturyAdapter = new ConturyAdapter(getActivity());
			mRegionAdapter = new RegionAdapter(getActivity());
			mCityAdapter = new CityAdapter(getActivity());
			// The picker starts with the only country, its regions, and the cities of the first
			// real region, 华东地区.
			mConturyAdapter.setData(initContury());

			mRegionAdapter.setData(initRegionAdapter("中国"));
			mCityAdapter.setData(initCityAdapter("华东地区"));
			mConturyList.setAdapter(mConturyAdapter);
			mRegionList.setAdapter(mRegionAdapter);
			mCityList.setAdapter(mCityAdapter);
			mConturyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					// The region list is rebuilt from the text of the tapped country row.
					TextView txt = (TextView) view.findViewById(R.id.txtid);
					mRegionAdapter.setData(initRegionAdapter(txt.getText()
							+ ""));
					mConturyAdapter.selectItem(position);
					// selectItem records the position, and the tapped row's background is also set
					// directly.
					txt.setBackgroundResource(R.color.graw_2);

				}
			});

			mRegionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					// Picking a region fills the city column with that region's cities.
					mRegionAdapter.selectItem(position);
					TextView txt = (TextView) view.findViewById(R.id.txtid);
					mCityAdapter
							.setData(initCityAdapter(txt.getText() + ""));
					// Picking "全部地区" clears the area filter and reloads by popularity from the
					// first page. initCityAdapter has no entry for this name, so null was just
					// passed to setData.
					if("全部地区".equals(txt.getText().toString())){
						area = "";
						index=1;
						initFans();
						listView.setSelection(2);
						popRegional.dismiss();
					}

				}
			});
			mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
										int position, long id) {
					TextView txt = (TextView) view.findViewById(R.id.txtid);
					mCityAdapter.selectItem(position);
					// The city's id becomes the area filter, and the list reloads page one through
					// the area service.
					area = mCityAdapter.getId(position);  //设置地域参数
					index=1;        //加载页数变为1
					initArea();     //地域参数加载
					listView.setSelection(2);
					popRegional.dismiss();
				}
			});
			popRegional.setContentView(view);
		}
	}

	/**
	 * 国家
	 * 
	 * @return
	 */
	public ArrayList<String> initContury() {
		// A single entry, which initRegionAdapter also uses as its only key.
		ArrayList<String> list = new ArrayList<String>();
		list.add("中国");
		return list;
	}

	/**
	 * 区域
	 * 
	 * @param name
	 * @return
	 */
	public ArrayList<String> initRegionAdapter(String name){
		// The map is rebuilt on each call; any name other than "中国" returns null.
		HashMap<String, ArrayList<String>> map=new HashMap<String, ArrayList<String>>();
		ArrayList<String> list = new ArrayList<String>();
		list.add("全部地区");
		list.add("华东地区");
		list.add("华南地区");
		list.add("华北地区");
		list.add("华中地区");
		list.add("西南地区");
		list.add("西北地区");
		list.add("东北地区");
		map.put("中国",list);
		return map.get(name);
	}

	/**
	 * 城市
	 * 
	 * @param name
	 * @return
	 */
	public ArrayList<CountryModel3> initCityAdapter(String name){
		// Seven region names map to CountryModel3 lists; any other name, "全部地区" included, returns
		// null.
		HashMap<String, ArrayList<CountryModel3>> map=new HashMap<String, ArrayList<CountryModel3>>();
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

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stamps the refresh header with the current time and then reloads page one with the
		// current filter and sort.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新时间:" + MUtil.getSysTime(getActivity()));
		index=1;
		initListData();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The counter is advanced before the request, and loadmore makes the reply append instead
		// of replace; a failed request takes both back.
		index++;//加载下一页
		loadmore = true;
		initListData();
	}

}
