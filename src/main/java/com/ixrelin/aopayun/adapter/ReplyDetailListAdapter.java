/*
 * Shows a list of replies, one ReplyModel row each, with avatar, user name, chat-style time and
 * reply text. Rows reuse a Holder stored in the view tag. Each bind sets two click handlers: one
 * on the avatar opens that user's profile directly, and one on the row passes the model to the
 * public OnReplyItemClickListener.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.UserInfoActivity;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.ReplyModel;
import com.ixrelin.aopayun.utils.MUtil;
import com.ixrelin.aopayun.widget.RoundImageView;

import java.util.ArrayList;

/**
 * 回复详情列表Adapter
 */
public class ReplyDetailListAdapter extends BaseAdapter {
    private ArrayList<ReplyModel> replyList = new ArrayList<ReplyModel>();
    public OnReplyItemClickListener replyItemClickListener;
    private Context context;

    public ReplyDetailListAdapter(Context context) {
        this.context = context;
    }

    public void addData(ArrayList<ReplyModel> dataList) {
        replyList.addAll(dataList);
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list object itself. A null list is tolerated, since getCount and getItem
     * check for null.
     */
    public void setData(ArrayList<ReplyModel> dataList) {
        replyList = dataList;
        this.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return  replyList == null ? 0 :  replyList.size();
    }

    /**
     * Null or empty input is ignored, and the current replies stay.
     */
    public void update(ArrayList<ReplyModel> dataList) {
        if (dataList != null && dataList.size() > 0) {
            replyList.clear();
            replyList = dataList;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public ReplyModel getItem(int i) {

        // Returns null for an empty list; otherwise i must be in range.
        return  replyList != null && replyList.size() > 0 ? replyList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void setOnItemClickListener( OnReplyItemClickListener replyItemClickListener) {
        this.replyItemClickListener = replyItemClickListener;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        final ReplyModel data;
        // New rows inflate the layout and cache the four views in a Holder; recycled rows read it
        // back from the tag.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.item_listview_reply_detail, null);
            holder.userIcon = (RoundImageView) view.findViewById(R.id.user_icon);
            holder.userName = (TextView) view.findViewById(R.id.user_name);
            holder.createTime = (TextView) view.findViewById(R.id.time);
            holder.replyContent = (TextView) view.findViewById(R.id.content);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        data = replyList.get(i);
        VolleyManager.getInstance(context).setImageView(replyList.get(i).getImageurl(), holder.userIcon);
        holder.userName.setText(data.getUsername());
        holder.createTime.setText(MUtil.getFormatChatTime(data.getCreatetime()));
        holder.replyContent.setText(data.getRpycontent());
        // Handlers are reset on every bind so a recycled row acts on its current data. The avatar
        // has its own listener, so a tap on it opens the profile with userid as kid instead of
        // running the row action.
        holder.userIcon.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,UserInfoActivity.class);
                intent.putExtra("kid", data.getUserid());
                intent.putExtra("username", data.getUsername());
                context.startActivity(intent);
            }
         });
        // replyItemClickListener must be set through setOnItemClickListener before the first row
        // tap, because it is called directly.
        view.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                replyItemClickListener.onClick(data);
            }
        });
        return view;
    }

    private class Holder {
        private RoundImageView userIcon;
        private TextView userName;
        private TextView createTime;
        private TextView replyContent;
    }

    public interface OnReplyItemClickListener {
        void onClick(ReplyModel model);
    }

}
