/*
 * Shows the contacts for the user id stored under "kid" in three tabs: people followed, fans and
 * new friends. All three tabs share one pull-to-refresh list and one adapter. onCreate builds the
 * views, and initData then loads the follow and fan counts and opens tab 1 through changeTab.
 * Every tab change, pull-down, pull-up or end-of-list event sets pageIndex and calls the fetch
 * method for the current tab. Each fetch turns its JSON array into CoachModel rows, replaces the
 * adapter data on page 1 or appends it on later pages, and sets the list mode from the page size.
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.aopayun.adapter.CoachAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.manager.UserManager;
import com.ixrelin.aopayun.model.CoachModel;
import com.ixrelin.aopayun.utils.DisplayUtils;
import com.ixrelin.aopayun.utils.SPUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to tab clicks, to pull-down and pull-up gestures, and to the list reaching its last row;
 * the last two both lead to the next page.
 */
public class MyContactActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>,
									PullToRefreshBase.OnLastItemVisibleListener {
	
	private TextView mTitle;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	/**
	 * 0 means no tab is selected yet, and 1 to 3 name the active tab. For any other value,
	 * onLastItemVisible and onPullDownToRefresh request nothing.
	 */
	private int tabIndex;
	private TextView flwNum,flwTxt,fansNum,fansTxt,newFriendTxt;
	private View tabindicator;
	/**
	 * Width of one tab in pixels, a third of the screen; it sets both the indicator's width and
	 * the step of its animation.
	 */
	private float offset;
	private LinearLayout flwLayout,fansLayout,newFriendLayout;
	private UserManager userManager;
	/**
	 * Pages are numbered from 1. The number goes back to 1 on a tab change or a pull-down, goes
	 * up by one when the last item shows, and back by one when that page fails.
	 */
	private int pageIndex;
	/**
	 * A page with fewer rows than this is taken as the last one, and pull-up is then turned off.
	 */
	private final int pageSize=10;
	private String userId;
	private CoachAdapter coachAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_my_contact);
		
		userManager=UserManager.getInstence(this);
		
		initView();
		initTitle();
		initData();
	}



	private void initTitle() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle=(TextView)findViewById(R.id.base_title_text);
		mTitle.setText("我的联系人");
	}



	private void initView() {
		mPullRefreshListView=(PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH allows pull-down to reload and pull-up to load more; fetch callbacks later narrow
		// it to pull-down only when a page comes back short.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		listView=mPullRefreshListView.getRefreshableView();
		coachAdapter=new CoachAdapter(this);
		// The adapter supplies its own click listener for the rows.
		coachAdapter.setOnItemClickListener(coachAdapter.getListener());
		listView.setAdapter(coachAdapter);
		
		flwLayout=(LinearLayout)findViewById(R.id.follow_tab);
		fansLayout=(LinearLayout)findViewById(R.id.fans_tab);
		newFriendLayout=(LinearLayout)findViewById(R.id.newfriend_tab);
		
		flwNum=(TextView)findViewById(R.id.flw_num);
		flwTxt=(TextView)findViewById(R.id.flw_txt);
		fansNum=(TextView)findViewById(R.id.fans_num);
		fansTxt=(TextView)findViewById(R.id.fans_txt);
		newFriendTxt=(TextView)findViewById(R.id.newfriend_txt);
		tabindicator=findViewById(R.id.tab_indicator);

		
		flwLayout.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		newFriendLayout.setOnClickListener(this);
	}
	
	private void initData() {
		pageIndex=1;
		// An empty string is used when nothing is stored under "kid", and it is passed as-is to
		// every request.
		userId=SPUtil.getString("kid", "");
		// Starting at 0 lets changeTab(1) below pass its same-tab check, and makes translateView
		// skip the first animation.
		tabIndex=0;
		// Example: a 1080-pixel screen gives offset 360, so the indicator is 360 pixels wide and
		// tab 3 starts 720 pixels from the left.
		offset = screenWidth/3.0f;
		tabindicator.setLayoutParams(new LinearLayout.LayoutParams((int)offset, DisplayUtils.dip2px(this, 5.0f)));
		// The counts come from their own request, apart from the lists; a missing field shows as
		// "0", and a cast or parse error only shows a toast.
		mUserManager.getMyContactCount(userId, new MCallBack() {
			
			@Override
			public void success(Object res) {
				try {
					JSONObject jsonObject=(JSONObject)res;
					String flwCount=jsonObject.optString("flwCount", "0");
					String fansCount=jsonObject.optString("fansCount", "0");
					flwNum.setText(flwCount);
					fansNum.setText(fansCount);
				} catch (Exception e) {
					showToastMessage("解析联系人个数失败");
					MLog.w(e.getMessage());
				}
			}
			
			@Override
			public void faild(String errorMessage) {
				showToastMessage("获取联系人失败");
				MLog.w(errorMessage);
			}
		});
		// Opens the follow list as the first tab.
		changeTab(1);
	}


	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.follow_tab:
			changeTab(1);
			break;
		case R.id.fans_tab:
			changeTab(2);
			break;
		case R.id.newfriend_tab:
			changeTab(3);
			break;
		default:
			break;
		}
	}
	
	private void changeTab(int goIndex){
		// Tapping the tab already shown does nothing, so its list is not reloaded and pageIndex is
		// kept.
		if (tabIndex==goIndex) {
			return;
		}
		// Each tab starts from its first page, whose result replaces the rows left by the previous
		// tab.
		pageIndex=1;
		if (goIndex==1) {
			flwNum.setTextColor(getResources().getColor(R.color.red_text));
			flwTxt.setTextColor(getResources().getColor(R.color.red_text));
			fansNum.setTextColor(getResources().getColor(R.color.black_text));
			fansTxt.setTextColor(getResources().getColor(R.color.black_text));
			newFriendTxt.setTextColor(getResources().getColor(R.color.black_text));
			getMyFollow();
		}else if (goIndex==2) {
			flwNum.setTextColor(getResources().getColor(R.color.black_text));
			flwTxt.setTextColor(getResources().getColor(R.color.black_text));
			fansNum.setTextColor(getResources().getColor(R.color.red_text));
			fansTxt.setTextColor(getResources().getColor(R.color.red_text));
			newFriendTxt.setTextColor(getResources().getColor(R.color.black_text));
			getMyFans();
		}else if (goIndex==3) {
			flwNum.setTextColor(getResources().getColor(R.color.black_text));
			flwTxt.setTextColor(getResources().getColor(R.color.black_text));
			fansNum.setTextColor(getResources().getColor(R.color.black_text));
			fansTxt.setTextColor(getResources().getColor(R.color.black_text));
			newFriendTxt.setTextColor(getResources().getColor(R.color.red_text));
			getNewFriend();
		}
		// This must run before tabIndex is updated, since the animation starts from the old tab's
		// position.
		translateView(tabIndex, goIndex);
		tabIndex=goIndex;
	}
	
	private void translateView(int curIndex,int goIndex){
		if(curIndex==0){
			return;
		}
		Animation animation = null;
		// From tab 1 to tab 3 with offset 360, the indicator moves from x=0 to x=720. Fill-after
		// keeps it there, and the next animation starts again from the old tab's position.
		animation = new TranslateAnimation((curIndex-1) * offset, (goIndex-1) * offset, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		tabindicator.startAnimation(animation);
	}
	
	/**
	 * 获取我的关注
	 * */
	private void getMyFollow(){
		userManager.getMyFollowList(userId, String.valueOf(pageIndex), String.valueOf(pageSize), new MCallBack() {
			
			@Override
			public void success(Object res) {
				mPullRefreshListView.onRefreshComplete();
				JSONObject jObject=(JSONObject)res;
				JSONArray list=jObject.optJSONArray("flwList");
				ArrayList<CoachModel> coachList=new  ArrayList<CoachModel>();
				// A missing "flwList" leaves the list empty, which counts as a short page below.
				for (int i = 0; list!=null && i < list.length(); i++) {
					JSONObject obj=list.optJSONObject(i);
					CoachModel model=new CoachModel();
					// In this list the contact's id comes from "rcvuserid".
					model.setUserid(obj.optString("rcvuserid", ""));
					model.setUsername(obj.optString("username", ""));
					model.setUsersign(obj.optString("usersign", ""));
					model.setImageurl(obj.optString("imageurl", ""));
					// Follow status is true only when "flwstatus" is present and not 1: 0 gives
					// true, while 1 or a missing field gives false.
					model.setFlwstatus(!(obj.optInt("flwstatus", 1)==1));
					coachList.add(model);
				}
				// Page 1 replaces the rows, so a pull-down or tab change clears what was there;
				// later pages append.
				if (pageIndex==1) {
					pageIndex=1;
					coachAdapter.setData(coachList);
				}else {
					coachAdapter.addData(coachList);
				}
				// Example: 7 rows on a page of 10 turns pull-up off, and a full 10 turns it back
				// on.
				if (coachList.size()<pageSize) {
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else {
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
			
			@Override
			public void faild(String errorMessage) {
				mPullRefreshListView.onRefreshComplete();
				// A later page that fails steps back, so the next pull-up asks for it again.
				if (pageIndex>1) pageIndex--;
				showToastMessage(errorMessage);
			}
		});
	}
	
	/**
	 * 获取我的粉丝
	 * */
	private void getMyFans(){
		userManager.getMyFansList(userId, String.valueOf(pageIndex), String.valueOf(pageSize), new MCallBack() {
			
			@Override
			public void success(Object res) {
				
				mPullRefreshListView.onRefreshComplete();
				JSONObject jObject=(JSONObject)res;
				JSONArray list=jObject.optJSONArray("fansList");
				
				ArrayList<CoachModel> coachList=new  ArrayList<CoachModel>();
				for (int i = 0; list!=null && i < list.length(); i++) {
					JSONObject obj=list.optJSONObject(i);
					CoachModel model=new CoachModel();
					// Fans are identified by "snduserid" instead of the receiver id used for
					// follows.
					model.setUserid(obj.optString("snduserid", ""));
					model.setUsername(obj.optString("username", ""));
					model.setUsersign(obj.optString("usersign", ""));
					model.setImageurl(obj.optString("imageurl", ""));
					model.setFlwstatus(!(obj.optInt("flwstatus", 1)==1));
					coachList.add(model);
				}
				if (pageIndex==1) {
					pageIndex=1;
					coachAdapter.setData(coachList);
				}else {
					coachAdapter.addData(coachList);
				}
				if (coachList.size()<pageSize) {
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else {
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
			
			@Override
			public void faild(String errorMessage) {
				mPullRefreshListView.onRefreshComplete();
				// A later page that fails steps back, so the next pull-up asks for it again.
				if (pageIndex>1) pageIndex--;
				showToastMessage(errorMessage);
			}
		});
	}
	
	/**
	 * 获取新朋友
	 * */
	private void getNewFriend(){
		userManager.getMyNewFriendList(userId, String.valueOf(pageIndex), String.valueOf(pageSize), new MCallBack() {
			
			@Override
			public void success(Object res) {
				mPullRefreshListView.onRefreshComplete();
				JSONObject jObject=(JSONObject)res;
				JSONArray list=jObject.optJSONArray("newFriendList");
				ArrayList<CoachModel> coachList=new  ArrayList<CoachModel>();
				for (int i = 0; list!=null && i < list.length(); i++) {
					JSONObject obj=list.optJSONObject(i);
					CoachModel model=new CoachModel();
					// New friends carry their id in a plain "userid" field.
					model.setUserid(obj.optString("userid", ""));
					model.setUsername(obj.optString("username", ""));
					model.setUsersign(obj.optString("usersign", ""));
					model.setImageurl(obj.optString("imageurl", ""));
					model.setFlwstatus(!(obj.optInt("flwstatus", 1)==1));
					coachList.add(model);
				}
				if (pageIndex==1) {
					pageIndex=1;
					coachAdapter.setData(coachList);
				}else {
					coachAdapter.addData(coachList);
				}
				if (coachList.size()<pageSize) {
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else {
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
			
			@Override
			public void faild(String errorMessage) {
				mPullRefreshListView.onRefreshComplete();
				// A later page that fails steps back, so the next pull-up asks for it again.
				if (pageIndex>1) pageIndex--;
				showToastMessage(errorMessage);
			}
		});
	}

	@Override
	public void onLastItemVisible() {
		// The page number is raised before the request, and the fetch's failure handler lowers it
		// again.
		pageIndex++;
		if (tabIndex==1) {
			getMyFollow();
		}else if (tabIndex==2) {
			getMyFans();
		}else if (tabIndex==3) {
			getNewFriend();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always reloads the first page of the current tab, replacing its rows.
		pageIndex=1;
		if (tabIndex==1) {
			getMyFollow();
		}else if (tabIndex==2) {
			getMyFans();
		}else if (tabIndex==3) {
			getNewFriend();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-up from the end asks for the next page, as reaching the last item does.
		onLastItemVisible();
	}

}
