/*
 * Shows invitations to join a group, backed by ArrayAdapter's own list: each row has the sender's
 * round avatar, the invitation text and a formatted time. Tapping the avatar opens the sender's
 * profile, and tapping the row body opens GroupDetailActivity for the invited game. Both click
 * targets are rebuilt on every bind from the current InviteModel, so recycled rows never open an
 * earlier item's target.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelin.aopayun.GroupDetailActivity;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.UserInfoActivity;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.InviteModel;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.widget.RoundImageView;

import java.util.List;

public class InviteListAdapter extends ArrayAdapter<InviteModel> {

	private Context mContext;
	
	public InviteListAdapter(Context context, int resource,
			List<InviteModel> objects) {
		super(context, resource, objects);
		this.mContext=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupInviteHolder inviteHolder=null;
		// First use inflates the row and caches its views in a GroupInviteHolder tag; later binds
		// reuse the holder.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_listview_group_invite, null);
			inviteHolder=new GroupInviteHolder();
			inviteHolder.invite_layout=(LinearLayout)convertView.findViewById(R.id.invite_layout);
			inviteHolder.head_img=(RoundImageView)convertView.findViewById(R.id.head_img);
			inviteHolder.content_tv=(TextView)convertView.findViewById(R.id.content_tv);
			inviteHolder.date_tv=(TextView)convertView.findViewById(R.id.date_tv);
			
			convertView.setTag(inviteHolder);
		}else{
			inviteHolder=(GroupInviteHolder)convertView.getTag();
		}
		final InviteModel inviteModel=getItem(position);
		// The listener sits on the avatar view itself, so taps on the avatar go to the profile
		// rather than to the row body's group listener.
		inviteHolder.head_img.setOnClickListener(new GoUserInfoOnClick(inviteModel.sndusername,inviteModel.snduserid));
		inviteHolder.invite_layout.setOnClickListener(new GoGroupInfoOnClick(inviteModel.gameid,inviteModel.gamename));
		VolleyManager.getInstance(mContext).setImageView(inviteModel.imageurl, inviteHolder.head_img);
		SpannableStringBuilder msg = new SpannableStringBuilder(); 
		msg.append(inviteModel.sndusername); 
		int nameend = msg.length();
		msg.append("很看好你，邀请你加入"); 
		int groupstart = msg.length();
		msg.append(inviteModel.gamename); 
		int groupend = msg.length();
		msg.append("减脂团一起减脂呢！");
		msg.setSpan( 
		        new ForegroundColorSpan(Color.BLUE), 
		        0, 
		        nameend, 
		        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		msg.setSpan( 
		        new ForegroundColorSpan(Color.BLUE), 
		        groupstart, 
		        groupend, 
		        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msg.setSpan(new GoUserInfoOnClick(inviteModel.sndusername,inviteModel.snduserid), 0, nameend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The row text is the model's content field as given; the time string comes from
		// MUtil.getFormattedTime on createtime.
		inviteHolder.content_tv.setText(inviteModel.content);
		inviteHolder.date_tv.setText(MUtil.getFormattedTime(inviteModel.createtime));
		return convertView;
	}

	class GoGroupInfoOnClick implements View.OnClickListener{
		private String gameId;
		private String gameName;
		public GoGroupInfoOnClick(String gameid, String gamename) {
			this.gameId=gameid;
			this.gameName=gamename;
		}

		@Override
		public void onClick(View v) {
			// The extras are "gameid" and "gamename"; the name is added only when non-empty, so it
			// may be absent.
			Intent intent=new Intent(mContext,GroupDetailActivity.class);
			intent.putExtra("gameid", gameId);
			if(!TextUtils.isEmpty(gameName)){
				intent.putExtra("gamename", gameName);
			}
			mContext.startActivity(intent);
		}
		
	}
	class GoUserInfoOnClick implements View.OnClickListener{
		private String userName;
		private String userId;
		public GoUserInfoOnClick(String username,String userid){
			this.userName=username;
			this.userId=userid;
		}
		
		@Override
		public void onClick(View v) {
			// Uses the same extras, "username" and "kid", as the profile launch in
			// InviteFriendAdapter.
			Intent intent=new Intent(mContext,UserInfoActivity.class);
			intent.putExtra("username", userName);
			intent.putExtra("kid", userId);
			mContext.startActivity(intent);
		}
		
	}
	/**
	 * Static so holders keep no reference to the adapter.
	 */
	static class GroupInviteHolder{
		LinearLayout invite_layout;
		RoundImageView head_img;
		TextView content_tv;
		TextView date_tv;
	}
}
