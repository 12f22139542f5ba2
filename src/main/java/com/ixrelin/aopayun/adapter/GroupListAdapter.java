/*
 * Backs a list of groups: each row shows a cover, round icon, name, member count, description,
 * topic and discussion counts, and a join button that is hidden once the user has joined. Rows are
 * rebuilt from groupList by position. Tapping a row hands its GroupModel to
 * activityItemClickListener, and getListener supplies a listener that opens GroupDetailActivity.
 * The join button's FocusListener calls GroupManager and, on a success status, updates both the
 * model in groupList and the row's views in place, so the list must still hold that model at the
 * same position when the response arrives.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixrelin.aopayun.GroupDetailActivity;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.manager.GroupManager;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.GroupModel;
import com.ixrelin.aopayun.utils.ImageFileCache;
import com.ixrelin.aopayun.widget.RoundImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class GroupListAdapter extends BaseAdapter {
	/**
	 * Starts empty so addData works before any setData; setData and update replace this reference
	 * rather than copying into it.
	 */
	private ArrayList<GroupModel> groupList = new ArrayList<GroupModel>();
	public OnActivityItemClickListener activityItemClickListener;
	private Context context;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	/**
	 * Cover images go through a Volley ImageLoader built on the application-wide request queue
	 * with an ImageFileCache. Icons use VolleyManager directly instead.
	 */
	public GroupListAdapter(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(VolleyManager.getInstance(context.getApplicationContext()).getRequestQueue(), new ImageFileCache());
	}

	/**
	 * Appends to whatever list is current, including one handed in by setData, so the caller's
	 * list grows too; a null argument throws from addAll.
	 */
	public void addData(ArrayList<GroupModel> dataList) {
		groupList.addAll(dataList);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later edits to that list appear after
	 * the next notifyDataSetChanged; null stands for an empty list, so getCount returns 0.
	 */
	public void setData(ArrayList<GroupModel> dataList) {
		this.groupList = dataList != null ? dataList : new ArrayList<GroupModel>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groupList == null ? 0 : groupList.size();
	}

	/**
	 * Null or empty input is ignored and the current rows stay. The old list is not emptied, so a
	 * list passed earlier through setData keeps its rows for its owner too.
	 */
	public void update(ArrayList<GroupModel> dataList) {
		if (dataList != null && dataList.size() > 0) {
			groupList = dataList;
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public GroupModel getItem(int position) {
		// Null only when the list is empty; otherwise position must be within range or get throws.
		return (groupList != null && groupList.size() > 0) ? groupList.get(position) : null;
	}

	public void setOnItemClickListener(OnActivityItemClickListener activityItemClickListener) {
		this.activityItemClickListener = activityItemClickListener;
	}

	public interface OnActivityItemClickListener {
		public void onClick(GroupModel gameModel);
	}

	/**
	 * Opens GroupDetailActivity with the group's id under "gid" and its name under "gname"; the
	 * context must be able to start activities.
	 */
	public static void gelleryToPage(Context context, GroupModel model) {
		Intent intent = new Intent(context,GroupDetailActivity.class);
		intent.putExtra("gid",  model.getGid());
		intent.putExtra("gname", model.getName());
		context.startActivity(intent);
	}

	/**
	 * Each call makes a new listener, which takes effect on row taps only once it is passed to
	 * setOnItemClickListener.
	 */
	public OnActivityItemClickListener getListener() {
		return new ActivityClickListener(context);
	}

	private class ActivityClickListener implements OnActivityItemClickListener {
		private Context mContext;

		public ActivityClickListener(Context context) {
			this.mContext = context;
		}

		@Override
		public void onClick(GroupModel gameModel) {
			gelleryToPage(context,gameModel);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflates once per new row and stores its views in a Holder tag; recycled rows reuse it,
		// and every field below is set again so no value from an earlier position shows through.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_group, null);
			holder.cover = (NetworkImageView) convertView.findViewById(R.id.image);
			holder.headicon = (RoundImageView) convertView.findViewById(R.id.head_icon);
			holder.name = (TextView) convertView.findViewById(R.id.group_name);
			holder.member = (TextView) convertView.findViewById(R.id.group_member);
			holder.brief = (TextView) convertView.findViewById(R.id.group_brief);
			holder.topic = (TextView) convertView.findViewById(R.id.num_topic);
			holder.talk = (TextView) convertView.findViewById(R.id.num_talk);
			holder.join = (TextView) convertView.findViewById(R.id.btn_join);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.name.getPaint().setFakeBoldText(true);
		holder.member.getPaint().setFakeBoldText(true);
		holder.brief.getPaint().setFakeBoldText(true);
		holder.talk.getPaint().setFakeBoldText(true);
		holder.topic.getPaint().setFakeBoldText(true);
		final GroupModel data = groupList.get(position);
		// The model's cover path is appended to a fixed image base; an empty path shows the
		// bundled placeholder instead of requesting the bare base.
		String coverurl = "http://m.fitgroup.example/res/images/group/"+data.getCoverurl();
		if(TextUtils.isEmpty(data.getCoverurl())){
			holder.cover.setImageResource(R.drawable.activity_main_image);
		}else{
			// The placeholder is shown while loading and on error, so a recycled row does not keep
			// the previous group's cover.
			holder.cover.setDefaultImageResId(R.drawable.activity_main_image);
			holder.cover.setErrorImageResId(R.drawable.activity_main_image);
			holder.cover.setImageUrl(coverurl, imageLoader);
		}  
		String iconurl = "http://m.fitgroup.example/res/images/group/"+data.getIconurl();
		if(TextUtils.isEmpty(data.getIconurl())){
			holder.headicon.setImageResource(R.drawable.activity_main_image);
		}else{
			VolleyManager.getInstance(context).setImageView(iconurl,holder.headicon);
		}
		// The join button shows only for groups not yet joined; both branches are needed because
		// rows are recycled.
		if(data.isJoin()){
			holder.join.setVisibility(View.GONE);
		}else{
			holder.join.setVisibility(View.VISIBLE);
		}
		holder.name.setText(data.getName());
		// Renders as " / N人", the same form FocusListener writes after a successful join.
		holder.member.setText(" / "+data.getMember()+"人");
		holder.brief.setText(data.getDesc());
		holder.topic.setText("话题:"+String.valueOf(data.getTopic()));
		holder.talk.setText("讨论:"+String.valueOf(data.getDiscuss()));
		// activityItemClickListener is called without a null check, so it must be set before a row
		// is tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityItemClickListener.onClick(data);
			}
		});
		// A fresh listener per bind captures this row's position, views, gid and member count, so
		// a recycled row never acts for its old group.
		holder.join.setOnClickListener(new FocusListener(position, holder.join,holder.member, context, data.getGid(),data.getMember()));
		return convertView;
	}

	private class Holder {
		private NetworkImageView cover;
		private RoundImageView headicon;
		private TextView name;
		private TextView member;
		private TextView brief;
		private TextView topic;
		private TextView talk;
		private TextView join;
	}

	/**
	 * Join-button handler for one bound row; count is the member total at bind time and is the
	 * base for the newly displayed count.
	 */
	class FocusListener implements View.OnClickListener {
		private Context mContext;
		private int pos;
		private TextView joinBtn;
		private TextView joinCount;
		private String gid;
		private int count;

		public FocusListener(int position, TextView joinBtn,TextView joinCount , Context context, String gid ,int count) {
			this.mContext = context;
			this.pos = position;
			this.gid = gid;
			this.joinBtn = joinBtn;
			this.joinCount = joinCount;
			this.count = count;
		}

		@Override
		public void onClick(View v) {
			// Passes the current joined flag so GroupManager can choose the action; the flag is
			// read by position from the list that is current at click time.
			GroupManager.getInstence(mContext).join(gid, groupList.get(pos).isJoin(), new MCallBack() {
				@Override
				public void success(Object res) {
					JSONObject jsonObject = (JSONObject) res;
					// A missing status reads as 101, so only an explicit 100 counts as success.
					int status = jsonObject.optInt("status", 101);
					if (status != 100) {
						Toast.makeText(mContext, "操作失败!", Toast.LENGTH_SHORT).show();
					} else {
						// Example: a group that is not joined, with count 12, becomes joined, its
						// button hides and the label reads " / 13人". If the group was already
						// joined, only the model flag is cleared and the row's views stay as they
						// are.
						if (!groupList.get(pos).isJoin()) {
							groupList.get(pos).setJoin(true);
							joinBtn.setVisibility(View.GONE);
							joinCount.setText(" / "+(count+1)+"人");
							Toast.makeText(mContext, "加入成功", Toast.LENGTH_SHORT).show();
						} else {
							groupList.get(pos).setJoin(false);
							Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void faild(String errorMessage) {
					// Request failures show the message supplied by the callback.
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
