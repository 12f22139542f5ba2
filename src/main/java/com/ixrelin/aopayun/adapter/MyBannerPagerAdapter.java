/*
 * Feeds a ViewPager banner from a list of AdModel entries, showing each ad's image and opening a
 * target screen when it is tapped. Pager positions map onto the list by modulo, so with two or
 * more ads the pages keep cycling through them. Taps go to the public OnBannerItemClickListener,
 * and getListener supplies one that calls gelleryToPage, which picks the activity from the ad's
 * link type.
 */
package com.ixrelin.aopayun.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrelin.aopayun.BrowserActivity;
import com.ixrelin.aopayun.GoodsDetailActivity;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.UserInfoActivity;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.AdModel;

import java.util.ArrayList;

/**
 * 滚动图的Adapter
 */
public class MyBannerPagerAdapter extends PagerAdapter {
    /**
     * setData and update store the caller's list object itself, so later addData calls append to
     * that same list.
     */
    private ArrayList<AdModel> adsList = new ArrayList<AdModel>();
    private Context context;
    public OnBannerItemClickListener bannerItemClickListener;

    public MyBannerPagerAdapter(Context context) {
        this.context = context;
    }

    public void addData(ArrayList<AdModel> dataList) {
        adsList.addAll(dataList);
        this.notifyDataSetChanged();
    }

    public void setData(ArrayList<AdModel> dataList) {
        adsList = dataList;
        this.notifyDataSetChanged();
    }

    /**
     * With one ad the count stays 1 so the single page does not repeat, and with no ads the pager
     * is empty.
     */
    @Override
    public int getCount() {
        // more than one banner: effectively endless paging
        return adsList.size() == 0 ? 0 : adsList.size() == 1 ? 1 : Integer.MAX_VALUE;
    }

    /**
     * Null or empty input is ignored, so the ads already shown stay in place.
     */
    public void update(ArrayList<AdModel> dataList) {
        if (dataList != null && dataList.size() > 0) {
            adsList.clear();
            adsList = dataList;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_header_ad, null);
        final ImageView image = (ImageView) view.findViewById(R.id.iv_ad_img);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // Example: with 3 ads, pager position 7 gives 7 % 3 = 1, which is the second ad.
        VolleyManager.getInstance(context).setImageView(adsList.get(position % adsList.size()).getImgurl(), image);
        container.addView(view);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same modulo, so the tap reports the ad whose image this page shows.
                // bannerItemClickListener must be set before the first tap, because it is called
                // directly.
                bannerItemClickListener.onClick(adsList.get(position % adsList.size()));
            }
        });
        // The page view is its own key object, which is why isViewFromObject compares by identity
        // and destroyItem removes it directly.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Indexes the list directly, so a pager position must first be reduced modulo the list size.
     */
    public AdModel getItem(int i) {

        return adsList != null && adsList.size() > 0 ? adsList.get(i) : null;
    }

    public void setOnItemClickListener(OnBannerItemClickListener bannerItemClickListener) {
        this.bannerItemClickListener = bannerItemClickListener;
    }


    private class AdsClickListener implements OnBannerItemClickListener {
        private Context mContext;

        public AdsClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(AdModel adModel) {
            gelleryToPage(context, adModel);
        }
    }

    public interface OnBannerItemClickListener {
        void onClick(AdModel adModel);
    }

    /**
     * Link type 0 opens a user profile with the ad's adurl as kid. Type 2 opens goods detail with
     * adlink as goodsId. Type 3 opens the browser on adlink, and type 4 opens the browser on a
     * bundled asset page. Any other type leaves intent null and nothing starts.
     */
    public static void gelleryToPage(Context context, AdModel adModel) {
        Intent intent = null;
        switch (adModel.getLinktype()) {
            case 0://用户
                intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("kid", adModel.getAdurl());
                break;
            case 2://商品
                intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("goodsId", adModel.getAdlink());
                break;
            case 3://路径
                intent = new Intent(context, BrowserActivity.class);
                Bundle linkBundle = new Bundle();
                linkBundle.putString("url", adModel.getAdlink());
                intent.putExtras(linkBundle);
                break;
            case 4:
                intent = new Intent(context, BrowserActivity.class);
                Bundle ruleBundle = new Bundle();
                ruleBundle.putString("url", "file:///android_asset/webview/morerule.html");
                intent.putExtras(ruleBundle);
                break;
            default:
                break;
        }
        // The context must be an Activity, or the cast after startActivity throws
        // ClassCastException.
        if (intent != null) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

    }

    /**
     * Returns a new listener on each call; passing it to setOnItemClickListener makes taps
     * navigate through gelleryToPage.
     */
    public OnBannerItemClickListener getListener() {
        return new AdsClickListener(context);
    }
}
