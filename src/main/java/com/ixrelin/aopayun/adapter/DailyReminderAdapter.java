/*
 * Binds DailyReminderModel items to rows of item_listview_daily, showing avatar, user name,
 * formatted creation time and content. Each row keeps a DailyHolder as its tag, so findViewById
 * runs only when a new row is inflated.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.DailyReminderModel;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.widget.RoundImageView;

import java.util.List;

public class DailyReminderAdapter extends ArrayAdapter<DailyReminderModel> {
	private Context mContext;

	/**
	 * The resource id only reaches ArrayAdapter; getView always inflates item_listview_daily
	 * itself.
	 */
	public DailyReminderAdapter(Context context, int resource,
			List<DailyReminderModel> objects) {
		super(context, resource, objects);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DailyHolder holder;
		if (convertView == null) {
			holder = new DailyHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_listview_daily, null);
			holder.content_tv = (TextView) convertView
					.findViewById(R.id.content_tv);
			holder.head_img = (RoundImageView) convertView
					.findViewById(R.id.head_img);
			holder.userName_tv = (TextView) convertView
					.findViewById(R.id.username_tv);
			holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder from its first inflation, so every field
			// below is rebound to replace the previous item's values.
			holder = (DailyHolder) convertView.getTag();
		}
		DailyReminderModel dailyModel = getItem(position);
		// The avatar is loaded through the shared VolleyManager instance straight into the
		// holder's image view.
		VolleyManager.getInstance(mContext).setImageView(dailyModel.imageurl,
				holder.head_img);
		holder.userName_tv.setText(dailyModel.username);
		holder.date_tv.setText(MUtil.getFormattedTime(dailyModel.createtime));
		holder.content_tv.setText(dailyModel.content);

		return convertView;
	}

	static class DailyHolder {
		TextView content_tv;
		RoundImageView head_img;
		TextView userName_tv;
		TextView date_tv;
	}
}
