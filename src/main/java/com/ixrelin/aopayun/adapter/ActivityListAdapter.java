/*
 * Binds activity models to list rows showing a cover, title, start and end time, city and sign-up
 * count. activityList is extended by addData and replaced by setData or update, and each of these
 * calls notifyDataSetChanged so the list redraws. getView reuses rows through a Holder kept in the
 * view tag. Each tap is passed directly to the OnActivityItemClickListener given to
 * setOnItemClickListener, so a listener must be set before rows are tapped. getListener builds one
 * that opens AppActivityDetailsActivity through gelleryToPage.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixrelin.aopayun.AppActivityDetailsActivity;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.model.ActivityModel;
import com.ixrelin.aopayun.utils.ImageCacheUtils;
import com.ixrelin.aopayun.utils.ImageFileCache;
import com.ixrelin.aopayun.manager.VolleyManager;

import java.util.ArrayList;

public class ActivityListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Only used to size covers: each cover's height becomes half of this value with integer
	 * division, so both 720 and 721 give 360.
	 */
	private int width;
	/**
	 * Starts empty so addData can append before any setData; afterwards setData and update hold
	 * the caller's own list, and getCount treats a null list as zero rows.
	 */
	private ArrayList<ActivityModel> activityList = new ArrayList<ActivityModel>();
	private ImageLoader imageLoader;
	private ImageCacheUtils mImageCacheUtils;
	private ImageLoader.ImageCache imageCache;
	private RequestQueue queue;
	
	public ActivityListAdapter(Context context, int width) {
		
		this.context = context;
		this.width = width;
		// The loader shares the app's one Volley request queue and caches covers through
		// ImageFileCache.
		imageLoader = new ImageLoader(VolleyManager.getInstance(context.getApplicationContext()).getRequestQueue(), new ImageFileCache());
	}
	
	/**
	 * Appends to whatever list is currently held, which may be the caller's list from setData;
	 * dataList must not be null, since addAll reads it.
	 */
	public void addData(ArrayList<ActivityModel> dataList) {
		activityList.addAll(dataList);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Keeps the given list itself rather than a copy, so the adapter and the caller share it from
	 * here on.
	 */
	public void setData(ArrayList<ActivityModel> dataList) {
		activityList = dataList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return activityList == null ? 0 : activityList.size();
	}

	/**
	 * Null or empty input is ignored and the current rows stay. Otherwise the old list, unless it is
	 * the new one, is cleared before it is replaced, which also empties any list the caller handed
	 * in earlier.
	 */
	public void update(ArrayList<ActivityModel> dataList) {
		if(dataList != null && dataList.size() > 0) {
			if (activityList != dataList) {
				activityList.clear();
			}
			activityList = dataList;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public ActivityModel getItem(int i) {
		// Returns null while the list is null or empty; otherwise the index must be in range.
		return activityList != null && activityList.size() > 0 ? activityList.get(i) : null;
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}

	public OnActivityItemClickListener activityItemClickListener;
	public void setOnItemClickListener(OnActivityItemClickListener listener) {
		this.activityItemClickListener = listener;
	}
	
	/**
	 * Builds the detail screen's extras from the model: the start time goes into createtime, and
	 * also into time joined to the end time by a dash.
	 */
	public static void gelleryToPage(Context context, ActivityModel model) {
		Intent intent = new Intent(context, AppActivityDetailsActivity.class);
		intent.putExtra("nid", model.getActivitysId());
		intent.putExtra("title", model.getActivitysTitle());
		intent.putExtra("address", model.getActivitysCityName());
		intent.putExtra("joinnum", model.getEnterNum());
		intent.putExtra("createtime", model.getStartTime());
		intent.putExtra("time", model.getStartTime()+"—"+model.getEndTime());
		context.startActivity(intent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		if(convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_activity, null);
			holder.image = (NetworkImageView) convertView.findViewById(R.id.activity_cover_image);
			holder.title = (TextView) convertView.findViewById(R.id.activity_title);
			holder.time = (TextView) convertView.findViewById(R.id.activity_time);
			holder.address = (TextView) convertView.findViewById(R.id.activity_address);
			holder.joinnum = (TextView) convertView.findViewById(R.id.activity_joinnum);
			holder.join = (TextView) convertView.findViewById(R.id.activity_join);
			// Runs only when a row is first inflated, so recycled rows keep the cover height set
			// here; the cast needs the cover's parent in the layout to be a LinearLayout.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)holder.image.getLayoutParams();
			linearParams.height = width / 2;
			holder.image.setLayoutParams(linearParams);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		final ActivityModel data = activityList.get(position);
		// Built from a fixed base plus the picture name before the name is checked; it is used
		// only in the non-empty branch below.
		String imageurl = "http://www.imagehost.example/files/" + activityList.get(position).getActivitysPic();
		// The cover URL is requested only when a picture name exists. Otherwise the URL is cleared,
		// so a recycled row shows the placeholder and not the cover it had.
		if (!TextUtils.isEmpty(data.getActivitysPic())) {
			holder.image.setDefaultImageResId(R.drawable.fly_share_bg);
			holder.image.setErrorImageResId(R.drawable.fly_share_bg);
			holder.image.setImageUrl(imageurl, imageLoader);
		}else{
			holder.image.setDefaultImageResId(R.drawable.fly_share_bg);
			holder.image.setErrorImageResId(R.drawable.fly_share_bg);
			holder.image.setImageUrl(null, imageLoader);
		}
		holder.title.setText(data.getActivitysTitle());
		// The row joins start and end with a hyphen, while gelleryToPage passes the same pair
		// joined by a different dash character.
		holder.time.setText(data.getStartTime()+"-"+data.getEndTime());
		holder.address.setText(data.getActivitysCityName());
		holder.joinnum.setText(data.getEnterNum()+"人已报名");
		
		// A new listener is attached on each bind and captures this position's model, so a
		// recycled row opens the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activityItemClickListener.onClick(data);
			}
		});
		
		
		return convertView;
	}

	/**
	 * Each call returns a fresh default listener; pass it to setOnItemClickListener to make rows
	 * open the detail screen.
	 */
	public OnActivityItemClickListener getListener() {
		return new ActivityClickListener(context);
	}
	
	public interface OnActivityItemClickListener {
		void onClick(ActivityModel model);
	}

	private class ActivityClickListener implements OnActivityItemClickListener {
		private Context mContext;
		
		public ActivityClickListener(Context context) {
			this.mContext = context;
		}

		@Override
		public void onClick(ActivityModel model) {
			gelleryToPage(context, model);
		}
	}

	/**
	 * Caches each row's child views in the row's tag so rebinding skips the lookups.
	 */
	private class Holder {
		
		private NetworkImageView image;
		private TextView title;
		private TextView time;
		private TextView address;
		private TextView joinnum;
		private TextView join;
		private ImageButton focusBtn;
	}

}
