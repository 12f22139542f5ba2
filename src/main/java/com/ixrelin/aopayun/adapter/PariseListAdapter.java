/*
 * Builds the list of praise notifications, turning each PariseModel into one of two row layouts
 * depending on its praisetype. Types 0 and 1 use the praise row, with an avatar and a styled
 * sentence. Every other type uses the reply row layout with ReplyListAdapter's holder and shows
 * the praised talk's text. In each sentence the sender's name is a ClickableSpan that opens their
 * profile. Row clicks on type 0 open that profile, and reply-layout rows open the talk's reply
 * details.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.ReplyDetailsActivity;
import com.ixrelin.aopayun.UserInfoActivity;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.PariseModel;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.widget.RoundImageView;

import java.util.List;

public class PariseListAdapter extends ArrayAdapter<PariseModel> {
	private Context mContext;


	public PariseListAdapter(Context context, int textViewResourceId,
			List<PariseModel> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
	}

	@Override
	public int getItemViewType(int position) {
		// praisetype is a numeric string; a non-numeric value makes parseInt throw
		// NumberFormatException.
		int type = Integer.parseInt(getItem(position).praisetype);
		if( type== 0 || type == 1)
			return 0;
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PariseModel msg = getItem(position);
		switch (getItemViewType(position)) {
		case 0:
			PariseHolder pHolder = null;
			if (convertView == null) {
				pHolder = new PariseHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_listview_parise, null);
				pHolder.parise_layout=(LinearLayout)convertView.findViewById(R.id.parise_layout);
				pHolder.head_img = (RoundImageView) convertView
						.findViewById(R.id.head_img);
				pHolder.reply_tv = (TextView) convertView
						.findViewById(R.id.reply_content);
				pHolder.date_tv = (TextView)convertView.findViewById(R.id.date);
				convertView.setTag(pHolder);
			} else {
				pHolder = (PariseHolder) convertView.getTag();
			}
			VolleyManager.getInstance(mContext).setImageView(msg.imageurl, pHolder.head_img);
			// Example: sender "Ann" produces Ann followed by the string resource, with spans over
			// 0 to 3 that make the name blue, monospace and clickable.
			if(msg.praisetype.equals("0")) {
				SpannableStringBuilder text = new SpannableStringBuilder();
				text.append(msg.sndusername);
				text.append(getContext().getString(R.string.parise_list_txt));
				int len=msg.sndusername.length();
				text.setSpan(new ForegroundColorSpan(Color.BLUE), 0, len,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.setSpan(new TypefaceSpan("monospace"), 0, len,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.setSpan(new GoUserInfoOnClick(msg), 0, len,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				pHolder.reply_tv.setText(text);
				// LinkMovementMethod is needed for the ClickableSpan to receive taps inside the
				// TextView.
				pHolder.reply_tv.setMovementMethod(LinkMovementMethod.getInstance());
				pHolder.parise_layout.setOnClickListener(new GoUserInfoOnClick(msg));
			}else if(msg.praisetype.equals("1")) {
				SpannableStringBuilder text = new SpannableStringBuilder();
				text.append(msg.sndusername);
				text.append("觉得你的减脂团");
				// groupstart and groupend bracket the group name as it is appended. With sender
				// "Ann" (3 chars) and the 7-char fixed phrase, groupstart is 10, and a group name
				// "Run" makes groupend 13.
				int groupstart= text.length();
				text.append(msg.rcvgamename);
				int groupend= text.length();
				text.append("超赞，继续加油哦");
				int len=msg.sndusername.length();
				text.setSpan(new ForegroundColorSpan(Color.BLUE), 0, len,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.setSpan(new ForegroundColorSpan(Color.BLUE), groupstart, groupend,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.setSpan(new GoUserInfoOnClick(msg), 0, len,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				pHolder.reply_tv.setText(text);
				pHolder.reply_tv.setMovementMethod(LinkMovementMethod.getInstance());
				pHolder.parise_layout.setOnClickListener(new GoGroupInfoOnClick(msg));
			}
			// Both praise types share the date line, formatted from createtime.
			pHolder.date_tv.setText(MUtil.getFormattedTime(msg.createtime));
			break;
		case 1:
			ReplyListAdapter.ReplyHolder replyHolder = null;
			if (convertView == null) {
				replyHolder = new ReplyListAdapter.ReplyHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_listview_reply, null);
				replyHolder.replyMsg_tv = (TextView) convertView
						.findViewById(R.id.reply_content);
				replyHolder.byReplyMsg_tv = (TextView) convertView
						.findViewById(R.id.replybycontent);
				replyHolder.date_tv = (TextView)convertView.findViewById(R.id.date);
				replyHolder.reply_layout = (LinearLayout) convertView
						.findViewById(R.id.reply_layout);
				convertView.setTag(replyHolder);
			} else {
				replyHolder = (ReplyListAdapter.ReplyHolder) convertView.getTag();
			}
			// This type shows the sender followed by a fixed phrase, with only the name coloured
			// and clickable. The praised talk's content goes in the second text view.
			SpannableStringBuilder	text = new SpannableStringBuilder();
			text.append(msg.sndusername);
			text.append("赞了你的团聊");
			int len=msg.sndusername.length();
			text.setSpan(new ForegroundColorSpan(Color.BLUE), 0, len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new GoUserInfoOnClick(msg), 0, len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			replyHolder.replyMsg_tv.setText(text);
			replyHolder.replyMsg_tv.setMovementMethod(LinkMovementMethod.getInstance());
			replyHolder.byReplyMsg_tv.setText(msg.talkcontent);
			replyHolder.date_tv.setText(MUtil.getFormattedTime(msg.createtime));
			// receiveid is passed as the talk id for the reply detail screen.
			replyHolder.reply_layout.setOnClickListener(new GoMsgDetailOnClick(msg.receiveid));
			break;
		}
		return convertView;
	}

	static class PariseHolder {
		RoundImageView head_img;
		TextView reply_tv;
		TextView date_tv;
		LinearLayout parise_layout;
	}

	class GoMsgDetailOnClick implements View.OnClickListener {

		private String talkId;

		public GoMsgDetailOnClick(String tid) {
			this.talkId = tid;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(mContext, ReplyDetailsActivity.class);
			intent.putExtra("talkid", talkId);
			mContext.startActivity(intent);
		}
	}

	/**
	 * One onClick(View) serves both as the span's callback and as a row click listener, so a name
	 * tap and a type 0 row tap open the same profile.
	 */
	class GoUserInfoOnClick extends ClickableSpan implements View.OnClickListener {

		private PariseModel pariseModel;

		public GoUserInfoOnClick(PariseModel pModel) {
			this.pariseModel = pModel;
		}

		@Override
		public void onClick(View view) {
			// Passes the sender's name, and snduserid as kid.
			Intent intent = new Intent(mContext, UserInfoActivity.class);
			intent.putExtra("username", pariseModel.sndusername);
			intent.putExtra("kid", pariseModel.snduserid);
			mContext.startActivity(intent);
		}
	}

	class GoGroupInfoOnClick implements View.OnClickListener {

		private PariseModel pariseModel;

		public GoGroupInfoOnClick(PariseModel pModel) {
			this.pariseModel = pModel;
		}

		@Override
		public void onClick(View view) {
		}
	}
}
