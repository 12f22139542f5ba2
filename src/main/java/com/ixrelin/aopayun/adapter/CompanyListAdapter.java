/*
 * Feeds a list view with company rows, each showing a cover picture fetched through Volley's
 * ImageLoader, a name, a summary, a popularity count and up to three tag chips. setData, update
 * and addData all act on the one held activityList and call notifyDataSetChanged, and getView
 * reads that list by position, so every entry must be non-null. A tap passes the row's model to
 * the listener set with setOnItemClickListener; getListener builds a default one that opens
 * CompanyTabActivity for that merchant through gelleryToPage.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixrelin.aopayun.CompanyTabActivity;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.model.CompanyListModel;
import com.ixrelin.aopayun.utils.ImageCacheUtils;
import com.ixrelin.aopayun.utils.ImageFileCache;
import com.ixrelin.aopayun.manager.VolleyManager;

import java.util.ArrayList;

public class CompanyListAdapter extends BaseAdapter {
    /**
     * The caller's list object, not a copy; it starts empty so no rows show before data arrives,
     * and setData(null) makes it null, which getCount and getItem treat as no data.
     */
    private ArrayList<CompanyListModel> activityList = new ArrayList<>();
    /**
     * Receives the tapped row's model; null until setOnItemClickListener or a direct assignment
     * sets it, so it must be set before any row is tapped.
     */
    public OnCompanyItemClickListener companyItemClickListener;
    private ImageLoader imageLoader;
    private Context context;
    private RequestQueue queue;
    private ImageLoader.ImageCache imageCache;
    private ImageCacheUtils mImageCacheUtils;

    public CompanyListAdapter(Context context) {
        this.context = context;
        // Images load through the app's one Volley request queue, with ImageFileCache as the
        // image cache.
        imageLoader = new ImageLoader(VolleyManager.getInstance(context.getApplicationContext()).getRequestQueue(), new ImageFileCache());
    }


    /**
     * Appends to the held list in place, so any list given earlier to setData or update changes
     * too; after setData(null) it starts a new list. dataList must not be null.
     */
    public void addData(ArrayList<CompanyListModel> dataList) {
        if (activityList == null) {
            activityList = new ArrayList<>();
        }
        this.activityList.addAll(dataList);
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's reference, null included, and null then shows no rows; the caller's later
     * edits to that list appear at the next redraw.
     */
    public void setData(ArrayList<CompanyListModel> dataList) {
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
     * A null or empty list leaves the display unchanged. The previous list object, if any and not
     * the new one, is cleared before being replaced, which also empties it for every other holder.
     */
    public void update(ArrayList<CompanyListModel> arrayList) {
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
    public CompanyListModel getItem(int i) {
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
     * Reuses a recycled row when one is given, looking up child views once and caching them in a
     * Holder tag, then rebinds every shown field so nothing from the previous item remains.
     * position must be below getCount, and the entry there must not be null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_company, null);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.activity_cover_image);
            holder.companyName = (TextView) convertView.findViewById(R.id.item_company_companyName);
            holder.companyContent = (TextView) convertView.findViewById(R.id.item_company_companyContent);
            holder.companyHot = (TextView) convertView.findViewById(R.id.item_company_companyHot);
            holder.companyCard = (LinearLayout) convertView.findViewById(R.id.item_company_companyCard);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final CompanyListModel data = activityList.get(position);
        // The picture name is appended to the files path, so a name a.jpg gives .../files/a.jpg;
        // the URL is used only when the name is non-empty.
        String imageurl = "http://www.site.example/files/" + data.getMerchanPic();
        if (!TextUtils.isEmpty(data.getMerchanPic())) {
            // Default and error images are both the placeholder, so the slot shows it while
            // loading and after a failed load.
            holder.image.setDefaultImageResId(R.drawable.fly_share_bg);
            holder.image.setErrorImageResId(R.drawable.fly_share_bg);
            holder.image.setImageUrl(imageurl, imageLoader);

        } else {
            // A row without a picture shows the placeholder: the URL of a recycled row is cleared.
            holder.image.setDefaultImageResId(R.drawable.fly_share_bg);
            holder.image.setErrorImageResId(R.drawable.fly_share_bg);
            holder.image.setImageUrl(null, imageLoader);
        }
        // Caps the chips at three: five tags show the first three, two tags show both, an empty
        // list shows none. getCardList must not be null.
        int cardSize = (data.getCardList().size() > 3) ? 3 : data.getCardList().size();
        getCard(cardSize, data.getCardList(), holder);
        holder.companyName.setText(data.getMerchanName());
        holder.companyContent.setText(data.getMerchanSummary());
        holder.companyHot.setText("人气：" + data.getMerchantPopularity());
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
     * Returns a new listener that opens the company page for the tapped model; it is not installed
     * here, so a caller passes it to setOnItemClickListener.
     */
    public OnCompanyItemClickListener getListener() {
        return new ActivityClickListener(context);
    }

    private class Holder {
        private NetworkImageView image;
        private TextView companyName;
        private TextView companyContent;
        private TextView companyHot;
        private LinearLayout companyCard;
        private ImageView companyStart1;
        private ImageView companyStart2;
        private ImageView companyStart3;
        private ImageView companyStart4;
        private ImageView companyStart5;
    }

    /**
     * Lights the first starLevel stars in order: 3 lights stars one to three, anything above five
     * lights all five, zero or less lights none. It never turns a star off, and each star field
     * must be set before it is lit.
     */
    private void getStart(int starLevel, Holder holder) {
        for (int i = 0; i < starLevel; i++) {
            if (i == 0) {
                holder.companyStart1.setImageResource(R.drawable.star_on);
            } else if (i == 1) {
                holder.companyStart2.setImageResource(R.drawable.star_on);
            } else if (i == 2) {
                holder.companyStart3.setImageResource(R.drawable.star_on);
            } else if (i == 3) {
                holder.companyStart4.setImageResource(R.drawable.star_on);
            } else if (i == 4) {
                holder.companyStart5.setImageResource(R.drawable.star_on);
            }
        }
    }

    /**
     * Clears the chip container first, since a recycled row still holds the previous item's chips,
     * then inflates one chip per tag in list order; cardSize must not exceed the size of cardList.
     */
    private void getCard(int cardSize, ArrayList<String> cardList, Holder holder) {
        holder.companyCard.removeAllViews();
        for (int i = 0; i < cardSize; i++) {
            View rowView = LayoutInflater.from(context).inflate(R.layout.item_company_card, null);
            TextView txt = (TextView) rowView.findViewById(R.id.card);
            txt.setText(cardList.get(i));
            holder.companyCard.addView(rowView);
        }
    }

    public interface OnCompanyItemClickListener {
        void onClick(CompanyListModel model);
    }

    private class ActivityClickListener implements OnCompanyItemClickListener {
        private Context mContext;

        public ActivityClickListener(Context context) {
            this.mContext = context;
        }

        @Override
        public void onClick(CompanyListModel model) {
            gelleryToPage(mContext, model);
        }
    }

    /**
     * Starts CompanyTabActivity with the merchant id under the nid extra; context must be able to
     * start activities.
     */
    public static void gelleryToPage(Context context, CompanyListModel model) {
        Intent intent = new Intent(context, CompanyTabActivity.class);
        intent.putExtra("nid", model.getMerchantId());
        context.startActivity(intent);
    }

    // Converts full-width characters to their half-width equivalents
    public static String ToDBC(String input) {
        // input must not be null.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Ideographic space 12288 becomes ASCII space 32; full-width forms 65281 to 65374
            // shift down by 65248, so 65296 becomes 48 (0) and 65345 becomes 97 (a), and every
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
