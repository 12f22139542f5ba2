/*
 * Backs a list of friends who can be invited into a game: each row shows an avatar, a name, an
 * optional signature and an invite button whose background reflects invitests. Rows are bound by
 * position from inviteList. Tapping a row passes its model to groupItemClickListener, and
 * getListener supplies a listener that opens the user's profile. The invite button calls
 * GameManager with the id set through setGameId, so that must be called before any invite is
 * tapped; on success the model and the button are updated in place.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.UserInfoActivity;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.GameManager;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.InviteFriendModel;
import com.ixrelin.aopayun.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InviteFriendAdapter extends BaseAdapter {
	/**
	 * Starts empty so addData works at once; setData and update swap in the caller's list itself.
	 */
	private List<InviteFriendModel> inviteList = new ArrayList<InviteFriendModel>();
	public OnGroupItemClickListener groupItemClickListener;
	private Context context;
	private String gameid;

	public InviteFriendAdapter(Context context) {
		this.context = context;
	}

	public void setGameId(String gid) {
		this.gameid = gid;
	}

	/**
	 * Appends to the current list, which may be a caller's list from setData; null input throws.
	 */
	public void addData(List<InviteFriendModel> dataList) {
		inviteList.addAll(dataList);
		notifyDataSetChanged();
	}

	/**
	 * Null is accepted, and getCount then reports 0.
	 */
	public void setData(List<InviteFriendModel> dataList) {
		inviteList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return inviteList == null ? 0 : inviteList.size();
	}

	/**
	 * Null or empty input is ignored. Otherwise the previous list is cleared in place before the
	 * new one is taken, so a list handed in earlier through setData is emptied for its owner as
	 * well.
	 */
	public void update(ArrayList<InviteFriendModel> dataList) {
		if (dataList != null && dataList.size() > 0) {
			if (inviteList != null) {
				inviteList.clear();
			}
			inviteList = dataList;
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public InviteFriendModel getItem(int position) {
		// Null only for an empty list; otherwise position must be in range.
		return (inviteList != null && inviteList.size() > 0) ? inviteList.get(position) : null;
	}

	public void setOnItemClickListener(OnGroupItemClickListener groupItemClickListener) {
		this.groupItemClickListener = groupItemClickListener;
	}

	public interface OnGroupItemClickListener {
		public void onClick(InviteFriendModel model);
	}

	/**
	 * Opens the user profile with the extras "kid" and "username".
	 */
	public static void gelleryToPage(Context context, InviteFriendModel model) {
		Intent it = new Intent(context, UserInfoActivity.class);
		it.putExtra("kid", model.getUserid());
		it.putExtra("username", model.getUsername());
		context.startActivity(it);
	}

	public OnGroupItemClickListener getListener() {
		return new GroupClickListener(context);
	}

	private class GroupClickListener implements OnGroupItemClickListener {
		private Context mContext;

		public GroupClickListener(Context context) {
			this.mContext = context;
		}

		@Override
		public void onClick(InviteFriendModel model) {
			gelleryToPage(context, model);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_coach, null);
			holder.coachIcon = (RoundImageView) convertView.findViewById(R.id.user_icon);
			holder.coachName = (TextView) convertView.findViewById(R.id.user_name);
			holder.coachBrief = (TextView) convertView.findViewById(R.id.user_brief);
			holder.inviteBtn = (ImageButton) convertView.findViewById(R.id.coach_focus);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final InviteFriendModel data = inviteList.get(position);
		VolleyManager.getInstance(context).setImageView(inviteList.get(position).getImageurl(), holder.coachIcon);
		holder.coachName.setText(data.getUsername());
		// An empty signature hides the text but keeps its space (INVISIBLE, not GONE); the VISIBLE
		// branch restores recycled rows.
		if (TextUtils.isEmpty(data.getUsersign())) {
			holder.coachBrief.setVisibility(View.INVISIBLE);
		} else {
			holder.coachBrief.setVisibility(View.VISIBLE);
			holder.coachBrief.setText(data.getUsersign());
		}
		// invitests 1 binds the coach_focus background, and any other value binds coach_unfocus.
		if (data.getInvitests() == 1) {
			holder.inviteBtn.setBackgroundResource(R.drawable.coach_focus);
		} else {
			holder.inviteBtn.setBackgroundResource(R.drawable.coach_unfocus);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// groupItemClickListener is called without a null check, so it must be set before
				// rows are tapped.
				groupItemClickListener.onClick(data);
			}
		});
		// A new listener per bind ties the button to this row's position and model.
		holder.inviteBtn.setOnClickListener(new InviteListener(position, holder.inviteBtn, context, data));
		return convertView;
	}

	private class Holder {
		private RoundImageView coachIcon;
		private TextView coachName;
		private TextView coachBrief;
		private ImageButton inviteBtn;
	}

	class InviteListener implements View.OnClickListener {
		private Context mContext;
		private int pos;
		private ImageButton inviteBtn;
		private InviteFriendModel iModel;

		public InviteListener(int position, ImageButton focusBtn, Context context, InviteFriendModel inviteFriendModel) {
			this.mContext = context;
			this.pos = position;
			this.iModel = inviteFriendModel;
			this.inviteBtn = focusBtn;
		}

		@Override
		public void onClick(View v) {
			GameManager.getInstence(mContext).inivteFriendJoin(gameid, iModel.getUserid(), iModel.getUsername(), new MCallBack() {
				@Override
				public void success(Object res) {
					JSONObject jsonObject = (JSONObject) res;
					// A missing result reads as 1, the failure value; any other number is taken as
					// success.
					int status = jsonObject.optInt("result", 1);
					if (status == 1) {
						Toast.makeText(mContext, "操作失败!", Toast.LENGTH_SHORT).show();
					} else {
						// Marks the model as invited by position in the current list and disables
						// the button, so the same friend cannot be invited again from this view.
						inviteList.get(pos).setInvitests(1);
						inviteBtn.setBackgroundResource(R.drawable.coach_unfocus);
						inviteBtn.setClickable(false);
						Toast.makeText(mContext, "已邀请", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void faild(String errorMessage) {
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
