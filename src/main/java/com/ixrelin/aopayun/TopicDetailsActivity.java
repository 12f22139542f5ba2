/*
 * Shows one topic, chosen by the "tid" extra, together with its comments. The topic's author, text
 * and images fill a header view placed above a pull-to-refresh comment list. initData fetches page
 * index through GroupManager; on success the decoded TopicModel replaces topic, and showData
 * refills the header and appends or replaces comments according to loadmore. The commit button
 * posts a comment through NewsManager and, on success, adds a locally built CommentModel to the
 * list. The title bar's right icon opens a popup with share and report entries.
 */
package com.ixrelin.aopayun;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelin.aopayun.adapter.CommentListAdapter;
import com.ixrelin.aopayun.adapter.MyBannerPagerAdapter;
import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.BigImageShowLisener;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.GroupManager;
import com.ixrelin.aopayun.manager.NewsManager;
import com.ixrelin.aopayun.manager.UserManager;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.CommentModel;
import com.ixrelin.aopayun.model.TopicModel;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.widget.MyBannerLayout;
import com.ixrelin.aopayun.widget.MyGridView;
import com.ixrelin.aopayun.widget.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class TopicDetailsActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private String title;
	protected TopicModel topic;
	private TextView mTitle;
	private MyBannerLayout mBannerView;
	private PopupWindow mPopupWindow;
	private TextView tv_title;
	private TextView tv_content, comm_commit, tv_username, tv_time;
	private RoundImageView riv_icon;
	private EditText comm_content;
	private GroupManager mGroupManager;
	private String tid;
	private MyGridView gv_images;
	private PullToRefreshListView mPullRefreshListView;
	private CommentListAdapter mCommentListAdapter;
	private MyBannerPagerAdapter mPagerAdapter;
	/**
	 * index is the comment page passed to getTopicInfoByTid. loadmore marks a pull-up response to
	 * be appended.
	 */
	private int index = 1;
	private boolean loadmore = false;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_topic_detail);
		mGroupManager = GroupManager.getInstence(this);
		initView();
		// initView must come first, because initVar writes to tv_title and starts the first load,
		// whose callbacks use mPullRefreshListView.
		initVar();
		initTitle();

	}

	private void initTitle() {
		mTitle = ((TextView) findViewById(R.id.base_title_text));
		mTitle.setText("话题");
		findViewById(R.id.base_title_icon_right).setOnClickListener(this);
		findViewById(R.id.base_title_icon_right).setVisibility(View.VISIBLE);

	}

	private void initVar() {
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");

		// The title comes only from this extra, since showData never sets tv_title.
		if (intent.hasExtra("title")) {
			title = intent.getStringExtra("title");
			tv_title.setText(title);
		}
		initData();
	}

	private void initData() {
		// Every page request returns the whole topic again, so topic is overwritten on each
		// success.
		mGroupManager.getTopicInfoByTid(index, tid, new MCallBack() {

			@Override
			public void success(Object res) {
				topic = new TopicModel().decode((JSONObject) res);
				showData();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void faild(String errorMessage) {
				// Reverses a failed pull-up, so index goes from 3 back to 2 and the next pull-up
				// retries page 3.
				if (loadmore) {
					loadmore = false;
					index--;
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(this);
		listView = mPullRefreshListView.getRefreshableView();
		mCommentListAdapter = new CommentListAdapter(this);
		listView.setAdapter(mCommentListAdapter);
		mCommentListAdapter
				.setOnItemClickListener(mCommentListAdapter.getListener());
		// The header is inflated without a parent and added as a list header. Its views must
		// therefore be found through headView, not through the activity.
		View headView = LayoutInflater.from(this).inflate(
				R.layout.topic_detail_head, null);
		listView.addHeaderView(headView);

		tv_content = (TextView) headView.findViewById(R.id.topic_content);
		tv_title = (TextView) headView.findViewById(R.id.topic_title);
		riv_icon = (RoundImageView) headView.findViewById(R.id.head_icon);
		tv_username = (TextView) headView.findViewById(R.id.username);
		tv_time = (TextView) headView.findViewById(R.id.topic_time);
		tv_title = (TextView) headView.findViewById(R.id.topic_title);
		gv_images = (MyGridView) headView.findViewById(R.id.topic_images);

		tv_title.getPaint().setFakeBoldText(true);
		riv_icon.setOnClickListener(this);
		// The comment input and its commit button belong to the activity layout, not to the
		// header.
		comm_commit = (TextView) findViewById(R.id.commit);
		comm_content = (EditText) findViewById(R.id.content);
		comm_commit.setOnClickListener(this);
	}

	private void showData() {
		// The avatar is loaded only for a non-empty file name, appended to the user icon base
		// path.
		if (!TextUtils.isEmpty(topic.headimageurl)) {
			VolleyManager.getInstance(this).setImageView(
					"http://m.app.example/res/images/user/icon/" + topic.headimageurl, riv_icon);
		}

		// The image grid appears only when the topic has an image array.
		if (topic.getImages() != null) {
			gv_images.setVisibility(View.VISIBLE);
			gv_images.setAdapter(new ImageListAdapter(topic.getImages()));
		} else {
			gv_images.setVisibility(View.GONE);
		}
		tv_username.setText(topic.username);
		if (TextUtils.isEmpty(topic.content))
			tv_content.setVisibility(View.GONE);
		else
			tv_content.setText(topic.content);
		// Fewer than 20 comments allows pull-down only. Exactly 20 or more, or a null list, allows
		// pull-up only, so a full first page of 20 turns off pull-down refresh.
		if (topic.commentList != null && topic.commentList.size() < 20) {
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}

		// loadmore is set only by pull-up and cleared here (or when that pull-up fails), so the next
		// response replaces the list unless another pull-up happens first.
		if (loadmore) {
			mCommentListAdapter.addData(topic.commentList);
		} else {
			mCommentListAdapter.setData(topic.commentList);
		}
		loadmore = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.commit:
			putComm();
			break;
		case R.id.head_icon:
			// Taps on the avatar before the first load has succeeded are ignored.
			if (topic == null) break;
			Intent intents = new Intent(this, UserInfoActivity.class);
			// The profile screen receives the author's kid and username.
			intents.putExtra("kid", topic.kid);
			intents.putExtra("username", topic.username);
			startActivity(intents);
			break;
		case R.id.base_title_icon_right:
			showPopWindow();
			break;
		// The share entry only closes the popup.
		case R.id.share_layout:
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.report_layout:
			// The topic id is sent to the report screen under the key "rid".
			Intent intent = new Intent(this, AppReportActivity.class);
			intent.putExtra("rid", tid);
			gotoActivityByIntent(intent);
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出菜单
	 */
	private void showPopWindow() {
		// A fresh menu view is inflated, and listeners attached, on every call.
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(
						com.ixrelin.aopayun.R.layout.game_detail_share_window,
						null);
		RelativeLayout shareLayout = (RelativeLayout) view
				.findViewById(com.ixrelin.aopayun.R.id.share_layout);
		RelativeLayout reportLayout = (RelativeLayout) view
				.findViewById(R.id.report_layout);
		reportLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);

		// The PopupWindow is built on the first call only and then reused.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}

		mPopupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		mPopupWindow.setBackgroundDrawable(dw);

		// The popup drops down below the inherited title-bar right icon, 10 px lower.
		mPopupWindow.showAsDropDown(mBaseTitleIconRight, 0, 10);
		mPopupWindow.update();
	}

	/**
	 * 提交评论
	 */
	private void putComm() {
		// The text is captured as final so the success callback can put it into the local comment.
		final String content = comm_content.getText().toString();
		NewsManager.getInstance(this).putTopicComm(tid, content,
				new MCallBack() {

					@Override
					public void success(Object res) {
						showToastMessage("提交成功");
						comm_content.setText("");
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								comm_content.getWindowToken(), 0);
						// Instead of reloading, the new comment is built from the current user's
						// name, avatar and the current time, then added to the adapter.
						CommentModel model = new CommentModel();
						model.commentaryContext = content;
						model.uname = UserManager
								.getInstence(getApplicationContext()).getUser().username;
						model.headimageurl = UserManager
								.getInstence(getApplicationContext()).getUser().avatar;
						model.dateStr = MUtil.getStringTime(System
								.currentTimeMillis());
						mCommentListAdapter.addModel(model);
					}

					@Override
					public void faild(String errorMessage) {
						showToastMessage(errorMessage);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新时间:" + MUtil.getSysTime(this));
		// Pull-down restarts at page 1. loadmore is already false after any completed response, so
		// showData replaces the list.
		index = 1;
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// loadmore is set before the request so showData appends this page; a failure undoes both.
		loadmore = true;
		index++;
		initData();
	}

	/**
	 * Grid adapter over image file names: the count is the array length, getItem returns null and
	 * getItemId returns 0.
	 */
	class ImageListAdapter extends BaseAdapter {

		private String[] urls;
		ArrayList<String> imageArray;

		public ImageListAdapter(String[] urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			Holder holder;
			// A recycled row reuses its Holder, so the ImageView lookup happens only once per
			// inflated row.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater
						.from(getApplicationContext())
						.inflate(R.layout.gridview_image_item,
								null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String url = "http://m.app.example/res/images/topic/" + urls[position];
			// The full URL list lets a tap open the big-image viewer over all images. For example,
			// with three names, tapping the second passes three URLs and position 1.
			imageArray = new ArrayList<String>();
			for (int i = 0; i < getCount(); i++) {
				imageArray.add("http://m.app.example/res/images/topic/" + urls[i]);
			}
			VolleyManager.getInstance(getApplicationContext()).setImageView(
					url, holder.image);
			holder.image.setOnClickListener(new BigImageShowLisener(TopicDetailsActivity.this,
					imageArray, position));
			return convertView;
		}

		private class Holder {
			private ImageView image;
		}
	}
}
