/*
 * Shows comments as list rows with a round avatar, author name, date, text and a floor label
 * worked out from the row's position. commentList is replaced by setData or update and grows
 * through addData or addModel, each of which calls notifyDataSetChanged. getView inflates a new
 * row on every call rather than reusing convertView.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.CommentModel;
import com.ixrelin.aopayun.widget.RoundImageView;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<CommentModel> commentList = new ArrayList<CommentModel>();
	
	public CommentListAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * dataList must not be null; its items go after the current ones.
	 */
	public void addData(ArrayList<CommentModel> dataList) {
		commentList.addAll(dataList);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Adds one comment at the end of the held list, so that comment gets the next floor label.
	 */
	public void addModel(CommentModel model) {
		commentList.add(model);
		this.notifyDataSetChanged();
	}
	
	public void setData(ArrayList<CommentModel> dataList) {
		commentList = dataList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return commentList == null ? 0 : commentList.size();
	}

	/**
	 * Null or empty input is ignored. Otherwise the old list, unless it is the new one, is cleared
	 * before being swapped, which also empties a list passed earlier to setData.
	 */
	public void update(ArrayList<CommentModel> dataList) {
		if(dataList != null && dataList.size() > 0) {
			if (commentList != dataList) {
				commentList.clear();
			}
			commentList = dataList;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public CommentModel getItem(int i) {
		// Null while the list is null or empty.
		return commentList != null && commentList.size() > 0 ? commentList.get(i) : null;
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}

	public OnTopicItemClickListener topicItemClickListener;
	public void setOnItemClickListener(OnTopicItemClickListener topicItemClickListener) {
		this.topicItemClickListener = topicItemClickListener;
	}
	
	public static void gelleryToPage(Context context, CommentModel model) {
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh view and Holder are made for each row, so nothing is stored in a tag and
		// convertView is never read.
		Holder holder = new Holder();
		View view = LayoutInflater.from(context).inflate(R.layout.item_listview_comment, null);
		holder.icon = (RoundImageView) view.findViewById(R.id.head_icon);
		holder.time = (TextView) view.findViewById(R.id.comment_time);
		holder.username = (TextView) view.findViewById(R.id.username);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.flag = (TextView) view.findViewById(R.id.flag);
		final CommentModel data = commentList.get(position);
		
		// Prefixed with a fixed base and used only when the head image name is non-empty;
		// otherwise the default photo is set directly.
		String imageurl = "http://www.imagehost.example/files/" + data.getHeadimageurl();
		if (!TextUtils.isEmpty(data.getHeadimageurl())) {
			VolleyManager.getInstance(context).setImageView(imageurl, holder.icon);
		}else{
			holder.icon.setImageResource(R.drawable.photo2);
		}
		
		// Positions 0 and 1 get their own fixed labels; any later row shows position plus one with
		// a floor suffix, e.g. position 4 computes 4 + 1 first and shows 5楼, not 41楼.
		if(position == 0) {
			holder.flag.setVisibility(View.VISIBLE);
			holder.flag.setText("沙发");
		}else if(position == 1) {
			holder.flag.setVisibility(View.VISIBLE);
			holder.flag.setText("板凳");
		}else {
			holder.flag.setVisibility(View.VISIBLE);
			holder.flag.setText(position+1+"楼");
		}
		holder.content.setText(data.getCommentaryContext());
		holder.username.setText(data.getUname());
		holder.time.setText(data.getDateStr());
		return view;
	}

	/**
	 * Returns a fresh listener on each call; it forwards to gelleryToPage.
	 */
	public OnTopicItemClickListener getListener() {
		return new TopicClickListener(context);
	}
	
	public interface OnTopicItemClickListener {
		void onClick(CommentModel model);
	}

	private class TopicClickListener implements OnTopicItemClickListener {
		private Context mContext;
		
		public TopicClickListener(Context context) {
			this.mContext = context;
		}

		@Override
		public void onClick(CommentModel model) {
			gelleryToPage(context, model);
		}
	}

	private class Holder {
		
		private RoundImageView icon;
		private TextView time;
		private TextView username;
		private TextView content;
		private TextView flag;
	}

}
