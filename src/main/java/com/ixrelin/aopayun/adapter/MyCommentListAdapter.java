/*
 * Lists a user's comments in a ListView, one row per CommentModel showing its time, its text and
 * the title of the item it was left on. Rows are recycled through a Holder kept in the view tag.
 * Each bind attaches a click handler that hands the row's model to the public
 * OnCompanyItemClickListener. getListener supplies an implementation that opens
 * NewsDetailsActivity for the commented item via gelleryToPage, and ToDBC is a standalone string
 * helper.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.ixrelin.aopayun.NewsDetailsActivity;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.model.CommentModel;
import com.ixrelin.aopayun.utils.ImageFileCache;
import com.ixrelin.aopayun.manager.VolleyManager;

import java.util.ArrayList;

public class MyCommentListAdapter extends BaseAdapter {

    private ArrayList<CommentModel> activityList = new ArrayList<CommentModel>();
    public OnCompanyItemClickListener companyItemClickListener;
    private Context context;
    private RequestQueue queue;
    private ImageLoader imageLoader;

    public MyCommentListAdapter(Context context) {
        this.context = context;
        // The loader shares the app's one Volley request queue.
        this.imageLoader = new ImageLoader(VolleyManager.getInstance(context.getApplicationContext()).getRequestQueue(), new ImageFileCache());
    }

    public void addData(ArrayList<CommentModel> dataList) {
        activityList.addAll(dataList);
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list object itself, so changes the caller makes to it later appear after
     * the next notifyDataSetChanged.
     */
    public void setData(ArrayList<CommentModel> dataList) {
        activityList = dataList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return activityList == null ? 0 : activityList.size();
    }

    /**
     * Null or empty input is ignored, and the rows already shown stay.
     */
    public void update(ArrayList<CommentModel> dataList) {
        if (dataList != null && dataList.size() > 0) {
            activityList.clear();
            activityList = dataList;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the list is empty; otherwise i must be a valid index.
     */
    @Override
    public CommentModel getItem(int i) {

        return activityList != null && activityList.size() > 0 ? activityList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void setOnItemClickListener(OnCompanyItemClickListener listener) {
        this.companyItemClickListener = listener;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        final CommentModel data;
        // A new row is inflated and its three text views are looked up once. Recycled rows take
        // the Holder back from the tag and skip findViewById.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.item_list_my_comment, null);
            holder.time = (TextView) view.findViewById(R.id.comment_time);
            holder.content = (TextView) view.findViewById(R.id.comment_content);
            holder.from = (TextView) view.findViewById(R.id.comment_from);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        data = activityList.get(i);
        holder.time.setText(data.dateStr);
        holder.content.setText(data.getCommentaryContext());
        holder.from.setText(data.getToTitle());
        // The handler is set on every bind, not only on inflation, so a recycled row reports its
        // current model rather than the one it first showed. companyItemClickListener must be set
        // before any tap.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                companyItemClickListener.onClick(data);
            }
        });
        return view;
    }

    private class ActivityClickListener implements OnCompanyItemClickListener {
        private Context mContext;

        public ActivityClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(CommentModel model) {
            gelleryToPage(context, model);
        }
    }

    private class Holder {
        private TextView time;
        private TextView content;
        private TextView from;
    }

    public interface OnCompanyItemClickListener {
        void onClick(CommentModel model);
    }

    /**
     * Passes the commented item's toid as nid, together with its title, as extras to the news
     * detail screen.
     */
    public static void gelleryToPage(Context context, CommentModel model) {
        Intent intent = new Intent(context, NewsDetailsActivity.class);
        intent.putExtra("nid", model.getToid());
        intent.putExtra("title", model.getToTitle());
        context.startActivity(intent);
    }

    public OnCompanyItemClickListener getListener() {
        return new ActivityClickListener(context);
    }

    // converts full-width characters to their half-width forms
    public static String ToDBC(String input) {
        // toCharArray returns a new array, so the input string is not changed; null input throws
        // NullPointerException here.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // This one value is mapped straight to 32, and the loop skips the range check below.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Both bounds are exclusive, so 65280 and 65375 stay as they are. Every char in
            // between drops by 65248; for example, 65281 becomes 33.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }
}
