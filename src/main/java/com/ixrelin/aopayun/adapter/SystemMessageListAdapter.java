/*
 * Backs a list of SystemMessageModel items with an ArrayList that callers can append to, replace,
 * or replace only when the new list is non-empty, and each change triggers notifyDataSetChanged.
 * getView shows each message's title, and its content with "<br/>" turned into line breaks. A tap
 * on a row is forwarded to the OnCompanyItemClickListener set through setOnItemClickListener.
 * ToDBC is a standalone helper that converts full-width characters to their ASCII forms.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.model.SystemMessageModel;
import com.ixrelin.aopayun.utils.ImageCacheUtils;
import com.ixrelin.aopayun.utils.ImageFileCache;
import com.ixrelin.aopayun.manager.VolleyManager;

import java.util.ArrayList;

public class SystemMessageListAdapter extends BaseAdapter {
	public OnCompanyItemClickListener companyItemClickListener;
	private ArrayList<SystemMessageModel> activityList = new ArrayList<SystemMessageModel>();
	private Context context;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	private ImageLoader.ImageCache imageCache;// 图片缓存
	private ImageCacheUtils mImageCacheUtils;
	/**
	 * Appends to whatever list is currently held. After setData that is the caller's own list, so
	 * the caller's list grows too.
	 */
	public void addData(ArrayList<SystemMessageModel> dataList) {
		activityList.addAll(dataList);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the reference rather than a copy. A null list is allowed, and getCount then reports 0.
	 */
	public void setData(ArrayList<SystemMessageModel> dataList) {
		activityList = dataList;
		notifyDataSetChanged();
	}

	public SystemMessageListAdapter(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(VolleyManager.getInstance(context.getApplicationContext()).getRequestQueue(), new ImageFileCache());
	}

	@Override
	public int getCount() {
		return activityList == null ? 0 : activityList.size();
	}

	/**
	 * Ignores null or empty lists, so this method can never clear the adapter. Use setData for
	 * that.
	 */
	public void update(ArrayList<SystemMessageModel> dataList) {
		if (dataList != null && dataList.size() > 0) {
			activityList = dataList;
			notifyDataSetChanged();
		}
	}

	@Override
	public SystemMessageModel getItem(int i) {
		// Returns null only when the list is null or empty. An out-of-range index on a non-empty
		// list still throws.
		return activityList != null && activityList.size() > 0 ? activityList
				.get(i) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	public void setOnItemClickListener(
			OnCompanyItemClickListener listener) {
		companyItemClickListener = listener;
	}

	public static void gelleryToPage(Context context, SystemMessageModel model) {
	}

	public OnCompanyItemClickListener getListener() {
		return new ActivityClickListener(context);
	}

	private class ActivityClickListener implements OnCompanyItemClickListener {
		private Context mContext;

		public ActivityClickListener(Context context) {
			this.mContext = context;
		}

		@Override
		public void onClick(SystemMessageModel model) {
			gelleryToPage(context, model);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listview_system_message, null);
			holder.systemAlert = (TextView) convertView
					.findViewById(R.id.system_alert);
			holder.systemContent = (TextView) convertView
					.findViewById(R.id.system_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final SystemMessageModel data = activityList.get(position);
		holder.systemAlert.setText(data.getMessageTitle());
		// A message of "a<br/>b" shows as "a" and "b" on two lines.
		holder.systemContent.setText(data.getMessageContent().replace("<br/>", "\n"));

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// setOnItemClickListener must have been called before a row is tapped, because the
				// listener is called without a null check.
				companyItemClickListener.onClick(data);
			}

		});
		return convertView;
	}

	private class Holder {
		private TextView systemAlert;
		private TextView systemContent;
		

	}
    /**
     * Converts full-width text to half-width. The ideographic space U+3000 (12288) becomes an
     * ASCII space (32). Characters 65281–65374 (U+FF01–U+FF5E) are shifted down by 65248 into
     * 33–126; for example, full-width 'Ａ' (65313) becomes 'A' (65). All other characters are left
     * unchanged.
     */
    public static String ToDBC(String input) {  
        char[] c = input.toCharArray();  
        for (int i = 0; i< c.length; i++) {  
          if (c[i] == 12288) {  
            c[i] = (char) 32;  
            continue;  
          }if (c[i]> 65280&& c[i]< 65375)  
              c[i] = (char) (c[i] - 65248);  
          }  
       return new String(c);  
     } 

	/**
	 * 消息列表项的点击事件
	 * 
	 */
	public interface OnCompanyItemClickListener {
		/**
		 * Receives the model bound to the tapped row.
		 */
		void onClick(SystemMessageModel model);
	}
}
