/*
 * Feeds a list view with message rows, each showing a picture fetched through Volley's
 * ImageLoader, a title, the content, the sending merchant's title and a creation time. setData,
 * update and addData all act on the one held activityList and call notifyDataSetChanged, and
 * getView reads it by position. A tap passes the row's model to the listener set with
 * setOnItemClickListener; getListener builds a default one that opens CompanyDetailsWebView2
 * through gelleryToPage.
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixrelin.aopayun.CompanyDetailsWebView2;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.model.CompanyMessageMoedl;
import com.ixrelin.aopayun.utils.ImageCacheUtils;
import com.ixrelin.aopayun.utils.ImageFileCache;
import com.ixrelin.aopayun.manager.VolleyManager;

import java.util.ArrayList;

public class CompanyMessageListAdapter extends BaseAdapter {
    /**
     * The caller's list object, not a copy; it starts empty so no rows show before data arrives,
     * and setData(null) makes it null, which getCount and getItem treat as no data.
     */
    private ArrayList<CompanyMessageMoedl> activityList = new ArrayList<>();
    /**
     * Receives the tapped row's model; null until setOnItemClickListener or a direct assignment
     * sets it, so it must be set before a row is tapped.
     */
    public OnCompanyItemClickListener companyItemClickListener;
    private ImageLoader imageLoader;
    private Context context;
    private RequestQueue queue;
    private ImageLoader.ImageCache imageCache;
    private ImageCacheUtils mImageCacheUtils;

    public CompanyMessageListAdapter(Context context) {
        this.context = context;
        // Images load through the app's one Volley request queue, with ImageFileCache caching
        // them.
        imageLoader = new ImageLoader(VolleyManager.getInstance(context.getApplicationContext()).getRequestQueue(), new ImageFileCache());
    }


    /**
     * Appends in place, changing any list given earlier to setData or update; after setData(null)
     * it starts a new list. dataList must not be null.
     */
    public void addData(ArrayList<CompanyMessageMoedl> dataList) {
        if (activityList == null) {
            activityList = new ArrayList<>();
        }
        this.activityList.addAll(dataList);
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's reference, null included, and null then shows no rows; the caller's later
     * edits to that list show at the next redraw.
     */
    public void setData(ArrayList<CompanyMessageMoedl> dataList) {
        this.activityList = dataList;
        this.notifyDataSetChanged();
    }


    /**
     * Zero when no list is held, so the list view asks for no rows.
     */
    @Override
    public int getCount() {
        return activityList == null ? 0 : activityList.size();
    }

    /**
     * A null or empty list is ignored. The old list object, if any and not the new one, is emptied
     * before the swap, which also empties it for other holders.
     */
    public void update(ArrayList<CompanyMessageMoedl> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            if (activityList != null && activityList != arrayList) {
                activityList.clear();
            }
            this.activityList = arrayList;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Null for a null or empty list; otherwise an index outside 0 to size minus 1 throws from
     * ArrayList.get.
     */
    @Override
    public CompanyMessageMoedl getItem(int i) {
        return activityList != null && activityList.size() > 0 ? activityList.get(i) : null;
    }

    /**
     * Every row reports id 0, so rows cannot be told apart by id.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Reuses a recycled row when one is given, caching its child views in a Holder tag, then
     * rebinds the picture and all four texts so nothing from the previous message remains.
     * position must be below getCount, and the entry there must not be null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_my_message, null);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.activity_cover_image);
            holder.myMessageTitle = (TextView) convertView.findViewById(R.id.my_message_title);
            holder.myMessageContent = (TextView) convertView.findViewById(R.id.my_message_content);
            holder.myMessageFrom = (TextView) convertView.findViewById(R.id.my_message_from);
            holder.myMessageTime = (TextView) convertView.findViewById(R.id.my_message_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final CompanyMessageMoedl data = activityList.get(position);
        // The picture name is appended to the files path, so a.jpg gives .../files/a.jpg; the URL
        // is used only when the name is non-empty.
        String imageurl = "http://www.site.example/files/" + activityList.get(position).getMessagePic();
        if (!TextUtils.isEmpty(data.getMessagePic())) {
            holder.image.setDefaultImageResId(R.drawable.activity_main_image);
            holder.image.setErrorImageResId(R.drawable.activity_main_image);
            holder.image.setImageUrl(imageurl, imageLoader);
        } else {
            // A message without a picture drops the URL a recycled row still held and shows the
            // placeholder drawable directly.
            holder.image.setImageUrl(null, imageLoader);
            holder.image.setImageResource(R.drawable.activity_main_image);
        }
        holder.myMessageTitle.setText(data.getMessageTitle());
        holder.myMessageContent.setText(data.getMessageContent());
        holder.myMessageFrom.setText(data.getMerchantTitle());
        holder.myMessageTime.setText(data.getCreateTime());

        // A new listener on each bind captures this row's data, so tapping a recycled row reports
        // the message it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companyItemClickListener.onClick(data);
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnCompanyItemClickListener listener) {
        this.companyItemClickListener = listener;
    }

    /**
     * Returns a new listener that opens the detail page for the tapped message; it is not
     * installed here, so a caller passes it to setOnItemClickListener.
     */
    public OnCompanyItemClickListener getListener() {
        return new ActivityClickListener(context);
    }

    private class Holder {
        private NetworkImageView image;
        private TextView myMessageTitle;
        private TextView myMessageContent;
        private TextView myMessageFrom;
        private TextView myMessageTime;
    }

    public interface OnCompanyItemClickListener {
        void onClick(CompanyMessageMoedl model);
    }

    private class ActivityClickListener implements OnCompanyItemClickListener {
        private Context mContext;

        public ActivityClickListener(Context context) {
            this.mContext = context;
        }

        @Override
        public void onClick(CompanyMessageMoedl model) {
            gelleryToPage(mContext, model);
        }
    }

    /**
     * Starts CompanyDetailsWebView2 with the message's app_action value under serviceId and a
     * fixed page title under titleName; context must be able to start activities.
     */
    public static void gelleryToPage(Context context, CompanyMessageMoedl model) {
        Intent intent = new Intent(context, CompanyDetailsWebView2.class);
        intent.putExtra("serviceId", model.getApp_action());
        intent.putExtra("titleName", "公司动态");
        context.startActivity(intent);
    }

}
