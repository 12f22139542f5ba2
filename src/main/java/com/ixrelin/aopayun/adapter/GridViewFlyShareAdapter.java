/*
 * Binds a list of FlyShareModel items to grid cells that show a title, a creation time and a cover
 * image loaded over the network through a Volley ImageLoader backed by ImageFileCache. The list
 * comes in through setData, addData or updateData, and getView reads it by position to fill
 * recycled cells through a Holder. Tapping a cell hands its model to the listener set with
 * setOnItemClickListener. The listener from getListener opens NewsDetailsActivity with the item's
 * id, title, time and cover URL as extras.
 */
package com.ixrelin.aopayun.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixrelin.aopayun.NewsDetailsActivity;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.model.FlyShareModel;
import com.ixrelin.aopayun.utils.ImageCacheUtils;
import com.ixrelin.aopayun.utils.ImageFileCache;
import com.ixrelin.aopayun.manager.VolleyManager;

import java.util.ArrayList;

public class GridViewFlyShareAdapter extends BaseAdapter implements
		View.OnClickListener {

	/** 个人主页标识 */
	public static final int PAGE_PERSONAL_HOME_PAGE = 1;
	private static final String TAG = "GridViewAdapter";
	/** 新闻列表数据源 */
	private ArrayList<FlyShareModel> list = new ArrayList<FlyShareModel>();

	private Context context;
	private Activity activity;

	private LayoutInflater inflater;
	private OnNewsItemClickListener newsItemClickListener;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	private ImageLoader.ImageCache imageCache;
	private ImageCacheUtils mImageCacheUtils;

	public GridViewFlyShareAdapter(Context context, Activity activity) {
		init(context);
	}

	private void init(final Context context) {
		this.context = context;
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		// The request queue comes from the VolleyManager singleton, looked up with the application
		// context. Every cell of this adapter shares this one loader and its ImageFileCache.
		imageLoader = new ImageLoader(VolleyManager.getInstance(context.getApplicationContext()).getRequestQueue(), new ImageFileCache());
	}

	public void setData(ArrayList<FlyShareModel> list) {

		// Replaces the list without calling notifyDataSetChanged; callers that need the grid
		// redrawn use updateData instead. The list object is stored as given, so the adapter and
		// the caller share it.
		this.list = list;
	}

	/**
	 * 添加数据
	 * 
	 * @param dataList
	 */
	public void addData(ArrayList<FlyShareModel> dataList) {
		// Appends to whatever list is currently held. After setData or updateData that is the
		// caller's own list object, so the caller sees the added items too.
		this.list.addAll(dataList);
		this.notifyDataSetChanged();
	}

	/**
	 * 改变数据源
	 * 
	 * @param list
	 */
	public void updateData(ArrayList<FlyShareModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void updateData() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, for example from setData(null), counts as empty, so the grid draws no
		// cells.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the model, so code that needs the model reads it
		// from the list it supplied.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A cell is inflated only when the grid has none to recycle. The Holder kept in the tag
		// saves repeating findViewById when a cell is reused.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater
					.inflate(R.layout.gridview_fly_share_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.time = (TextView) convertView.findViewById(R.id.news_time);
			holder.cover = (NetworkImageView) convertView
					.findViewById(R.id.news_cover_image);
			holder.news = convertView.findViewById(R.id.news);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final FlyShareModel model = list.get(position);
		holder.title.setText(model.getNewsTitle());
		holder.time.setText(model.getCreate_time());
		// The cover URL is the fixed upload base followed by the stored file name, so a pic of
		// "a.jpg" gives the base plus "a.jpg".
		String imageurl = "http://www.files.example/upload/"
				+ model.getNewsPic();
		// The image is requested only when a file name exists. Otherwise the URL would be just the
		// upload folder, so the cover goes back to the placeholder.
		if (!TextUtils.isEmpty(model.getNewsPic())) {
			holder.cover.setDefaultImageResId(R.drawable.fly_share_bg);
			holder.cover.setErrorImageResId(R.drawable.fly_share_bg);
			holder.cover.setImageUrl(imageurl, imageLoader);
		} else {
			holder.cover.setDefaultImageResId(R.drawable.fly_share_bg);
			holder.cover.setErrorImageResId(R.drawable.fly_share_bg);
			// A null URL makes NetworkImageView drop any request a recycled cell still has running
			// and show the default image. This keeps an old cover from staying on a cell that has
			// no picture.
			holder.cover.setImageUrl(null, imageLoader);
		}

		// A fresh listener is set on every bind, so a recycled cell opens the model now at this
		// position and not the one it showed before. A listener must be set through
		// setOnItemClickListener before any cell is tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				newsItemClickListener.onClick(model);
			}
		});

		return convertView;
	}

	public void setOnItemClickListener(OnNewsItemClickListener listener) {
		newsItemClickListener = listener;
	}

	public OnNewsItemClickListener getListener() {
		// Each call builds a new NewsClickListener on the adapter's context. Passing it to
		// setOnItemClickListener makes taps open the news details screen.
		return new NewsClickListener(context);
	}

	private class Holder {
		private TextView title;
		private TextView time;
		private NetworkImageView cover;
		private View news;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * 监听
	 * 
	 * 
	 */
	public interface OnNewsItemClickListener {
		void onClick(FlyShareModel model);
	}

	private class NewsClickListener implements OnNewsItemClickListener {
		private Context mContext;

		public NewsClickListener(Context context) {
			mContext = context;
		}

		@Override
		public void onClick(FlyShareModel model) {
			// Starts the activity from the adapter's context. The imageUrl extra is built the same
			// way as the cover URL in getView.
			Intent intent = new Intent(context, NewsDetailsActivity.class);
			intent.putExtra("nid", model.getNewId());
			intent.putExtra("title", model.getNewsTitle());
			intent.putExtra("createtime", model.getCreate_time());
			intent.putExtra("imageUrl", "http://www.files.example/upload/"
					+ model.getNewsPic());
			context.startActivity(intent);
		}

	}

}
