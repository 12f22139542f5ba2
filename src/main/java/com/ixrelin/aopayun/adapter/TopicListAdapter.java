/*
 * Binds TopicModel items to topic rows showing an avatar, up to three topic thumbnails, the title,
 * the author, the comment count and a formatted time. The list is managed as in the other list
 * adapters: it can be appended to, replaced, or replaced only when the new list is non-empty, and
 * each change triggers notifyDataSetChanged. A tap on a row hands its item to the listener set by
 * setOnItemClickListener. getListener supplies a ready-made listener that uses gelleryToPage to
 * open TopicDetailsActivity for the topic.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.TopicDetailsActivity;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.TopicModel;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.widget.RoundImageView;

import java.util.ArrayList;

public class TopicListAdapter extends BaseAdapter {
	public OnTopicItemClickListener topicItemClickListener;
	private ArrayList<TopicModel> topicList = new ArrayList<TopicModel>();
	private Context context;
	/**
	 * Holds only the avatar URL built during the current getView call. Its value is not reused
	 * between rows.
	 */
	private String imageurl;
	public void addData(ArrayList<TopicModel> dataList) {
		topicList.addAll(dataList);
		notifyDataSetChanged();
	}

	public void setData(ArrayList<TopicModel> dataList) {
		topicList = dataList;
		notifyDataSetChanged();
	}

	public TopicListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return topicList == null ? 0 : topicList.size();
	}

	/**
	 * Null or empty input is ignored, so the current topics stay on screen.
	 */
	public void update(ArrayList<TopicModel> dataList) {
		if (dataList != null && dataList.size() > 0) {
			topicList = dataList;
			notifyDataSetChanged();
		}
	}

	@Override
	public TopicModel getItem(int i) {
		// Returns null only for a null or empty list. Other out-of-range indexes throw.
		return topicList != null && topicList.size() > 0 ? topicList
				.get(i) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setOnItemClickListener(
			OnTopicItemClickListener listener) {
		this.topicItemClickListener = listener;
	}

	/**
	 * Passes the topic's "tid" and "title" as extras, which TopicDetailsActivity reads to show the
	 * topic.
	 */
	public static void gelleryToPage(Context context, TopicModel model) {
		Intent intent = new Intent(context, TopicDetailsActivity.class);
		intent.putExtra("tid", model.tid);
		intent.putExtra("title", model.title);
		context.startActivity(intent);
	}

	/**
	 * Creates a new listener on each call, bound to this adapter's context.
	 */
	public OnTopicItemClickListener getListener() {
		return new TopicClickListener(context);
	}

	private class TopicClickListener implements OnTopicItemClickListener {
		private Context mContext;

		public TopicClickListener(Context context) {
			this.mContext = context;
		}

		@Override
		public void onClick(TopicModel model) {
			// Uses the adapter's context field. When the listener comes from getListener, it is
			// the same context as mContext.
			gelleryToPage(context, model);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled row keeps the last topic's visibilities and images, so the branches below
		// reset all of them.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listview_topic, null);
			//取讨论的图片
			holder.images = convertView.findViewById(R.id.topic_imgs);
			holder.image1 = (ImageView) convertView.findViewById(R.id.topic_img1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.topic_img2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.topic_img3);
			holder.title = (TextView) convertView.findViewById(R.id.topic_title);
			holder.icon = (RoundImageView) convertView.findViewById(R.id.head_icon);
			holder.time = (TextView) convertView.findViewById(R.id.topic_time);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.commnum = (TextView) convertView.findViewById(R.id.num_talk);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final TopicModel data = topicList.get(position); 
		// headimageurl is a file name appended to the avatar base path; when it is null or empty,
		// no load is started and the default avatar is shown.
		if(!TextUtils.isEmpty(data.headimageurl)){
			imageurl="http://m.forum-host.example/res/images/user/icon/"+data.headimageurl;
			VolleyManager.getInstance(context).setImageView(imageurl,holder.icon);
		}else{
			holder.icon.setImageResource(R.drawable.photo2);
		}
		if(data.getImages()!=null){
			// Makes the container visible again in case a recycled row had hidden it.
			holder.images.setVisibility(View.VISIBLE);
			String path="http://m.forum-host.example/res/images/topic/";
			int len=data.getImages().length;
			if(len==1){
				holder.image1.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the unused slots' space, unlike GONE. Each thumbnail URL is the
				// topic path followed by the file name.
				holder.image2.setVisibility(View.INVISIBLE);
				holder.image3.setVisibility(View.INVISIBLE);
				VolleyManager.getInstance(context).setImageView(path+data.getImages()[0],holder.image1);
			}else if(len==2){
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				holder.image3.setVisibility(View.INVISIBLE);
				VolleyManager.getInstance(context).setImageView(path+data.getImages()[0],holder.image1);
				VolleyManager.getInstance(context).setImageView(path+data.getImages()[1],holder.image2);
			}else if(len>=3){
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				holder.image3.setVisibility(View.VISIBLE);
				VolleyManager.getInstance(context).setImageView(path+data.getImages()[0],holder.image1);
				VolleyManager.getInstance(context).setImageView(path+data.getImages()[1],holder.image2);
				VolleyManager.getInstance(context).setImageView(path+data.getImages()[2],holder.image3);
			}else if(len==0){
				holder.images.setVisibility(View.GONE);
			}
		}else{
			holder.images.setVisibility(View.GONE);
		}
		holder.title.setText(data.title);
		holder.username.setText(data.username);
		// A count of 5 shows as "讨论：5".
		holder.commnum.setText("讨论："+data.commnum);
		holder.time.setText(MUtil.getFmatTime(data.createtime));
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reports the item captured for this binding. setOnItemClickListener must have
				// been called first, since there is no null check here.
				topicItemClickListener.onClick(data);
			}

		});
		return convertView;
	}

	private class Holder {
		/**
		 * The container for the three thumbnails, hidden when a topic has no images.
		 */
		private View images;
		private ImageView image1;
		private ImageView image2;
		private ImageView image3;
		private TextView title;
		private RoundImageView  icon;
		private TextView time;
		private TextView username;
		private TextView commnum;
		
	}


	/**
	 * 讨论列表项的点击事件
	 * 
	 */
	public interface OnTopicItemClickListener {
		/**
		 * Receives the topic bound to the tapped row.
		 */
		void onClick(TopicModel model);
	}

}
