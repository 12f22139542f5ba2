/*
 * Fills a four-column grid with coach avatars and names, laying out a fixed block of cells once
 * any coach is loaded. coachList is replaced by setData or update and extended by addData, each of
 * which redraws the grid. getView sizes each avatar as a square from the screen width, loads each
 * real coach's photo through VolleyManager, and hands taps to the OnGroupItemClickListener set
 * beforehand. getListener supplies a listener that opens UserInfoActivity.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.UserInfoActivity;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.CoachModel;
import com.ixrelin.aopayun.utils.DisplayUtils;
import com.ixrelin.aopayun.widget.RoundImageView;

import java.util.ArrayList;

public class CoachAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<CoachModel> coachList = new ArrayList<CoachModel>();
	
	
	public CoachAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * dataList must not be null; its items are appended to the held list.
	 */
	public void addData(ArrayList<CoachModel> dataList) {
		coachList.addAll(dataList);
		this.notifyDataSetChanged();
	}
	
	public void setData(ArrayList<CoachModel> dataList) {
		coachList = dataList;
		this.notifyDataSetChanged();
	}
	
	// Always shows a full grid of 8 cells once there is any data
	@Override
	public int getCount() {
		return coachList.size() == 0 ? 0 : 8;
	}

	public void update(ArrayList<CoachModel> dataList) {
		if(dataList != null && dataList.size() > 0) {
			if (coachList != dataList) {
				coachList.clear();
			}
			coachList = dataList;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public CoachModel getItem(int i) {
		// Null while the list is null or empty.
		return coachList != null && coachList.size() > 0 ? coachList.get(i) : null;
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}

	public OnGroupItemClickListener groupItemClickListener;
	public void setOnItemClickListener(OnGroupItemClickListener groupItemClickListener) {
		this.groupItemClickListener = groupItemClickListener;
	}
	
	/**
	 * Sends the coach's user id under kid and the name under username to the profile screen.
	 */
	public static void gelleryToPage(Context context, CoachModel model) {
		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra("kid", model.getUserid());
		intent.putExtra("username", model.getUsername());
		context.startActivity(intent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		if(convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_coach, null);
			holder.userIcon = (RoundImageView) convertView.findViewById(R.id.user_icon);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		
		int width = DisplayUtils.getScreenWidth(context);
		int height = DisplayUtils.getScreenHeight(context);
		// Four cells share the width left after five 10dp gaps; e.g. on a 1080-pixel screen where
		// 10dp is 30 pixels, each side is (1080 - 150) / 4 = 232 pixels.
		int perwidth = (width - DisplayUtils.dip2px(context, 10)*5)/4;
		
		// Set on every bind, for new and recycled cells alike, so each avatar becomes a square of
		// that side; the params type needs the icon's parent to be a LinearLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(perwidth, perwidth);
		holder.userIcon.setLayoutParams(params);
		
		// Cells past the end of the list keep their size but hide the name, show the default photo
		// and open nothing. With fewer than 8 coaches this leaves blank cells, and with more than 8
		// only the first 8 appear.
		if ((coachList != null) && (position > (coachList.size() - 1))) {
			holder.userName.setVisibility(View.INVISIBLE);
			holder.userIcon.setImageResource(R.drawable.photo2);
			convertView.setOnClickListener(null);
		}else {
			final CoachModel data = coachList.get(position);
			holder.userName.setVisibility(View.VISIBLE);
			holder.userName.setText(data.getUsername());
			
			// The stored image URL is passed as is, with no base prefix added.
			VolleyManager.getInstance(context).setImageView(coachList.get(position).getImageurl(), holder.userIcon);
			
			// Captures this cell's coach so a recycled cell opens the coach it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					groupItemClickListener.onClick(data);
				}
			});
		}
		
		
		return convertView;
	}

	/**
	 * Returns a fresh listener on each call, to be passed to setOnItemClickListener.
	 */
	public OnGroupItemClickListener getListener() {
		return new GroupClickListener(context);
	}
	
	public interface OnGroupItemClickListener {
		void onClick(CoachModel model);
	}

	private class GroupClickListener implements OnGroupItemClickListener {
		private Context mContext;
		
		public GroupClickListener(Context context) {
			this.mContext = context;
		}

		@Override
		public void onClick(CoachModel coachModel) {
			gelleryToPage(context, coachModel);
		}
	}

	private class Holder {
		private RoundImageView userIcon;
		private TextView userName;
	}

}
