/*
 * Feeds a list view with company news rows: each row shows a cover picture fetched through
 * Volley's ImageLoader, a title, a summary and a view count, and a tap hands that row's model to
 * the click listener. setData, update and addData all work on the one held activityList and call
 * notifyDataSetChanged so the list redraws, while getView reads the same list by position. The
 * listener must be set with setOnItemClickListener before a row is tapped; getListener builds one
 * that opens the news detail page through gelleryToPage.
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
import com.ixrelin.aopayun.model.CompanyActivityModel;
import com.ixrelin.aopayun.utils.ImageCacheUtils;
import com.ixrelin.aopayun.utils.ImageFileCache;
import com.ixrelin.aopayun.manager.VolleyManager;

import java.util.ArrayList;

public class CompanyActivityListAdapter extends BaseAdapter {
    /**
     * Holds the caller's list object itself, not a copy. It starts empty so the view shows zero
     * rows before any data arrives, and setData(null) can make it null, which getCount and getItem
     * treat as empty.
     */
    private ArrayList<CompanyActivityModel> activityList = new ArrayList<>();
    /**
     * Receives the tapped row's model; stays null until setOnItemClickListener or a direct
     * assignment sets it.
     */
    public OnCompanyItemClickListener companyItemClickListener;
    private ImageLoader imageLoader;
    private Context context;
    private RequestQueue queue;
    private ImageLoader.ImageCache imageCache;
    private ImageCacheUtils mImageCacheUtils;


    public CompanyActivityListAdapter(Context context) {
        this.context = context;
        // Images load through the app's one Volley request queue, with ImageFileCache as the cache.
        imageLoader = new ImageLoader(VolleyManager.getInstance(context.getApplicationContext()).getRequestQueue(), new ImageFileCache());
    }


    /**
     * Appends in place, so a list passed earlier to setData or update grows too; after
     * setData(null) it starts a new list. dataList must not be null.
     */
    public void addData(ArrayList<CompanyActivityModel> dataList) {
        if (activityList == null) {
            activityList = new ArrayList<>();
        }
        this.activityList.addAll(dataList);
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's reference, null included, and null then shows no rows; later edits the
     * caller makes to that list show at the next redraw.
     */
    public void setData(ArrayList<CompanyActivityModel> dataList) {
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
     * A null or empty list is ignored, so this never blanks the display. The old list object, if
     * any and not the new one, is emptied before being replaced, which also empties it for anyone
     * else holding that reference.
     */
    public void update(ArrayList<CompanyActivityModel> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            if (activityList != null && activityList != arrayList) {
                activityList.clear();
            }
            this.activityList = arrayList;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Null only for a null or empty list; otherwise an index outside 0 to size minus 1 throws from
     * ArrayList.get.
     */
    @Override
    public CompanyActivityModel getItem(int i) {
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
     * Reuses a recycled row when one is given, looking up its child views only once and keeping
     * them in a Holder tag, then rebinds every field so nothing from the row's previous item
     * remains. position must be below getCount, since activityList.get is called unchecked.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_company_activity, null);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.activity_cover_image);
            holder.title = (TextView) convertView.findViewById(R.id.item_activity_activityName);
            holder.content = (TextView) convertView.findViewById(R.id.item_activity_activityContent);
            holder.count = (TextView) convertView.findViewById(R.id.activity_visit_count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final CompanyActivityModel data = activityList.get(position);
        // The picture name is appended to the files path, so a name a.jpg gives .../files/a.jpg;
        // the URL is used only when that name is non-empty.
        String imageurl = "http://www.site.example/files/" + activityList.get(position).getNewsPic();
        if (!TextUtils.isEmpty(data.getNewsPic())) {
            holder.image.setDefaultImageResId(R.drawable.activity_main_image);
            holder.image.setErrorImageResId(R.drawable.activity_main_image);
            holder.image.setImageUrl(imageurl, imageLoader);
        } else {
            // A row without a picture shows the placeholder drawable directly and drops the URL a
            // recycled row still held.
            holder.image.setImageResource(R.drawable.activity_main_image);
            holder.image.setDefaultImageResId(R.drawable.activity_main_image);
            holder.image.setErrorImageResId(R.drawable.activity_main_image);
            holder.image.setImageUrl(null, imageLoader);
        }
        holder.title.setText(data.getNewsTitle());
        holder.content.setText(data.getNewsSunmmary());
        holder.count.setText("浏览：" + data.getNewCount());
        // A new listener on each bind captures this row's data, so tapping a recycled row reports
        // the item it shows now.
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
     * Returns a new listener that opens the detail page for the tapped model; it is not installed
     * here, so a caller passes it to setOnItemClickListener.
     */
    public OnCompanyItemClickListener getListener() {
        return new ActivityClickListener(context);
    }

    private class Holder {
        private NetworkImageView image;
        private TextView title;
        private TextView content;
        private TextView count;
    }

    public interface OnCompanyItemClickListener {
        void onClick(CompanyActivityModel model);
    }

    private class ActivityClickListener implements OnCompanyItemClickListener {
        private Context mContext;

        public ActivityClickListener(Context context) {
            this.mContext = context;
        }

        @Override
        public void onClick(CompanyActivityModel model) {
            gelleryToPage(context, model);
        }
    }

    /**
     * Starts CompanyDetailsWebView2 with the news id under serviceId and a fixed page title under
     * titleName; context must be able to start activities.
     */
    public static void gelleryToPage(Context context, CompanyActivityModel model) {
        Intent intent = new Intent(context, CompanyDetailsWebView2.class);
        intent.putExtra("serviceId", model.getNewId());
        intent.putExtra("titleName", "公司动态");
        context.startActivity(intent);
    }

    // Converts full-width characters to their half-width equivalents
    public static String ToDBC(String input) {
        // input must not be null.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Ideographic space 12288 becomes ASCII space 32; full-width forms 65281 to 65374
            // shift down by 65248, so 65281 becomes 33 (!) and 65374 becomes 126 (~), and every
            // other char is left unchanged.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

}
