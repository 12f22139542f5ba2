/*
 * Binds CompanyProductModel items to grid cells that show a service name, a summary and a cover
 * image loaded through a Volley ImageLoader with ImageFileCache. Data comes in through setData,
 * addData or updateData, and getView fills recycled cells through a Holder. A tap passes the
 * cell's model to the listener set with setOnItemClickListener. The listener from getListener
 * opens CompanyDetailsWebView with the service id and a fixed title.
 */
package com.ixrelin.aopayun.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixrelin.aopayun.CompanyDetailsWebView;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.libs.BaseFragmentActivity;
import com.ixrelin.aopayun.model.CompanyProductModel;
import com.ixrelin.aopayun.utils.ImageCacheUtils;
import com.ixrelin.aopayun.utils.ImageFileCache;
import com.ixrelin.aopayun.manager.VolleyManager;

import java.util.ArrayList;

public class GridViewFlyShareAdapter2 extends BaseAdapter {

	/** 个人主页标识 */
	public static final int PAGE_PERSONAL_HOME_PAGE = 1;
	private static final String TAG = "GridViewAdapter";
	/** 新闻列表数据源 */
	private ArrayList<CompanyProductModel> list = new ArrayList<CompanyProductModel>();

	private Context context;
	private Activity activity;
	private Fragment rootFragment;

	private LayoutInflater inflater;
	private OnNewsItemClickListener newsItemClickListener;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	private ImageLoader.ImageCache imageCache;
	private ImageCacheUtils mImageCacheUtils;
	private BaseFragmentActivity fragmentContext;

	public GridViewFlyShareAdapter2(Context context, Activity activity) {
		init(context);
	}

	private void init(final Context context) {
		this.context = context;
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		// The queue comes from the VolleyManager singleton via the application context, and all
		// cells share this one loader and its file cache.
		imageLoader = new ImageLoader(VolleyManager.getInstance(context.getApplicationContext()).getRequestQueue(), new ImageFileCache());
	}

	public void setData(ArrayList<CompanyProductModel> list) {

		// Stores the caller's list as given and does not call notifyDataSetChanged; use updateData
		// when the grid must redraw.
		this.list = list;
	}

	/**
	 * 添加数据
	 * 
	 * @param dataList
	 */
	public void addData(ArrayList<CompanyProductModel> dataList) {
		// Adds to the list currently held, which after setData or updateData is the caller's own
		// list object.
		this.list.addAll(dataList);
		this.notifyDataSetChanged();
	}

	/**
	 * 改变数据源
	 * 
	 * @param list
	 */
	public void updateData(ArrayList<CompanyProductModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void updateData() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no cells are drawn.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Hands back the position, not the model; the model is read from the supplied list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A cell is inflated only when there is none to recycle, and its Holder is kept in the tag
		// for reuse.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(
					R.layout.gridview_company_service_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.company_service_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.company_service_content);
			holder.cover = (NetworkImageView) convertView
					.findViewById(R.id.news_cover_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final CompanyProductModel model = list.get(position);
		holder.title.setText(model.getServiceName());
		holder.content.setText(model.getServiceSummary());
		// The URL is the upload base plus the stored file name, so a pic of "s.png" gives the base
		// followed by "s.png".
		String imageurl = "http://www.files.example/upload/"
				+ model.getServicePic();
		// A picture is requested only when a file name exists. While it loads, or after a failed
		// load, the cover shows fly_share_bg.
		if (!TextUtils.isEmpty(model.getServicePic())) {
			holder.cover.setDefaultImageResId(R.drawable.fly_share_bg);
			holder.cover.setErrorImageResId(R.drawable.fly_share_bg);
			holder.cover.setImageUrl(imageurl, imageLoader);
		} else {
			// With no file name the cover gets a local drawable directly instead of a URL, and no
			// network request is made for this cell.
			holder.cover.setImageResource(R.drawable.activity_main_image);
		}

		// The listener is set again on each bind so a recycled cell reports the model now at this
		// position. setOnItemClickListener must be called before any cell is tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				newsItemClickListener.onClick(model);
			}
		});

		return convertView;
	}

	public void setOnItemClickListener(OnNewsItemClickListener listener) {
		newsItemClickListener = listener;
	}

	public OnNewsItemClickListener getListener() {
		// Returns a new NewsClickListener on the adapter's context, ready to pass to
		// setOnItemClickListener.
		return new NewsClickListener(context);
	}

	private class Holder {
		private TextView title;
		private TextView content;
		private NetworkImageView cover;
	}

	/**
	 * 监听
	 * 
	 * 
	 */
	public interface OnNewsItemClickListener {
		void onClick(CompanyProductModel model);
	}

	private class NewsClickListener implements OnNewsItemClickListener {
		private Context mContext;

		public NewsClickListener(Context context) {
			mContext = context;
		}

		@Override
		public void onClick(CompanyProductModel model) {
			// Only the service id and a fixed title string are passed, and the screen is started
			// from the adapter's context.
			Intent intent = new Intent(context, CompanyDetailsWebView.class);
			intent.putExtra("serviceId", model.getServiceId());
			intent.putExtra("titleName", "产品/服务");
			context.startActivity(intent);
		}

	}
}
