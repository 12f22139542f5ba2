/*
 * Backs a grid of FlyMemberModel entries, each showing an avatar, a bold nickname, a verify mark,
 * a group cover, a title, optional text, up to three thumbnails, a comment count, a group name and
 * a formatted time. Rows come in through setData or updateData; getView recycles cells through a
 * Holder tag and rebinds their views on each call. Covers and thumbnails load through one
 * ImageLoader with a file cache built in init, while avatars go through VolleyManager. Row taps go
 * to the listener set by setOnItemClickListener, and getListener returns one that opens
 * UserInfoActivity for the entry's user.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.UserInfoActivity;
import com.ixrelin.aopayun.libs.BaseFragmentActivity;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.FlyMemberModel;
import com.ixrelin.aopayun.utils.ImageFileCache;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class GridViewFlyMemberAdapter extends BaseAdapter implements
		View.OnClickListener {

	private static final String TAG = "GridViewAdapter";

	private BaseFragmentActivity fragmentContext;
	public static final int PAGE_PERSONAL_HOME_PAGE = 1;
	private RequestQueue queue;
	/**
	 * Used for every cover and thumbnail of this adapter's cells; each adapter instance has its
	 * own.
	 */
	private ImageLoader imageLoader;

	/**
	 * Null until setData or updateData supplies a list, and getCount reports 0 meanwhile. The
	 * caller's list object is kept as is.
	 */
	private List<FlyMemberModel> list = null;

	private Context context;
	private LayoutInflater inflater;

	private Fragment rootFragment;

	public GridViewFlyMemberAdapter(Context context) {
		init(context);

	}

	private void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		// Each adapter instance builds its own ImageFileCache on the app's one Volley request queue.
		imageLoader = new ImageLoader(VolleyManager.getInstance(context.getApplicationContext()).getRequestQueue(),
				new ImageFileCache());
	}

	/**
	 * Stores the list without calling notifyDataSetChanged; updateData stores and redraws.
	 */
	public void setData(List<FlyMemberModel> list) {
		this.list = list;
	}

	public void updateData(List<FlyMemberModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends into the stored list, so setData or updateData must have supplied a non-null list
	 * first.
	 */
	public void addData(ArrayList<FlyMemberModel> dataList) {
		list.addAll(dataList);
		notifyDataSetChanged();
	}

	public void updateData() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * Returns the boxed position, not the FlyMemberModel; getItemId also returns the position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// Inflated without a parent. All child views are looked up once here and kept in the
			// Holder tag, so a recycled cell is only rebound.
			convertView = inflater.inflate(R.layout.gridview_fly_member_item, null);
			// 主干图
			holder.mMianImageIv = (NetworkImageView) convertView.findViewById(R.id.main_image);
			// 头像
			holder.mHeadImageIv = (RoundImageView) convertView.findViewById(R.id.head_image);
			// 昵称
			holder.mNickNameTv = (TextView) convertView.findViewById(R.id.username);
			// 加V标识
			holder.mVriefy = convertView.findViewById(R.id.verify_view);
			// 文字部分
			holder.mContentTv = (TextView) convertView.findViewById(R.id.content);
			// 标题
			holder.mTitleTv = (TextView) convertView.findViewById(R.id.title);
			holder.mTopicTimeTv = (TextView) convertView
					.findViewById(R.id.topic_time);
			holder.mTopicCommNumTv = (TextView) convertView.findViewById(R.id.commnum);
			holder.mGroupNameTv = (TextView) convertView
					.findViewById(R.id.group_name);

			holder.images = convertView.findViewById(R.id.topic_imgs);
			holder.image1 = (NetworkImageView) convertView
					.findViewById(R.id.topic_img1);
			holder.image2 = (NetworkImageView) convertView
					.findViewById(R.id.topic_img2);
			holder.image3 = (NetworkImageView) convertView
					.findViewById(R.id.topic_img3);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (list == null && list.size() == 0) {
			return null;
		}
		final FlyMemberModel model = list.get(position);
		// The avatar URL joins a fixed base with getImageurl(). An empty name sets the placeholder
		// resource instead, so a recycled cell drops the avatar of the row it showed before.
		final String imageurl = "http://m.site.example/res/images/user/icon/" + model.getImageurl();
		if (TextUtils.isEmpty(model.getImageurl())) {
			holder.mHeadImageIv.setImageResource(R.drawable.fly_share_bg);
		} else {
			VolleyManager.getInstance(context).setImageView(imageurl,holder.mHeadImageIv);
		}

		String coverurl = "http://m.site.example/res/images/group/" + model.cover;
		// The cover is only loaded when a name exists. Otherwise the cell shows the placeholder,
		// not the cover a recycled cell showed before.
		if (!TextUtils.isEmpty(model.cover)) {
			holder.mMianImageIv.setDefaultImageResId(R.drawable.fly_share_bg);
			holder.mMianImageIv.setErrorImageResId(R.drawable.fly_share_bg);
			holder.mMianImageIv.setImageUrl(coverurl, imageLoader);
		} else {
			holder.mMianImageIv.setDefaultImageResId(R.drawable.fly_share_bg);
			holder.mMianImageIv.setImageUrl(null, imageLoader);
		}
		// 昵称
		holder.mNickNameTv.getPaint().setFakeBoldText(true);
		// With n image names, the first min(n, 3) slots are shown and filled in order and the
		// remaining slots are hidden; for example, 2 names fill slots one and two and hide slot
		// three. A null array or an empty one hides the whole strip.
		if (model.getImages() != null) {
			holder.images.setVisibility(View.VISIBLE);
			String path = "http://m.site.example/res/images/topic/";
			int len = model.getImages().length;
			if (len == 1) {
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.GONE);
				holder.image3.setVisibility(View.GONE);
				holder.image1.setImageUrl(path + model.getImages()[0],
						imageLoader);
			} else if (len == 2) {
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				holder.image3.setVisibility(View.GONE);
				holder.image1.setImageUrl(path + model.getImages()[0],
						imageLoader);
				holder.image2.setImageUrl(path + model.getImages()[1],
						imageLoader);
			} else if (len >= 3) {
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				holder.image3.setVisibility(View.VISIBLE);
				holder.image1.setImageUrl(path + model.getImages()[0],
						imageLoader);
				holder.image2.setImageUrl(path + model.getImages()[1],
						imageLoader);
				holder.image3.setImageUrl(path + model.getImages()[2],
						imageLoader);
			} else if (len == 0) {
				holder.images.setVisibility(View.GONE);
			}
		} else {
			holder.images.setVisibility(View.GONE);
		}
		holder.mNickNameTv.setText(model.getUsername());
		holder.mTitleTv.setText(model.title);
		// An empty or null text hides the content line. A non-empty one sets it visible again,
		// since a recycled cell may have hidden it.
		if (TextUtils.isEmpty(model.content)) {
			holder.mContentTv.setVisibility(View.GONE);
		} else {
			holder.mContentTv.setVisibility(View.VISIBLE);
			holder.mContentTv.setText(model.content);
		}
		// The verify mark appears only when getUsertype() returns 3 and is hidden for any other
		// value.
		if (model.getUsertype() == 3) {
			holder.mVriefy.setVisibility(View.VISIBLE);
		} else {
			holder.mVriefy.setVisibility(View.GONE);
		}
		// Appending an empty string makes the argument text, so setText takes the text overload
		// and never reads the count as a resource id.
		holder.mTopicCommNumTv.setText(model.commnum + "");
		holder.mGroupNameTv.setText(model.groupname);
		holder.mTopicTimeTv
				.setText(MUtil.getFmatTime(model.createtime));
		// Each bind sets a fresh listener holding this position's model. setOnItemClickListener
		// must be called before any tap, as the stored listener is used without a check.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				memberItemClickListener.onClick(model);
			}
		});
		return convertView;
	}

	private class Holder {
		private RoundImageView mHeadImageIv;
		private NetworkImageView mMianImageIv;
		private TextView mNickNameTv;
		private TextView mContentTv;

		private View mVriefy;

		private TextView mTitleTv;
		private TextView mTopicTimeTv;
		private TextView mTopicCommNumTv;
		private TextView mGroupNameTv;

		private View images;
		private NetworkImageView image1;
		private NetworkImageView image2, image3;
	}

	private OnMemberItemClickListener memberItemClickListener;

	public void setOnItemClickListener(OnMemberItemClickListener listener) {
		this.memberItemClickListener = listener;
	}

	private class MemberClickListener implements OnMemberItemClickListener {
		private Context mContext;

		public MemberClickListener(Context context) {
			mContext = context;
		}

		/**
		 * Opens UserInfoActivity with the user id under kid and the username under username, using
		 * the adapter's context.
		 */
		public void onClick(FlyMemberModel model) {
			Intent intent = new Intent(context, UserInfoActivity.class);
			intent.putExtra("kid", model.getUserid());
			intent.putExtra("username", model.getUsername());
			context.startActivity(intent);
		}
	}

	/**
	 * Each call returns a new listener that opens the tapped entry's user screen, ready for
	 * setOnItemClickListener.
	 */
	public OnMemberItemClickListener getListener() {
		return new MemberClickListener(context);
	}

	public interface OnMemberItemClickListener {

		void onClick(FlyMemberModel model);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Returns a copy of input in which char 12288 becomes 32, and each char strictly between 65280
	 * and 65375 is lowered by 65248, so 65375 itself is kept but 65374 becomes 126. Other chars
	 * pass through unchanged. A null input throws NullPointerException at toCharArray.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {// 空格
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

}
