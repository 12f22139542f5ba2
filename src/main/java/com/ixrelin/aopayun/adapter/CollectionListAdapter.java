package com.ixrelin.aopayun.adapter;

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
import com.ixrelin.aopayun.model.CollModel;
import com.ixrelin.aopayun.utils.ImageCacheUtils;
import com.ixrelin.aopayun.utils.ImageFileCache;
import com.ixrelin.aopayun.manager.VolleyManager;

import java.util.ArrayList;

/**
 * Adapter for saved items. Each row shows a cover, title and summary, and taps lead to the news
 * details screen through the listener.
 */
public class CollectionListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<CollModel> collList = new ArrayList<CollModel>();
	private ImageLoader imageLoader;
	private ImageCacheUtils mImageCacheUtils;
	private ImageLoader.ImageCache imageCache;
	private RequestQueue queue;
	
	public CollectionListAdapter(Context context) {
		
		this.context = context;
		// Covers load through the app's one Volley request queue and are cached through
		// ImageFileCache.
		imageLoader = new ImageLoader(VolleyManager.getInstance(context.getApplicationContext()).getRequestQueue(), new ImageFileCache());
	}
	
	public void addData(ArrayList<CollModel> dataList) {
		collList.addAll(dataList);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Keeps the caller's list by reference, so addData and update act on that same object.
	 */
	public void setData(ArrayList<CollModel> dataList) {
		collList = dataList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return collList == null ? 0 : collList.size();
	}

	/**
	 * Null or empty input leaves the rows unchanged. Otherwise the old list, unless it is the new
	 * one, is cleared first, which also empties a list passed earlier to setData.
	 */
	public void update(ArrayList<CollModel> dataList) {
		if(dataList != null && dataList.size() > 0) {
			if (collList != dataList) {
				collList.clear();
			}
			collList = dataList;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public CollModel getItem(int i) {
		return collList != null && collList.size() > 0 ? collList.get(i) : null;
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}

	public OnCollItemClickListener collItemClickListener;
	public void setOnItemClickListener(OnCollItemClickListener collItemClickListener) {
		this.collItemClickListener = collItemClickListener;
	}
	
	/**
	 * Passes the full cover URL to the details screen. If newsPic is empty or null, the extra is
	 * just the prefix, or the prefix followed by "null".
	 */
	public static void gelleryToPage(Context context, CollModel model) {
		Intent intent = new Intent(context, NewsDetailsActivity.class);
		intent.putExtra("nid", model.toid);
		intent.putExtra("title", model.newsTitle);
		intent.putExtra("imageUrl", "http://www.imagehost.example/files/" + model.newsPic);
		context.startActivity(intent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		if(convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_collection, null);
			holder.cover = (NetworkImageView) convertView.findViewById(R.id.cover);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.brife = (TextView) convertView.findViewById(R.id.brife);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		final CollModel data = collList.get(position);
		// A null entry shows a blank row, since the list view cannot take a null one.
		if(data == null) {
			convertView.setVisibility(View.GONE);
		}else {
			convertView.setVisibility(View.VISIBLE);
			String imageurl = "http://www.imagehost.example/files/" + data.newsPic;
			// Only a non-empty picture name starts a network load; without one the URL is cleared, so
			// a recycled row shows the placeholder. The placeholder and the error image are the same
			// drawable in both branches.
			if (!TextUtils.isEmpty(data.newsPic)) {
				holder.cover.setDefaultImageResId(R.drawable.activity_main_image);
				holder.cover.setErrorImageResId(R.drawable.activity_main_image);
				holder.cover.setImageUrl(imageurl, imageLoader);
			}else {
				holder.cover.setDefaultImageResId(R.drawable.activity_main_image);
				holder.cover.setErrorImageResId(R.drawable.activity_main_image);
				holder.cover.setImageUrl(null, imageLoader);
			}
			holder.title.setText(data.newsTitle);
			holder.brife.setText(data.newsSummary);
			
			// A fresh listener on each bind keeps a recycled row tied to the item it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					collItemClickListener.onClick(data);
				}
			});
		}
		
		
		return convertView;
	}

	public OnCollItemClickListener getListener() {
		return new CollClickListener(context);
	}
	
	public interface OnCollItemClickListener {
		void onClick(CollModel model);
	}

	private class CollClickListener implements OnCollItemClickListener {
		private Context mContext;
		
		public CollClickListener(Context context) {
			this.mContext = context;
		}

		@Override
		public void onClick(CollModel model) {
			gelleryToPage(context, model);
		}
	}

	private class Holder {
		
		private NetworkImageView cover;
		private TextView title;
		private TextView brife;
	}

}
