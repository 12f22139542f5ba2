/*
 * Shows a group's details in a list header above its topic list. From this screen the user can
 * join or leave the group, view the icon enlarged, share to WeChat and open the chat input.
 * initView inflates the header; onResume and pull-down load page 1 through
 * GroupManager.getGroupInfoByGid, and pull-up fetches the next page, with index and loadmore
 * shared between the callbacks. showData refills the header on every response and picks the
 * refresh mode from the page size. Joining and leaving ask for confirmation, then update the join
 * flag, button text, post bar and a local member count without reloading.
 */
package com.ixrelin.aopayun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelin.aopayun.adapter.TopicListAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.DialogManager;
import com.ixrelin.aopayun.manager.GroupManager;
import com.ixrelin.aopayun.manager.ShareManager;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.GroupModel;
import com.ixrelin.aopayun.utils.BitmapUtils;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.widget.DialogFactory;
import com.ixrelin.aopayun.widget.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 部落详情
 *
 */
public class GroupDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener {

	private TextView mTitle;
	/**
	 * Share menu popup, created on the first showPopWindow call and reused on later ones.
	 */
	PopupWindow mPopupWindow; 
	
	
	private ImageView iv_cover;
	private TextView tv_topic;
	private TextView tv_talk;
	private RoundImageView riv_icon;
	private TextView tv_name;
	private TextView tv_brief;
	private TextView tv_adminname;
	private TextView tv_time;
	private TextView tv_member;
	private PullToRefreshListView mPullRefreshListView;
	private TopicListAdapter mTopicListAdapter;
	private ListView listView;
	private View sayView;
	/**
	 * Group id from the launching intent; it is passed to every GroupManager call and to
	 * ChatInputActivity.
	 */
	private String gid;
	protected GroupModel group;
	private GroupManager mGroupManager;
	private TextView bt_join;
	/**
	 * Title taken from the intent when present; while it is set, showData leaves the title alone
	 * instead of using the loaded group name.
	 */
	private String groupname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_group_detail);
		mGroupManager = GroupManager.getInstence(this);
		// initView runs before the first load, so the header views already exist when showData
		// fills them.
		initView();
		initVar();
		initTitle();
		
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(this);
		listView = mPullRefreshListView.getRefreshableView();
		mTopicListAdapter = new TopicListAdapter(this);
		listView.setAdapter(mTopicListAdapter);
		mTopicListAdapter.setOnItemClickListener(mTopicListAdapter.getListener());
		sayView = findViewById(R.id.say_view);
		sayView.setOnClickListener(this);
		
		View headView = LayoutInflater.from(this).inflate(R.layout.group_detail_head, null);
		// The header is added before any data arrives, so it scrolls with the topics and shifts
		// every topic row's list position by one.
		listView.addHeaderView(headView);
		iv_cover = (ImageView)headView.findViewById(R.id.image);
		riv_icon = (RoundImageView) headView.findViewById(R.id.head_icon);
		tv_name = (TextView) headView.findViewById(R.id.group_name);
		tv_brief = (TextView) headView.findViewById(R.id.group_brief);
		tv_adminname = (TextView) headView.findViewById(R.id.group_adminname);
		tv_time = (TextView) headView.findViewById(R.id.group_create_time);
		tv_member = (TextView) headView.findViewById(R.id.group_member);
		tv_topic = (TextView) headView.findViewById(R.id.num_topic);
		tv_talk = (TextView) headView.findViewById(R.id.num_talk);
		bt_join = (TextView) headView.findViewById(R.id.btn_join);
		bt_join.setOnClickListener(this);
		riv_icon.setOnClickListener(this);
	}

	private void initVar() {
		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		
		if(intent.hasExtra("gname")) {
			groupname = intent.getStringExtra("gname");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume fetches page 1 again, refilling the header and the topic list.
		index = 1;
		initData();
	}
	private void initTitle() {
		findViewById(R.id.base_title_icon_right).setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.base_title_text);
		if(!TextUtils.isEmpty(groupname))
			mTitle.setText(groupname);
	}
	
	private int index = 1;
	private boolean loadmore = false;
	
	/**
	 * 加载网络数据
	 */
	private void initData() {
		// One request returns both the group details and the topic page for index; on success it
		// is decoded into group before showData reads it.
		mGroupManager.getGroupInfoByGid(index, gid, new MCallBack() {

			@Override
			public void success(Object res) {
				group = (new GroupModel()).decode((JSONObject) res);
				showData();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void faild(String errorMessage) {
				if(loadmore) {
					loadmore = false;
					// Rolls back the page advanced in onPullUpToRefresh, so the failed page is
					// requested again on the next pull.
					index--;
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	
	private void showData() {
		// The title is filled from the loaded data only when no name came with the intent.
		if (TextUtils.isEmpty(groupname)) {
			mTitle.setText(group.getName());
		}
		// Only members see the post bar, and the header button offers the opposite of the current
		// state.
		if(group.isJoin()) {
			sayView.setVisibility(View.VISIBLE);
			bt_join.setText("退出");
		} else {
			sayView.setVisibility(View.GONE);
			bt_join.setText("加入");
		}
		VolleyManager.getInstance(this).setImageView("http://m.sample-group.example/res/images/group/" + group.getCoverurl(),iv_cover);
		VolleyManager.getInstance(this).setImageView("http://m.sample-group.example/res/images/group/" + group.getIconurl(),riv_icon);
		tv_name.setText(group.getName());
		tv_brief.setText(group.getDesc());
		tv_name.setText(group.getName());
		tv_adminname.setText(group.getAdminname());
		tv_time.setText(group.getCreate_time());
		tv_member.setText(String.valueOf(group.getMember()));
		tv_topic.setText("话题："+String.valueOf(group.getTopic()));
		tv_talk.setText("讨论："+String.valueOf(group.getDiscuss()));
		// Fewer than 20 topics is taken as the last page and only pull-down stays; otherwise only
		// pull-up is allowed. A null list also lands in the else branch.
		if(group.topicList!=null && group.topicList.size()<20) {
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
		// loadmore is cleared after use, so the next load replaces the list unless a pull-up sets
		// it again.
		if(loadmore) {
			mTopicListAdapter.addData(group.topicList);
		} else {
			mTopicListAdapter.setData(group.topicList);
		}
		loadmore = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both the post bar and the chat button open ChatInputActivity with the group id.
		case R.id.say_view:
		case R.id.game_group_chat_btn:	// 点击发布聊天框
			Intent intent = new Intent(this, ChatInputActivity.class);
			intent.putExtra("gid", gid);
			gotoActivityByIntent(intent);
			break;

		case R.id.head_icon:		// 点击头像
			// The icon name comes from group, so nothing happens until a load has succeeded.
			if(group == null) break;
			// 展示大图
			pop = new PopupWindow(this);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);	
			pop.setOutsideTouchable(true);
			View viewPic=LayoutInflater.from(this).inflate(R.layout.pop_show_large_pic, null);
			ImageView largePic = (ImageView) viewPic.findViewById(R.id.large_pic);
			VolleyManager.getInstance(this).setImageView("http://m.sample-group.example/res/images/group/" + group.getIconurl(),largePic);
			pop.setContentView(viewPic);
			pop.showAtLocation(riv_icon, Gravity.CENTER, 0, 0);
			largePic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			break;
			
		case R.id.base_title_icon_right:			// 点击分享
			// Opens the share dialog from ShareManager; its share item returns here as
			// share_layout.
			ShareManager.getInstance(this).showGroupShare();
			break;
		case R.id.share_layout:		// 点击分享弹出框里的分享
			DialogFactory.showShareView(this, new DialogFactory.OnWhichListener() {
				
				@Override
				public void onConfirmClick(int which) {
					// A which of 1 shares into a single chat and any other value posts to the
					// timeline; type 0 selects the share text rather than the invite text.
					if(which==1) {
						shareToWX(0, false);
					}else{
						shareToWX(0, true);
					}
				}
			});
			break;

		case R.id.report_layout:  // 在弹出框中点击广场
			Intent intent2 = new Intent(this, MainTabActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		case R.id.btn_join:       // 加入或退出
			// Joining and leaving both go through gameJoin after confirmation; the prompt reflects
			// the current join state.
			if(group == null) break;
			String msg;
			if(group.isJoin()) {
				msg = "确定退出本部落么?";
			} else {
				msg = "确定加入本部落么?";
			}
			DialogFactory.showCommDialog2(this, msg, "", "确定", new DialogFactory.OnWhichListener() {
				
				@Override
				public void onConfirmClick(int which) {
					// The which value is ignored, so any confirm callback sends the join or leave
					// request.
					gameJoin();
				}
			});
			break;
		default:
			break;
		} 
	}
	


		private void showPopWindow() {
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.game_detail_share_window, null);
			
			RelativeLayout shareLayout = (RelativeLayout) view.findViewById(R.id.share_layout);
			RelativeLayout squareLayout = (RelativeLayout) view.findViewById(R.id.report_layout);
			
			squareLayout.setOnClickListener(this);
			shareLayout.setOnClickListener(this);
			
			
			
			// Only the first call builds the popup, so the view inflated on that call is the one
			// it keeps.
			if(mPopupWindow == null){
				mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			}
			mPopupWindow.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			mPopupWindow.setBackgroundDrawable(dw);
			// Drops the menu below the title bar's right icon, offset 10 pixels down.
			mPopupWindow.showAsDropDown(mBaseTitleIconRight,0,10);
			mPopupWindow.update();
		}
		
		// 分享到微信
	
		/**
		 * @param type 0：分享；其他：邀请
		 */
		private void shareToWX(int type,boolean isTimeLine) {
			// 将该app注册到微信
			final IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
			// Without WeChat installed only a notice dialog is shown and no request is sent.
			if(!wxapi.isWXAppInstalled()) {			// 微信没有安装
				DialogManager dialogManager = new DialogManager(this);
				dialogManager.simplePrevent(getString(R.string.no_install_wx));
			} else {									// 微信已经安装
				
				// The app is registered with the API object before sendReq is called on it.
				wxapi.registerApp("YOUR_WX_APP_ID");
				
				String shareTxt;
				// type 0 uses the share text and any other value uses the invite text; the title
				// and the description are the same string.
				if(type==0) {
					shareTxt = getResources().getString(R.string.share_wx_txt);
				} else {
					shareTxt = getResources().getString(R.string.inivte_wx_txt);
				}
					
				// 设置title和描述
				String shareDesc = shareTxt;
				
				// 初始化一个WXWebpageObject，填写url  
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "http://www.sample-share.example";
				WXMediaMessage msg = new WXMediaMessage(webpage);   
				msg.title = shareTxt;   		// title 
				msg.description = shareDesc;  				// 描述
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);  // 缩略图
				// Thumbnail bytes come from the app logo, compressed by BitmapUtils.
				byte[] data = BitmapUtils.compressBmpToByteArray(thumb,200,true);
				msg.thumbData = data;  
				// 构造一个Req   
				SendMessageToWX.Req req = new SendMessageToWX.Req();   
				// The current time in milliseconds gives each request its own transaction tag.
				req.transaction = String.valueOf(System.currentTimeMillis());   
				req.message = msg;   
				// isTimeLine selects the timeline scene over a single-session chat.
				req.scene = isTimeLine?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;  
				wxapi.sendReq(req);  
			}
		}
		
		private void gameJoin() {
			// Passes the current join flag, so the same call serves both joining and leaving.
			GroupManager.getInstence(this).join(gid, group.isJoin(),new MCallBack() {
				
				@Override
				public void success(Object res) {
					JSONObject json = (JSONObject) res;
					// Only status 100 counts as success; a missing status defaults to 101 and is
					// reported as a failure.
					int status = json.optInt("status", 101);
					if(status!=100) {
						Toast.makeText(getApplicationContext(), "操作失败!" , Toast.LENGTH_SHORT).show();
					} else {
						// count starts at 0 and is seeded from the loaded member total on the
						// first success, then adjusted locally; with 12 members, joining shows 13
						// and leaving afterwards shows 12.
						if(count==0) {
							count = group.getMember();
						}
						if(!group.isJoin()) {
							group.setJoin(true);
							bt_join.setText("退出");
							sayView.setVisibility(View.VISIBLE);
							count++;
							tv_member.setText(String.valueOf(count));
							Toast.makeText(getApplicationContext(), "加入成功" , Toast.LENGTH_SHORT).show();
						} else {
							group.setJoin(false);
							bt_join.setText("加入");
							sayView.setVisibility(View.GONE);
							count--;
							tv_member.setText(String.valueOf(count));
							Toast.makeText(getApplicationContext(), "退出成功" , Toast.LENGTH_SHORT).show();							
						}
					}
				}
				
				@Override
				public void faild(String errorMessage) {
					Toast.makeText(getApplicationContext(), errorMessage , Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		private void gameExit() {
			
		}

		/**
		 * @param tag 
		 * 	1：邀请到会话；2：邀请到朋友圈
		 */
		private void invite(int tag) {
			// tag 1 invites into a single chat and tag 2 posts to the timeline, both with the
			// invite text; any other tag does nothing.
			switch (tag) {
			case 1:
				shareToWX(1,false);
				break;
			case 2:
				shareToWX(1,true);
				break;
			default:
				break;
			}
		}
		
		/**
		 * Local member tally used by gameJoin; 0 means it has not yet been seeded from group.
		 */
		private int count;
		/**
		 * Large-icon popup, kept as a field so its click listener can dismiss it.
		 */
		private PopupWindow pop;


		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(
							"最后更新时间:" + MUtil.getSysTime(this));
			index = 1;
			initData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// loadmore is set before index is advanced, so showData appends the page and a failure
			// can roll index back.
			loadmore = true;
			index++;
			initData();
		}
		
		/**
		 * Keeps the given Context; its click handler does nothing.
		 */
		class PariseListener implements View.OnClickListener {
			private Context mContext;
			
			public PariseListener(Context context) {
				this.mContext = context;
			}

			@Override
			public void onClick(View view) {
				
			}
		}
}
