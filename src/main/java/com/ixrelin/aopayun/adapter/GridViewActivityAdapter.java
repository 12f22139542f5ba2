/*
 * Backs a grid of activities, binding each ActivityModel's cover, title, start-to-end span, entry
 * count and a share or ended label. Covers load through one ImageLoader with a file cache, built
 * in init. Rows come in through setData or updateData, and addData may only follow one of them.
 * Row taps go to the listener from setOnItemClickListener; getListener returns one that opens the
 * activity detail screen. ToDBC is a standalone static character converter.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixrelin.aopayun.AppActivityDetailsActivity;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.libs.BaseFragmentActivity;
import com.ixrelin.aopayun.manager.ShareManager;
import com.ixrelin.aopayun.model.ActivityModel;
import com.ixrelin.aopayun.utils.ImageFileCache;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.manager.VolleyManager;

import java.util.ArrayList;
import java.util.List;

public class GridViewActivityAdapter extends BaseAdapter implements View.OnClickListener {

	private static final String TAG = "GridViewAdapter";

	private BaseFragmentActivity fragmentContext;
	public static final int PAGE_PERSONAL_HOME_PAGE = 1;
	private RequestQueue queue;
	private ImageLoader imageLoader;

	/**
	 * Null until setData or updateData supplies a list, and getCount reports 0 meanwhile. The
	 * caller's list object is kept, not copied.
	 */
	private List<ActivityModel> list = null;

	private Context context;
	private LayoutInflater inflater;

	private Fragment rootFragment;

	public GridViewActivityAdapter(Context context) {
		init(context);

	}

	private void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		// Each adapter instance builds its own ImageFileCache on the app's one Volley request queue.
		imageLoader = new ImageLoader(VolleyManager.getInstance(context.getApplicationContext()).getRequestQueue(), new ImageFileCache());
	}

	/**
	 * Stores the list without notifying, so the grid shows it only after a later notify or layout;
	 * updateData does both.
	 */
	public void setData(List<ActivityModel> list) {
		this.list = list;
	}

	public void updateData(List<ActivityModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends into the stored list, so setData or updateData must have supplied a non-null list
	 * first.
	 */
	public void addData(ArrayList<ActivityModel> dataList) {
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
	 * Returns the boxed position, not the ActivityModel; getItemId also returns the position.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		getItemViewType(position);
		Holder holder = null;
		// A new cell is inflated without a parent and keeps its views in a Holder tag; a recycled
		// cell reuses that Holder and is only rebound below.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.gridview_my_activity_item, null);
			// 主干图
			holder.mMianImageIv = (NetworkImageView) convertView.findViewById(R.id.main_image);

			holder.mTitleTv = (TextView) convertView.findViewById(R.id.title);
			holder.mTopicTimeTv = (TextView) convertView.findViewById(R.id.activity_my_time);
			holder.mTopicCommNumTv = (TextView) convertView.findViewById(R.id.commnum);
			holder.mShareTv = (TextView) convertView.findViewById(R.id.share);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (list == null && list.size() == 0) {
			return null;
		}
		final ActivityModel model = list.get(position);

		// Built before the empty check, so the share action receives this value even when the
		// picture name is empty.
		final String coverurl = "http://www.site.example/files/" + model.getActivitysPic();
		Log.i("result", "image=" + coverurl);

		// An empty picture name shows the placeholder directly. Otherwise the same placeholder
		// stands in while loading and on error, and imageLoader fetches the URL.
		if (TextUtils.isEmpty(model.getActivitysPic())) {
			holder.mMianImageIv.setImageResource(R.drawable.fly_share_bg);
		} else {
			holder.mMianImageIv.setDefaultImageResId(R.drawable.fly_share_bg);
			holder.mMianImageIv.setErrorImageResId(R.drawable.fly_share_bg);
			holder.mMianImageIv.setImageUrl(coverurl, imageLoader);
		}
		// 标题
		holder.mTitleTv.setText(model.getActivitysTitle());
		// 判断是否过期
		if (MUtil.isOverdue(model.getEndTime() + " 00:00:00")) {
			// A midnight time is appended to the end date before the expiry check. An ended
			// activity shows 已结束 and has no share listener.
			holder.mShareTv.setText("已结束");
			holder.mShareTv.setOnClickListener(null);
		} else {
			holder.mShareTv.setText("分享");
			// The share passes this row's title, cover URL, summary and id to ShareManager. A
			// fresh listener per bind keeps a recycled cell sharing its current model.
			holder.mShareTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareManager.getInstance(context).showActivityShare(model.getActivitysTitle(), coverurl, model.getActivitysSummary(), model.getActivitysId());
				}
			});
		}

		// 参与人数
		holder.mTopicCommNumTv.setText(model.getEnterNum() + "");
		// 时间
		holder.mTopicTimeTv.setText(MUtil.getFormatActivityTime(model.getStartTime()) + "-" + MUtil.getFormatActivityTime(model.getEndTime()));

		// Row taps report the model now bound to this cell. setOnItemClickListener must be called
		// before any tap, as the stored listener is used without a check.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				memberItemClickListener.onClick(model);
			}
		});
		return convertView;
	}

	private class Holder {

		private TextView mTitleTv;
		private TextView mTopicTimeTv;
		private NetworkImageView mMianImageIv;
		private TextView mTopicCommNumTv;
		private TextView mShareTv;
	}

	private OnMemberItemClickListener memberItemClickListener;

	public void setOnItemClickListener(OnMemberItemClickListener listener) {
		this.memberItemClickListener = listener;
	}

	/**
	 * Opens AppActivityDetailsActivity with the activity id under the extra nid, using the
	 * adapter's context.
	 */
	private class MemberClickListener implements OnMemberItemClickListener {
		private Context mContext;

		public MemberClickListener(Context context) {
			mContext = context;
		}

		public void onClick(ActivityModel model) {
			Intent intent = new Intent(context, AppActivityDetailsActivity.class);
			intent.putExtra("nid", model.getActivitysId());
			context.startActivity(intent);
		}
	}

	/**
	 * Each call returns a new listener that opens the tapped activity's detail screen, ready for
	 * setOnItemClickListener.
	 */
	public OnMemberItemClickListener getListener() {
		return new MemberClickListener(context);
	}

	public interface OnMemberItemClickListener {

		void onClick(ActivityModel model);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Returns a copy of input. Char 12288 becomes 32, and each char strictly between 65280 and
	 * 65375 is lowered by 65248, so 65281 becomes 33. Every other char passes through unchanged. A
	 * null input throws NullPointerException at toCharArray.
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
