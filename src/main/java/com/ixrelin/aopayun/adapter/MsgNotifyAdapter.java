/*
 * Shows group notifications from ArrayAdapter's own list; each row has an image loaded through
 * VolleyManager, the notification text, and its update time formatted by MUtil. Row views are
 * inflated once and cached in a GroupNotifyHolder tag for reuse.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.MsgNotifyModel;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.widget.CustomImageView;

import java.util.List;

public class MsgNotifyAdapter extends ArrayAdapter<MsgNotifyModel>{

	private Context mContext;

	public MsgNotifyAdapter(Context context, int resource,
			List<MsgNotifyModel> objects) {
		super(context, resource, objects);
		this.mContext=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupNotifyHolder groupHolder=null;
		// New rows inflate the layout and keep their views in the holder; recycled rows fetch the
		// holder back from the tag.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_listview_group_notify, null);
			groupHolder=new GroupNotifyHolder();
			groupHolder.group_layout=(LinearLayout)convertView.findViewById(R.id.groupnotify_layout);
			groupHolder.group_img=(CustomImageView)convertView.findViewById(R.id.group_img);
			groupHolder.content_tv=(TextView)convertView.findViewById(R.id.content_tv);
			groupHolder.date_tv=(TextView)convertView.findViewById(R.id.date_tv);
			convertView.setTag(groupHolder);
		}else{
			groupHolder=(GroupNotifyHolder)convertView.getTag();
		}
		MsgNotifyModel msgNotifyModel=getItem(position);
		VolleyManager.getInstance(mContext).setImageView(msgNotifyModel.imageurl, groupHolder.group_img);
		groupHolder.content_tv.setText(msgNotifyModel.content);
		groupHolder.date_tv.setText(MUtil.getFormattedTime(msgNotifyModel.updatetime));
		// Each bind gives the row body a new listener holding the current model, so a recycled row
		// is tied to the item it now shows.
		groupHolder.group_layout.setOnClickListener(new GroupOnclick(msgNotifyModel));
		return convertView;
	}

	class GroupOnclick implements View.OnClickListener{

		MsgNotifyModel msgNotifyModel;
		public GroupOnclick(MsgNotifyModel msgModel){
			this.msgNotifyModel=msgModel;
		}
		@Override
		public void onClick(View v) {
		}

	}
	/**
	 * Static so holders keep no reference to the adapter.
	 */
	static class GroupNotifyHolder{
		LinearLayout group_layout;
		CustomImageView group_img;
		TextView content_tv;
		TextView date_tv;
	}
}
