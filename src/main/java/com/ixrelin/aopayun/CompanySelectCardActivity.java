/*
 * Shows a paged, pull-to-refresh list of companies filtered by a label, with a header of category
 * cards chosen by the "kinds" intent extra. onCreate reads the "flag" label, builds the title bar
 * and list, then requests page 1 through mAopaManager. Responses go to showCompanyList, which
 * replaces or appends adapter data depending on loadmore. The fields index, label and loadmore are
 * shared state: pull-down and card clicks reset index to 1, pull-up increments index and sets
 * loadmore, and a failed or offline request rolls both back. Clicking a header card swaps the
 * label and reloads the first page.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrelin.aopayun.adapter.CompanyListAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.model.CompanyListModel;
import com.ixrelin.aopayun.utils.EnvironmentUtils;
import com.ixrelin.aopayun.utils.MUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanySelectCardActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	/**
	 * 布局相关
	 */
	private View headView;
	/**
	 * Kept so initView can read the "kinds" extra again after onCreate has assigned it.
	 */
	private Intent intent;
	/**
	 * Assigned in onCreate before initView, which hands it to chooseHeadView to inflate the
	 * header.
	 */
	private LayoutInflater inflater;
	/**
	 * 标题右上角按钮
	 */
	private ImageButton mRightBtnImage;
	/**
	 * 标题
	 */
	private TextView mTitle;
	/**
	 * 下拉刷新
	 */
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * 当前listview
	 */
	private ListView listView;
	/**
	 * 当前列表adapter
	 */
	private CompanyListAdapter mCompanyListAdapter;
	/**
	 * 空内容视图
	 */
	private FrameLayout mNullContent;
	/**
	 * 点击listview卡片的标签
	 */
	private String label = "";
	/**
	 * 当前页号
	 */
	private int index = 1;
	/**
	 * 标记是否为加载更多
	 */
	private boolean loadmore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initTitle and initView, since both look up views in this layout.
		setContentView(R.layout.fragment_company);

		// getStringExtra returns null when "flag" is absent, so label then replaces its
		// empty-string default with null, and that null reaches the title and the request map.
		intent = getIntent();
		// new子view时用来获取父类布局参数
		inflater = LayoutInflater.from(this);
		// 获得点击listview卡片的标签
		label = intent.getStringExtra("flag");

		// Every load path hides this dialog again: the offline branch, the success callback and
		// the failure callback.
		showAuthProgressDialog();

		// 根据标志，显示相应标题栏
		initTitle(intent.getIntExtra("kinds", 1));

		// 初始化视图
		initView();

		// 初始化数据
		initData();

	}

	/**
	 * 设置标题栏
	 * 
	 * @param kinds
	 *            卡片类型代号
	 */
	private void initTitle(int kinds) {

		// The left icon's click reaches onClick, whose base_title_icon_left case finishes the
		// activity.
		findViewById(R.id.base_title_icon_left).setVisibility(View.VISIBLE);
		findViewById(R.id.base_title_icon_left).setOnClickListener(
				CompanySelectCardActivity.this);

		mRightBtnImage = (ImageButton) findViewById(R.id.base_title_icon_right);
		mRightBtnImage.setVisibility(View.GONE);
		mRightBtnImage.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.base_title_text);
		// This first title is the raw label; a successful load may replace it with a shorter form.
		mTitle.setText(label);

	}

	/**
	 * 通过卡片标签选择显示headview
	 * 
	 * @param inflater
	 *            父类布局引用
	 * @param kinds
	 *            标签代码
	 */
	private void chooseHeadView(LayoutInflater inflater, int kinds) {
		// headView must be assigned before the setHeadViewRowNClick call, because each of those
		// looks up its card views inside headView. Any kinds value outside 1 to 6 falls to the
		// default layout, which gets no card listeners.
		switch (kinds) {
		case 1: // 科普主页
			headView = inflater.inflate(R.layout.headview_row_1, null);
			setHeadViewRow1Click();
			break;
		case 2: // 蓝天卫士卡片
			headView = inflater.inflate(R.layout.headview_row_2, null);
			setHeadViewRow2Click();
			break;
		case 3: // 休闲旅游卡片
			headView = inflater.inflate(R.layout.headview_row_3, null);
			setHeadViewRow3Click();
			break;
		case 4: // 其它服务卡片
			headView = inflater.inflate(R.layout.headview_row_4, null);
			setHeadViewRow4Click();
			break;
		case 5: // 通用飞机卡片
			headView = inflater.inflate(R.layout.headview_row_5, null);
			setHeadViewRow5Click();
			break;
		case 6: // 航天航空卡片
			headView = inflater.inflate(R.layout.headview_row_6, null);
			setHeadViewRow6Click();
			break;
		default:
			headView = inflater.inflate(R.layout.fragment_company_headview,
					null);
			break;
		}
	}

	/**
	 * 初始化视图函数
	 */
	private void initView() {
		mNullContent = (FrameLayout) findViewById(R.id.nullContent);
		// 下拉刷新
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 只允许下拉刷新
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// With mode PULL_FROM_START only onPullDownToRefresh can fire; showCompanyList switches to
		// BOTH once a full page arrives, enabling onPullUpToRefresh.
		mPullRefreshListView.setOnRefreshListener(this);

		listView = mPullRefreshListView.getRefreshableView();

		// The default here is 0, unlike the 1 used in onCreate, so a missing "kinds" extra yields
		// the default header.
		chooseHeadView(inflater,
				intent.getIntExtra("kinds", 0)); // kinds表示点击监听的标志
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headView);

		mCompanyListAdapter = new CompanyListAdapter(this);
		listView.setAdapter(mCompanyListAdapter);
		mCompanyListAdapter.setOnItemClickListener(mCompanyListAdapter.getListener());

	}

	/**
	 * 初始化数据函数
	 */
	private void initData() {
		// The empty-content view is hidden at the start of every load.
		mNullContent.setVisibility(View.GONE);
		if (!EnvironmentUtils.Network.isNetWorkAvailable()) {
			hideAuthProgressDialog();
			// Undoes the page increment from onPullUpToRefresh so a retry asks for the same page;
			// for example index 3 goes back to 2.
			if (loadmore) { loadmore = false; index--; }
			Toast.makeText(getApplicationContext(),
					"\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff01", Toast.LENGTH_SHORT)
					.show();
			// The refresh indicator is closed half a second later rather than immediately.
			mPullRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		} else {
			// The request asks for page index of the current label, 20 rows at a time, serialized
			// by fastjson into one JSON string.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("labelName", label);
			map.put("page", index + "");
			// The page size here must match the threshold of 20 in showCompanyList that turns
			// pull-up on.
			map.put("rows", "20");
			map.put("sortBy", "1");

			String jsonData = JSON.toJSONString(map);
			// The response object is passed to success, or an error text to faild, on the
			// MCallBack given here; userCode and passWord come from BaseActivity.
			mAopaManager.AopaHttp(jsonData, "getSearchMerchantListService", userCode,
					passWord, new MCallBack() {
						@Override
						public void success(Object res) {
							hideAuthProgressDialog();
							// The cast requires the manager to deliver an org.json JSONObject; any
							// other type throws ClassCastException here.
							JSONObject data = (JSONObject) res;
							showCompanyList(data);
							// 将部分标签换成标题栏显示的简称
							String title = label;
							// Exactly two labels are swapped for shorter title text; every other
							// label is shown unchanged.
							if ("\u5176\u5b83\u98de\u884c\u8fd0\u52a8".equals(label)) {
								title = "\u5176\u5b83\u8fd0\u52a8";
							} else if ("\u5176\u5b83\u822a\u7a7a\u670d\u52a1".equals(label)) {
								title = "\u5176\u5b83\u670d\u52a1";
							}
							mTitle.setText(title);
							// Called after the list is updated so the refresh header closes on the
							// new data.
							mPullRefreshListView.onRefreshComplete();
						}

						@Override
						public void faild(String errorMessage) {
							// Same rollback as the offline branch: a failed pull-up returns index
							// to the page it had before.
							if (loadmore) { loadmore = false; index--; }
							showToastMessage("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
							hideAuthProgressDialog();
							mPullRefreshListView.onRefreshComplete();
						}
					});
		}
	}

	/**
	 * listview数据初始化
	 */
	private void initListData() {
		// Only delegates to initData; both refresh callbacks go through here.
		initData();
	}

	/**
	 * 显示企业列表
	 * 
	 * @param res
	 */
	protected void showCompanyList(JSONObject res) {
		// Without a "list" key only a toast is shown; adapter contents, index and loadmore are
		// left as they were.
		if (res.has("list")) {
			JSONArray list = res.optJSONArray("list");
			ArrayList<CompanyListModel> companyList = new ArrayList<CompanyListModel>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.optJSONObject(i);
				// optJSONObject returns null for an element that is not an object, and that null
				// is handed to decode.
				CompanyListModel model = new CompanyListModel().decode(obj);
				companyList.add(model);
			}
			// A pull-up appends the new page; any other load replaces the list and pins index to
			// 1.
			if (loadmore) {
				mCompanyListAdapter.addData(companyList);
			} else {
				index = 1;
				mCompanyListAdapter.setData(companyList);
			}
			// Cleared once the page is merged so the next pull-down or card click replaces rather
			// than appends.
			loadmore = false;
			// Example: a page of exactly 20 rows enables pull-up; a page of 7 leaves the mode
			// unchanged. This method never sets the mode back to pull-down only.
			if (companyList.size() >= 20) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// Checked first, on the adapter's total: an empty first page shows the "none found"
			// toast.
			if (mCompanyListAdapter.getCount() == 0) {
				showToastMessage("\u6ca1\u6709\u627e\u5230\u60a8\u6240\u9700\u8981\u7684\u4f01\u4e1a");
				return;
			}
			// Reached only when the adapter still has rows, so an empty page here means a pull-up
			// found nothing more.
			if (companyList.size() == 0) {
				showToastMessage("\u6ca1\u6709\u66f4\u591a\u60a8\u6240\u9700\u8981\u7684\u4f01\u4e1a");
				return;
			}
		} else {
			showToastMessage("\u6ca1\u6709\u66f4\u591a\u60a8\u6240\u9700\u8981\u7684\u4f01\u4e1a");
		}
	}

	/**
	 * 设置卡片第一行监听
	 */
	private void setHeadViewRow1Click() {
		// Each card sends its click to onClick, which maps the view id to a label string.
		headView.findViewById(R.id.row_1_activity).setOnClickListener(this);
		headView.findViewById(R.id.row_1_school).setOnClickListener(this);
		headView.findViewById(R.id.row_1_vidio).setOnClickListener(this);
	}

	/**
	 * 设置蓝天卫士卡片监听
	 */
	private void setHeadViewRow2Click() {
		// The cards of each header layout are wired to onClick in the same way.
		headView.findViewById(R.id.row_2_people).setOnClickListener(this);
		headView.findViewById(R.id.row_2_unpeople).setOnClickListener(this);
	}

	/**
	 * 设置休闲旅游卡片监听
	 */
	private void setHeadViewRow3Click() {
		headView.findViewById(R.id.row_3_balloon).setOnClickListener(this);
		headView.findViewById(R.id.row_3_jump).setOnClickListener(this);
		headView.findViewById(R.id.row_3_other).setOnClickListener(this);
		headView.findViewById(R.id.row_3_plane).setOnClickListener(this);
		headView.findViewById(R.id.row_3_visit).setOnClickListener(this);
	}

	/**
	 * 设置其它服务卡片监听
	 */
	private void setHeadViewRow4Click() {
		headView.findViewById(R.id.row_4_chfw).setOnClickListener(this);
		headView.findViewById(R.id.row_4_dkly).setOnClickListener(this);
		headView.findViewById(R.id.row_4_hpfw).setOnClickListener(this);
		headView.findViewById(R.id.row_4_jcfw).setOnClickListener(this);
		headView.findViewById(R.id.row_4_jrbx).setOnClickListener(this);
		headView.findViewById(R.id.row_4_kzgg).setOnClickListener(this);
		headView.findViewById(R.id.row_4_nlqx).setOnClickListener(this);
		headView.findViewById(R.id.row_4_qtfw).setOnClickListener(this);
		headView.findViewById(R.id.row_4_wxhl).setOnClickListener(this);
		headView.findViewById(R.id.row_4_xszl).setOnClickListener(this);
		headView.findViewById(R.id.row_4_yljh).setOnClickListener(this);
	}

	/**
	 * 设置通用飞机卡片监听
	 */
	private void setHeadViewRow5Click() {

		headView.findViewById(R.id.row_5_ft).setOnClickListener(this);
		headView.findViewById(R.id.row_5_gwj).setOnClickListener(this);
		headView.findViewById(R.id.row_5_gxfj).setOnClickListener(this);
		headView.findViewById(R.id.row_5_hxj).setOnClickListener(this);
		headView.findViewById(R.id.row_5_mnj).setOnClickListener(this);
		headView.findViewById(R.id.row_5_rqq).setOnClickListener(this);
		headView.findViewById(R.id.row_5_ssfj).setOnClickListener(this);
		headView.findViewById(R.id.row_5_wrj).setOnClickListener(this);
		headView.findViewById(R.id.row_5_xyj).setOnClickListener(this);
		headView.findViewById(R.id.row_5_ydfj).setOnClickListener(this);
		headView.findViewById(R.id.row_5_zsj).setOnClickListener(this);
		headView.findViewById(R.id.row_5_zxfj).setOnClickListener(this);
	}

	/**
	 * 设置航天航空卡片监听
	 */
	private void setHeadViewRow6Click() {
		headView.findViewById(R.id.row_6_hkgs).setOnClickListener(this);
		headView.findViewById(R.id.row_6_my).setOnClickListener(this);
		headView.findViewById(R.id.row_6_qt).setOnClickListener(this);
		headView.findViewById(R.id.row_6_wrjhm).setOnClickListener(this);
		headView.findViewById(R.id.row_6_zz).setOnClickListener(this);
	}

	/**
	 * 设置标题栏和headview所有卡片的监听
	 */
	@Override
	public void onClick(View viewClick) {
		// The left title icon closes the activity; every card id passes its own label to
		// clickCard, and unknown ids, including the right title button, do nothing.
		switch (viewClick.getId()) {
		case R.id.base_title_icon_left:
			finish();
			break;
		case R.id.row_1_activity: // 科普活动
			clickCard("\u79d1\u666e\u6d3b\u52a8");
			break;
		case R.id.row_1_vidio: // 科普教程
			clickCard("\u79d1\u666e\u6559\u7a0b");
			break;
		case R.id.row_1_school: // 无人机学苑
			clickCard("\u65e0\u4eba\u673a\u5b66\u82d1");
			break;
		case R.id.row_2_people: // 飞行员驾照
			clickCard("\u98de\u884c\u5458\u9a7e\u7167");
			break;
		case R.id.row_2_unpeople: // 无人机驾照
			clickCard("\u65e0\u4eba\u673a\u9a7e\u7167");
			break;
		case R.id.row_3_balloon: // 热气球观光
		{
			clickCard("\u70ed\u6c14\u7403\u89c2\u5149");
			break;
		}
		case R.id.row_3_jump: // 跳伞
			clickCard("\u8df3\u4f1e");
			break;
		// This case and row_5_hxj pass the same label string, so both cards load the same list.
		case R.id.row_3_plane: // 滑翔机
			clickCard("\u6ed1\u7fd4\u673a");
			break;
		case R.id.row_3_visit: // 直升机观光
			clickCard("\u76f4\u5347\u673a\u89c2\u5149");
			break;
		// This label is one of the two that the success callback shortens for the title;
		// row_4_qtfw passes the other.
		case R.id.row_3_other: // 其它飞行运动
			clickCard("\u5176\u5b83\u98de\u884c\u8fd0\u52a8");
			break;
		case R.id.row_4_hpfw: // 航拍服务
			clickCard("\u822a\u62cd\u670d\u52a1");
			break;
		case R.id.row_4_nlqx: // 农林气象
			clickCard("\u519c\u6797\u6c14\u8c61");
			break;
		case R.id.row_4_xszl: // 销售租赁
			clickCard("\u9500\u552e\u79df\u8d41");
			break;
		case R.id.row_4_dkly: // 低空旅游
			clickCard("\u4f4e\u7a7a\u65c5\u6e38");
			break;
		case R.id.row_4_wxhl: // 维修护理
			clickCard("\u7ef4\u4fee\u62a4\u7406");
			break;
		case R.id.row_4_kzgg: // 空中广告
			clickCard("\u7a7a\u4e2d\u5e7f\u544a");
			break;
		case R.id.row_4_jcfw: // 机场服务
			clickCard("\u673a\u573a\u670d\u52a1");
			break;
		case R.id.row_4_yljh: // 医疗救护
			clickCard("\u533b\u7597\u6551\u62a4");
			break;
		case R.id.row_4_chfw: // 展会服务
			clickCard("\u5c55\u4f1a\u670d\u52a1");
			break;
		case R.id.row_4_jrbx: // 金融保险
			clickCard("\u91d1\u878d\u4fdd\u9669");
			break;
		case R.id.row_4_qtfw: // 其它航空服务
			clickCard("\u5176\u5b83\u822a\u7a7a\u670d\u52a1");
			break;
		case R.id.row_5_gxfj:
			clickCard("\u5e72\u7ebf\u98de\u673a");
			break;
		case R.id.row_5_zxfj:
			clickCard("\u652f\u7ebf\u98de\u673a");
			break;
		case R.id.row_5_gwj:
			clickCard("\u516c\u52a1\u673a");
			break;
		case R.id.row_5_zsj:
			clickCard("\u76f4\u5347\u673a");
			break;
		case R.id.row_5_ydfj:
			clickCard("\u8fd0\u52a8\u98de\u673a");
			break;
		case R.id.row_5_xyj:
			clickCard("\u65cb\u7ffc\u673a");
			break;
		case R.id.row_5_ssfj:
			clickCard("\u6c34\u4e0a\u98de\u673a");
			break;
		case R.id.row_5_hxj:
			clickCard("\u6ed1\u7fd4\u673a");
			break;
		case R.id.row_5_ft:
			clickCard("\u98de\u8247");
			break;
		case R.id.row_5_rqq:
			clickCard("\u70ed\u6c14\u7403");
			break;
		case R.id.row_5_wrj:
			clickCard("\u65e0\u4eba\u673a");
			break;
		case R.id.row_5_mnj:
			clickCard("\u6a21\u62df\u673a");
			break;
		case R.id.row_6_hkgs:
			clickCard("\u822a\u7a7a\u516c\u53f8");
			break;
		case R.id.row_6_zz:
			clickCard("\u822a\u7a7a\u5236\u9020/\u7ef4\u4fee");
			break;
		case R.id.row_6_wrjhm:
			clickCard("\u65e0\u4eba\u673a/\u822a\u6a21");
			break;
		case R.id.row_6_my:
			clickCard("\u822a\u7a7a\u8d38\u6613/\u91c7\u8d2d/\u7269\u6d41");
			break;
		case R.id.row_6_qt:
			clickCard("\u5176\u5b83\u670d\u52a1");
			break;
		default:
			break;

		}
	}

	/**
	 * 下拉刷新回调接口
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The last-updated label on the pull header shows the current system time.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"\u6700\u540e\u66f4\u65b0\u65f6\u95f4:" + MUtil.getSysTime(this));
		// Resetting index makes the response replace the list; loadmore is not touched here.
		index = 1;
		MLog.v("----444");
		initListData();
	}

	/**
	 * 上拉加载回调接口
	 * 
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page number is raised before the request, and loadmore makes the response append to
		// the current list; a failed request takes both back.
		index++;
		loadmore = true;
		MLog.v("----333");
		// Sends page index; on success showCompanyList appends it because loadmore is true.
		initListData();
	}

	/**
	 * 点击事件发生点
	 * 
	 * @param card
	 */
	private void clickCard(String card) {
		// A card click starts over at page 1 with the new label; loadmore is left as it is, and
		// the title changes only once the request succeeds.
		index = 1;
		label = card;
		showAuthProgressDialog();
		initData();
	}
}
