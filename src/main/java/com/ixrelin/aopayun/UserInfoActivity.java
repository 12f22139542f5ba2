/*
 * Shows one user's profile header and a paged, pull-to-refresh list of that user's topics.
 * onCreate builds the views, reads the user name and kid from the launching Intent, sets the title
 * and calls getData. getData asks for page index for that kid, and showInfo fills the header, then
 * replaces or appends topics depending on loadmore. The pull handlers set index and loadmore
 * before each request, and the failure and empty-page paths roll them back. Tapping the head icon
 * opens a full-screen popup with the large avatar.
 */
package com.ixrelin.aopayun;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrelin.aopayun.adapter.TopicListAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.GameManager;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.CoachModel;
import com.ixrelin.aopayun.model.TopicModel;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.widget.CustomImageView;
import com.ixrelin.aopayun.widget.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private TextView mTitle;
	private ImageButton mRightBtnImage,mLeftBtnImage;
	private PopupWindow pop;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private RoundImageView headView;
	private String username,userid,imageurl;
	private TextView nameView,ageView;
	/**
	 * Page number sent with each request: 1 on create and after a pull-down, raised by one per
	 * pull-up.
	 */
	private int index;
	private TopicListAdapter mTopicListAdapter;
	/**
	 * True only from a pull-up until its response is handled, so showInfo knows whether to append
	 * or replace.
	 */
	private boolean loadmore = false;
	private ImageView levelIcon,verifyIcon;
	/**
	 * Holds the praise flag and count that PariseListener reads and toggles.
	 */
	protected CoachModel coach;
	private TextView pariseCount;
	private ImageView zanImg;
	private LinearLayout pariselayout;
	private CustomImageView mUserIcon;
	private TextView mUserInfo,mUserFans,mUserFocus;
	private ImageButton mUserFocusBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_user_info_layout);
		
		index = 1;
		initView();
		// initVar must run before initTitle and getData, because the title shows username and the
		// request needs userid.
		initVar();
		initTitle();
		getData();
	}

	private void initVar() {
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		userid = intent.getStringExtra("kid");
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-up starts disabled; showInfo turns it on only after a full page arrives.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(this);
		listView = mPullRefreshListView.getRefreshableView();

		mTopicListAdapter = new TopicListAdapter(this);
		listView.setAdapter(mTopicListAdapter);

		mTopicListAdapter
				.setOnItemClickListener(mTopicListAdapter.getListener());
		
		headView = (RoundImageView) findViewById(R.id.head_icon);
		nameView = (TextView) findViewById(R.id.username);
		
		headView.setOnClickListener(this);
		levelIcon = (ImageView) findViewById(R.id.user_level_icon);
		verifyIcon = (ImageView) findViewById(R.id.user_verify_icon);
	}

	private void initTitle() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.VISIBLE);

		mTitle = (TextView) findViewById(R.id.base_title_text);
		mTitle.setText(username);

		mRightBtnImage = (ImageButton) findViewById(R.id.base_title_icon_right);
		mRightBtnImage.setVisibility(View.GONE);
		mRightBtnImage.setImageResource(R.drawable.comm_icon_more);
		mRightBtnImage.setOnClickListener(this);
		
		mLeftBtnImage = (ImageButton) findViewById(R.id.base_title_icon_left);
		mLeftBtnImage.setVisibility(View.VISIBLE);
		mLeftBtnImage.setImageResource(R.drawable.comm_icon_back);
	}
	
	private void getData(){
		// Both callbacks end the refresh so the pull indicator stops whether or not the request
		// succeeds. A failed pull-up takes back its page number and append flag.
		mUserManager.getUserInfoByKid(index, userid, new MCallBack() {
			@Override
			public void success(Object res) {
				showInfo((JSONObject) res);
				mPullRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void faild(String errorMessage) {
				if (loadmore) {
					loadmore = false;
					index--;
				}
				mPullRefreshListView.onRefreshComplete();
				showToastMessage(errorMessage);
			}
		});
	}
	
	protected void showInfo(JSONObject res) {
		// Missing fields fall back to empty strings, so the name view shows blank rather than
		// failing.
		String name = res.optString("username", ""),imgurl = res.optString("headimageurl", "");
		nameView.setText(name);
		// The full address is kept in imageurl for the large-picture popup in onClick.
		this.imageurl = "http://m.flightclub.example/res/images/user/icon/" + imgurl;
		if(TextUtils.isEmpty(imgurl)){
			headView.setImageResource(R.drawable.fly_share_bg);
		} else {
			VolleyManager.getInstance(this).setImageView(this.imageurl, headView);
		}
		int score = res.optInt("score", 0);
		// MUtil picks the level icon from the score, which defaults to 0 when absent.
		levelIcon.setImageResource(MUtil.getLevelIcon(score));
		// The badge shows only when the type is 2 or 3 and the status is 1. For example, type 3
		// with status 1 shows it, type 2 with status 0 hides it, and the defaults 1 and 0 hide it.
		int verifytype=res.optInt("verifytype", 1),verifystatus=res.optInt("verifystatus", 0);
		if(verifytype==2 && verifystatus==1){
			verifyIcon.setVisibility(View.VISIBLE);
			verifyIcon.setImageResource(R.drawable.renz);
		}else if(verifytype==3 && verifystatus==1){
			verifyIcon.setVisibility(View.VISIBLE);
			verifyIcon.setImageResource(R.drawable.renz);
		}else{
			verifyIcon.setVisibility(View.GONE);
		}
		// Sex 1, also the default, gets the sex_w drawable with the sex_m colour, and any other
		// value gets the reverse.
		int sex=res.optInt("sex", 1),age=res.optInt("age", 0);
		ageView = (TextView) findViewById(R.id.age_view);
		if (sex == 1) {
			Drawable img_sex = getResources().getDrawable(R.drawable.sex_w);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first, or the icon would not appear.
			img_sex.setBounds(0, 0, img_sex.getMinimumWidth(),
					img_sex.getMinimumHeight());
			ageView.setCompoundDrawables(img_sex, null, null, null);
			ageView.setTextColor(getResources().getColor(R.color.sex_m));
		} else {
			Drawable img_sex = getResources().getDrawable(R.drawable.sex_m);
			img_sex.setBounds(0, 0, img_sex.getMinimumWidth(),
					img_sex.getMinimumHeight());
			ageView.setCompoundDrawables(img_sex, null, null, null);
			ageView.setTextColor(getResources().getColor(R.color.sex_w));
		}
		// Concatenating with an empty string turns the int into text; a missing age shows as 0.
		ageView.setText(age + "");
		
		JSONArray list = res.optJSONArray("topiclist");
		// With no topics this returns before the adapter and pull mode are touched. The header
		// fields above are already updated; an empty pull-up page takes back its page number and
		// append flag.
		if(list == null || list.length() == 0 ) {
			if (loadmore) {
				loadmore = false;
				index--;
			}
			return;
		}
		ArrayList<TopicModel> topiclist = new ArrayList<TopicModel>();
		// Each array element is decoded into a TopicModel in server order.
		for (int i = 0; i < list.length(); i++) {
			JSONObject obj = list.optJSONObject(i);
			TopicModel model = new TopicModel().decode(obj);
			topiclist.add(model);
		}
		// A pull-up appends to the current rows. A first load or pull-down replaces them and pins
		// index back to 1.
		if (loadmore) {
			mTopicListAdapter.addData(topiclist);
		} else {
			index = 1;
			mTopicListAdapter.setData(topiclist);
		}
		loadmore = false;
		// a full page (20 items) means more may follow, so allow pulling up
		if(topiclist.size() < 20){
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_icon:
			// A new popup is built on each tap and fills the screen. The background drawable and
			// focus let outside touches and the back key dismiss it.
			pop = new PopupWindow(this);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			View viewPic = LayoutInflater.from(this).inflate(
					R.layout.pop_show_large_pic, null);
			ImageView largePic = (ImageView) viewPic.findViewById(R.id.large_pic);
			VolleyManager.getInstance(this).setImageView(imageurl, largePic);
			pop.setContentView(viewPic);
			pop.showAtLocation(headView, Gravity.CENTER, 0, 0);
			// Tapping the large picture itself also closes the popup.
			largePic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			break;
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The refresh header shows the current system time from MUtil as its last-updated text.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新时间:" + MUtil.getSysTime(this));
		// Going back to page 1 while loadmore stays false makes showInfo replace the list.
		index = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page number is advanced before the request, and loadmore tells showInfo to append
		// the result; a failed or empty page undoes both.
		index++;
		loadmore = true;
		getData();
	}
	
	/**
	 * Toggles the praise on the coach. It sends 1 when the coach is already praised and 0
	 * otherwise, with the coach's user id, then mirrors the server's answer in the count text and
	 * icon.
	 */
	class PariseListener implements View.OnClickListener {

		private Context mContext;

		public PariseListener(Context context) {
			mContext = context;
		}

		@Override
		public void onClick(View v) {
			GameManager.getInstence(mContext).putLike(0,
					coach.isPraisestatus() ? 1 : 0, coach.getUserid(),
					new MCallBack() {

						@Override
						public void success(Object res) {
							// A result of 1, which is also the default when the key is absent,
							// counts as failure. Any other value flips the local state.
							int state = ((JSONObject) res).optInt("result", 1);
							if (state == 1) {
								showToastMessage("点赞失败!");
							} else {
								// The count moves by one in the same direction as the flag. For
								// example, 5 unpraised becomes 6 with coach_unzan, and 6 praised
								// becomes 5 with coach_zan.
								if (!coach.isPraisestatus()) {
									coach.setPraisestatus(true);
									pariseCount.setText(String.valueOf(coach
											.getPraisecount() + 1));
									coach.setPraisecount(coach.getPraisecount() + 1);
									zanImg.setImageResource(R.drawable.coach_unzan);
								} else {
									coach.setPraisestatus(false);
									pariseCount.setText(String.valueOf(coach
											.getPraisecount() - 1));
									coach.setPraisecount(coach.getPraisecount() - 1);
									zanImg.setImageResource(R.drawable.coach_zan);
								}
							}
						}

						@Override
						public void faild(String errorMessage) {
							// A transport failure leaves the flag, count and icon unchanged and
							// only shows the error.
							showToastMessage("点赞失败："
									+ errorMessage);
						}
					});
		}
	}
	
	class FocusListener implements View.OnClickListener {

		private ImageButton focusBtn;
		private Context mContext;
		private String coachid;
		private int focusStu;
		private int pos;

		/**
		 * Keeps the button, context and coach id it is given.
		 */
		public FocusListener(ImageButton focusBtn, Context context,
				String coachid) {
			this.mContext = context;
			this.coachid = coachid;
			this.focusBtn = focusBtn;
		}

		@Override
		public void onClick(View v) {
		}
	}
}
