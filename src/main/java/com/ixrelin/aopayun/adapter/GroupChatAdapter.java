/*
 * Shows a group chat feed of TalkModel.Talk entries. Each row has the poster's avatar and name, a
 * formatted time, optional text and image, a pin control, a like button with its count, and a
 * reply count. setData and addData load talks and also record gameangle, which decides in getView
 * whether the pin control can be toggled. Pin taps flip a talk's istop flag, and topListUpdate
 * then moves pinned talks to the front. Like taps call GameManager.putLike and change the talk and
 * row only when the reply signals success, while row taps go to the listener from
 * setOnItemClickListener.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.ReplyDetailsActivity;
import com.ixrelin.aopayun.UserInfoActivity;
import com.ixrelin.aopayun.libs.BigImageShowLisener;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.GameManager;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.TalkModel;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.widget.RoundImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 群聊
 */
public class GroupChatAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TalkModel.Talk> talkList = new ArrayList<TalkModel.Talk>();
	public OnChatItemClickListener chatItemClickListener;
	/**
	 * Stays -1 until setData or addData supplies a value, so no row gets an active pin toggle
	 * before data loads.
	 */
	private int gameangle = -1;

	public GroupChatAdapter(Context context) {
		this.context = context;
	}

	public void addData(TalkModel data) {
		// Overwritten on every page, so the latest page decides pin permissions for all rows,
		// including earlier ones.
		gameangle = data.gameangle;
		talkList.addAll(data.talkList);
		notifyDataSetChanged();
	}

	public void setData(TalkModel data) {
		gameangle = data.gameangle;
		// Keeps data.talkList itself, so the adapter and the TalkModel share one list.
		this.talkList = data.talkList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return talkList == null ? 0 : talkList.size();
	}

	public void update(ArrayList<TalkModel.Talk> dataList) {
		// A null or empty list is ignored, and the current rows stay on screen.
		if (dataList != null && dataList.size() > 0) {
			// clear empties the old list object before the reference moves on. After setData, that
			// object is the TalkModel's own list.
			this.talkList.clear();
			talkList = dataList;
			notifyDataSetChanged();
		}
	}

	@Override
	public TalkModel.Talk getItem(int position) {
		// A null or empty list gives null. A position past the end of a non-empty list still
		// throws from get.
		if (talkList == null || talkList.size() <= 0) {
			return null;
		}
		return talkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when none can be recycled, and its Holder is kept in the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listview_chat, null);
			holder.userIcon = (RoundImageView) convertView
					.findViewById(R.id.user_icon);
			holder.userName = (TextView) convertView
					.findViewById(R.id.chat_name);
			holder.chatTime = (TextView) convertView
					.findViewById(R.id.chat_time);
			holder.chatContent = (TextView) convertView
					.findViewById(R.id.chat_content);
			holder.chatTop = (TextView) convertView.findViewById(R.id.chat_top);
			holder.chatImage = (ImageView) convertView
					.findViewById(R.id.chat_image);
			holder.chatLikeIcon = (ImageView) convertView
					.findViewById(R.id.chat_like_icon);
			holder.chatLikeView = convertView.findViewById(R.id.chat_like_view);
			holder.chatLike = (TextView) convertView.findViewById(R.id.chat_like);
			holder.chatComment = (TextView) convertView.findViewById(R.id.chat_reply);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		final TalkModel.Talk data = talkList.get(position);
		holder.userName.setText(data.username);
		holder.chatTime.setText(MUtil.getFormatChatTime(data.createtime));
		// Visibility is set in both branches so a recycled row does not keep the text or image
		// state of the talk it showed before.
		if (TextUtils.isEmpty(data.talkcontent)) {
			holder.chatContent.setVisibility(View.GONE);
		} else {
			holder.chatContent.setVisibility(View.VISIBLE);
			holder.chatContent.setText(data.talkcontent);
		}
		if (TextUtils.isEmpty(data.imageurl)) {
			holder.chatImage.setVisibility(View.GONE);
		} else {
			holder.chatImage.setVisibility(View.VISIBLE);
			VolleyManager.getInstance(context).setImageView(data.imageurl, holder.chatImage);
			// Tapping the image opens a BigImageShowLisener for the same URL.
			holder.chatImage.setOnClickListener(new BigImageShowLisener(context, data.imageurl));
		}
		
		// When gameangle is 0 or 1, every row gets an active toggle whose label follows istop.
		// Otherwise only pinned talks show a label, and its listener is removed because a recycled
		// row may still hold a TopClickListener from an earlier bind.
		if (gameangle == 0 || gameangle == 1) {
			holder.chatTop.setVisibility(View.VISIBLE);
			if (data.istop) {
				holder.chatTop.setText("取消置顶");
			} else {
				holder.chatTop.setText("置顶");
			}
			// The listener captures position and istop as they are at this bind. topListUpdate
			// redraws all rows, so both values are fresh again after each tap.
			holder.chatTop.setOnClickListener(new TopClickListener(position, data.istop, holder.chatTop));
		} else {
			if (data.istop) {
				holder.chatTop.setText("置顶");
				holder.chatTop.setVisibility(View.VISIBLE);
				holder.chatTop.setOnClickListener(null);
			} else {
				holder.chatTop.setVisibility(View.GONE);
			}
		}

		if (data.praisestatus) {
			holder.chatLikeIcon.setImageResource(R.drawable.coach_zan);
		} else {
			holder.chatLikeIcon.setImageResource(R.drawable.coach_unzan);
		}
		// The like listener holds this talk and these two views, and changes them directly when
		// the server call succeeds.
		holder.chatLikeView.setOnClickListener(new PariseListener(context, data, holder.chatLikeIcon, holder.chatLike));
		holder.chatLike.setText(String.valueOf(data.praisecount));
		holder.chatComment.setText(String.valueOf(data.replycount));

		VolleyManager.getInstance(context).setImageView(data.userimageurl,holder.userIcon);
		// Tapping the avatar opens UserInfoActivity with the talk's userid as kid and the
		// username.
		holder.userIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("kid", data.userid);
				intent.putExtra("username", data.username);
				context.startActivity(intent);
			}
		});
		// Passes the bound talk to chatItemClickListener, which must be set before a row is
		// tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chatItemClickListener.onClick(data);
			}
		});
		return convertView;
	}
	
	/**
	 * Toggles one talk's pinned flag and re-sorts the feed; it is attached only when gameangle
	 * allows toggling.
	 */
	class TopClickListener implements View.OnClickListener {
		private int position;
		private boolean istop;
		private TextView topView;
		public TopClickListener(int position, boolean istop, TextView topView) {
			this.position = position;
			this.istop = istop;
			this.topView = topView;
		}
		
		@Override
		public void onClick(View v) {
			// For example, with rows [A, B, C] and none pinned, tapping C's toggle at position 2
			// sets C.istop, and topListUpdate turns the list into [C, A, B].
			if (istop) {
				topView.setText("置顶");
				talkList.get(position).istop = false;
			} else {
				topView.setText("取消置顶");
				talkList.get(position).istop = true;
			}
			topListUpdate();
		}
	}
	/**
	 * Sends a like or unlike for one talk. It updates the stored Talk and the row's icon and count
	 * only after the server accepts it.
	 */
	class PariseListener implements View.OnClickListener {
		private Context mContext;
		private TalkModel.Talk talk;
		private ImageView likeicon;
		private TextView like;

		public PariseListener(Context context, TalkModel.Talk talk, ImageView likeicon, TextView like) {
			this.mContext = context;
			this.talk = talk;
			this.like = like;
			this.likeicon = likeicon;
		}

		@Override
		public void onClick(View v) {
			// The second argument is 1 when the talk is already liked and 0 otherwise, and the
			// first is fixed at 2.
			GameManager.getInstence(mContext).putLike(2, talk.praisestatus ? 1 : 0, talk.talkid, new MCallBack() {

				@Override
				public void success(Object res) {
					// A reply without a result field counts as 1, so it is treated as a failure
					// and nothing changes.
					if (((JSONObject)res).optInt("result", 1) == 1) {
						Toast.makeText(mContext, "点赞失败!", Toast.LENGTH_SHORT).show();
					} else {
						// Success flips praisestatus and moves the count by one in the same
						// direction. For example, an unliked talk with 5 likes becomes liked with
						// 6, shown in the label and kept in the Talk so later binds show it too.
						if (!talk.praisestatus) {
							talk.praisestatus = true;
							like.setText(String.valueOf(talk.praisecount + 1));
							talk.praisecount ++;
							likeicon.setImageResource(R.drawable.coach_zan);
						} else {
							talk.praisestatus = false;
							like.setText(String.valueOf(talk.praisecount - 1));
							talk.praisecount --;
							likeicon.setImageResource(R.drawable.coach_unzan);
						}
					}
				}

				@Override
				public void faild(String errorMessage) {
					// On a failed request only the error message is shown, and the talk and row
					// stay as they were.
					Toast.makeText(mContext, "点赞失败：" + errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** Moves pinned talks to the front of the list. */
	private void topListUpdate() {
		// Two passes keep each group in its existing order: pinned talks first, then the rest.
		ArrayList<TalkModel.Talk> newList = new ArrayList<TalkModel.Talk>();
		for (TalkModel.Talk talk : talkList) {
			if (talk.istop) {
				newList.add(talk);
			}
		}
		for (TalkModel.Talk talk : talkList) {
			if (!talk.istop) {
				newList.add(talk);
			}
		}
		// update swaps in newList and redraws the feed. It clears only the old list object, which
		// newList does not share, so no talk is lost.
		update(newList);
	}
	
    public void setOnItemClickListener(OnChatItemClickListener listener){
        this.chatItemClickListener = listener;
    }

    /**
     * Static, so any caller with a Context can open the reply details for a talk by its talkid.
     */
    public static void gelleryToPage(Context context, TalkModel.Talk talkModel){
        Intent intent = new Intent(context,ReplyDetailsActivity.class);
        intent.putExtra("talkid",talkModel.talkid);
        context.startActivity(intent);
    }


    public OnChatItemClickListener getListener(){
        // Returns a new ChatClickListener, whose taps open the reply details through gelleryToPage
        // using the adapter's context.
        return new ChatClickListener(context);
    }


    public interface  OnChatItemClickListener{
        void onClick(TalkModel.Talk talk);
    }

    private class Holder{
        public ImageView chatLikeIcon;
        public View chatLikeView;
        public TextView chatComment, chatLike;
        public TextView chatContent,chatTime,userName,chatTop;
        public RoundImageView userIcon;
        public ImageView chatImage;
    }

    private class ChatClickListener implements OnChatItemClickListener{

        private Context mContext;

        public ChatClickListener(Context context) {
            this.mContext = context;
        }

        @Override
        public void onClick(TalkModel.Talk talk) {
            gelleryToPage(context, talk);
        }
    }
    
    
}
