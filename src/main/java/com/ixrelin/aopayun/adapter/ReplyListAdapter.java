/*
 * Turns a list of ReplyMsgModel entries into reply rows. A row view is inflated only when the list
 * offers none to recycle, and its child views are cached in a ReplyHolder stored as the view's
 * tag. Each row shows an avatar loaded through VolleyManager, the quoted content, a formatted
 * date, and a line made of the replier's name, the label "回复：" and the reply text. Only the name
 * is coloured blue and made clickable, through a TextClick span that opens the user's profile.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.UserInfoActivity;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.ReplyMsgModel;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.widget.RoundImageView;

import java.util.List;

public class ReplyListAdapter extends ArrayAdapter<ReplyMsgModel>{
	/**
	 * Used both to inflate rows and to start activities from the click spans, so it must be able
	 * to start activities.
	 */
	private Context mContext;
	public ReplyListAdapter(Context context, int resource,
			List<ReplyMsgModel> objects) {
		super(context, resource, objects);
		this.mContext=context;
	}
		@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplyHolder holder;
		// Recycled views keep the previous row's content, so every view field below is set again
		// for each position.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_listview_reply, null);
			holder=new ReplyHolder();
			holder.head_img=(RoundImageView)convertView.findViewById(R.id.head_img);
			holder.replyMsg_tv=(TextView)convertView.findViewById(R.id.reply_content);
			holder.byReplyMsg_tv=(TextView)convertView.findViewById(R.id.replybycontent);
			holder.date_tv=(TextView)convertView.findViewById(R.id.date);
			holder.reply_layout=(LinearLayout)convertView.findViewById(R.id.reply_layout);
			convertView.setTag(holder);
		}else{
			holder=(ReplyHolder)convertView.getTag();
		}
		ReplyMsgModel msgModel=getItem(position);
		SpannableStringBuilder replyMsg=new SpannableStringBuilder();
		replyMsg.append(msgModel.username);
		replyMsg.append("回复：");
		replyMsg.append(msgModel.rpycontent);
		// Both spans run from 0 to the name's length. For example, the username "Lee" gives spans
		// over 0..3, so "回复：" and the reply text stay plain and cannot be clicked.
		int len=msgModel.username.length();
		replyMsg.setSpan(new ForegroundColorSpan(Color.BLUE), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The span carries the row's own model, so a click opens the user who wrote that reply
		// even after the view is recycled.
		replyMsg.setSpan(new TextClick(msgModel), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.replyMsg_tv.setText(replyMsg);
		//点击事件一定要加下面这行代码，否者无法触发点击事件
		holder.replyMsg_tv.setMovementMethod(LinkMovementMethod.getInstance());
		// The avatar is fetched asynchronously by VolleyManager into the recycled RoundImageView.
		VolleyManager.getInstance(mContext).setImageView(msgModel.imageurl, holder.head_img);
		holder.byReplyMsg_tv.setText(msgModel.bycontent);
		holder.date_tv.setText(MUtil.getFormattedTime(msgModel.createtime));
		return convertView;
	}
	/**
	 * Caches the findViewById results so a recycled row skips the lookups.
	 */
	static class ReplyHolder{
		RoundImageView head_img;
		TextView replyMsg_tv;
		TextView byReplyMsg_tv;
		TextView date_tv;
		LinearLayout reply_layout;
	}
	class ReplyLayoutClick implements OnClickListener{
		private ReplyMsgModel msgModel;
		public ReplyLayoutClick(ReplyMsgModel msgModel){
			this.msgModel=msgModel;
		}
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(mContext, getClass());
			intent.putExtra("talkid", msgModel.talkid);
			mContext.startActivity(intent);
		}
	}
	/**
	 * Clicking the name opens UserInfoActivity with that reply's username, and its userid as the "kid" extra.
	 */
	class TextClick extends ClickableSpan{
		private ReplyMsgModel msgModel;
		public TextClick(ReplyMsgModel msgModel){
			this.msgModel=msgModel;
		}
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(mContext, UserInfoActivity.class);
			intent.putExtra("username", msgModel.username);
			intent.putExtra("kid", msgModel.userid);
			mContext.startActivity(intent);
		}
		
	}
}
