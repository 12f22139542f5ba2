/*
 * Backs a grid of exchangeable goods, with each change to the rows followed by
 * notifyDataSetChanged so the grid redraws. getView inflates a row once, keeps its views in a
 * ViewHolder tag, then binds the first image, name and score for each position. A tap on a row
 * hands its GoodsModel to the listener set through setOnItemClickListener; getListener supplies
 * one that opens the detail screen through gelleryToPage.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelin.aopayun.GoodsDetailActivity;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.GoodsModel;

import java.util.ArrayList;

/**
 * 商品列表Adapter
 */
public class GoodsListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Rows in display order. setData and update store the caller's list object itself, so later
	 * addData or addModel calls append into that same object.
	 */
	private ArrayList<GoodsModel> goodsList = new ArrayList<GoodsModel>();

	public GoodsListAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Appends after the current rows; dataList must not be null, as addAll reads it directly.
	 */
	public void addData(ArrayList<GoodsModel> dataList){
		goodsList.addAll(dataList);
		notifyDataSetChanged();
	}
	
	public void addModel(GoodsModel model){
		goodsList.add(model);
		notifyDataSetChanged();
	}

	/**
	 * Replaces every row, and unlike update, null clears the grid instead of keeping the old rows.
	 */
	public void setData(ArrayList<GoodsModel> dataList) {
		goodsList = dataList != null ? dataList : new ArrayList<GoodsModel>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return goodsList == null ? 0 : goodsList.size();
	}

	/**
	 * Null or empty input is ignored, so the current rows stay. The old list object is left as it
	 * was, so a caller passing the list it gave earlier keeps its rows.
	 */
	public void update(ArrayList<GoodsModel> dataList) {
		if (dataList != null && dataList.size() > 0) {
			goodsList = dataList;
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns null only when there are no rows, otherwise the model at i.
	 */
	@Override
	public GoodsModel getItem(int i) {
		return goodsList != null && goodsList.size() > 0 ? goodsList.get(i)
				: null;
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			// Inflated without a parent, and its child views are looked up once and kept in the
			// tag, so recycled rows skip the lookups.
			view = LayoutInflater.from(context).inflate(
					R.layout.item_gridview_goods, null);
			holder = new ViewHolder();
			holder.layout = (RelativeLayout) view
					.findViewById(R.id.goods_layout);
			holder.goodsImg = (ImageView) view.findViewById(R.id.goods_img);
			holder.goodsName = (TextView) view.findViewById(R.id.goods_name);
			holder.score = (TextView) view.findViewById(R.id.score_enough);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (goodsList == null && goodsList.size() == 0) {
			return null;
		}
		final GoodsModel goodsModel = goodsList.get(i);
		// Only the first image is shown. With no images, no load is started and the placeholder is
		// shown, not a recycled row's previous picture.
		if (goodsModel.getImages() != null && goodsModel.getImages().length > 0) {
			String imageurl = "http://m.site.example/res/images/prize/"+goodsModel.getImages()[0];
			VolleyManager
					.getInstance(context)
					.sendImageLoader(imageurl, holder.goodsImg,
							R.drawable.goods_default, R.drawable.goods_default);
		} else {
			holder.goodsImg.setImageResource(R.drawable.goods_default);
		}

		holder.goodsName.setText(goodsModel.gsname);

		// An exchscore of 200 shows as 200积分.
		holder.score.setText(goodsModel.exchscore + "积分");

		// A fresh listener on each bind makes a recycled row report the model now at its position.
		// setOnItemClickListener must be called before any tap, as the stored listener is used
		// without a check.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goodsItemClickListener.onClick(goodsModel);
			}

		});

		return view;
	}

	static class ViewHolder {
		public RelativeLayout layout;
		public ImageView goodsImg;
		public TextView goodsName;
		public TextView score;
	}

	public OnGoodsItemClickListener goodsItemClickListener;

	public void setOnItemClickListener(OnGoodsItemClickListener listener) {
		this.goodsItemClickListener = listener;
	}

	/**
	 * Static, so any caller with a Context and a model can open GoodsDetailActivity. Passes
	 * goodsid, gsname, exchscore, gsintro, inventory and the image array as extras under goodsId,
	 * name, score, desc, num and images.
	 */
	public static void gelleryToPage(Context context, GoodsModel model) {
		Intent intent = new Intent(context, GoodsDetailActivity.class);
		intent.putExtra("goodsId", model.goodsid);
		intent.putExtra("name", model.gsname);
		intent.putExtra("score", model.exchscore);
		intent.putExtra("desc", model.gsintro);
		intent.putExtra("num", model.inventory);
		intent.putExtra("images", model.getImages());
		context.startActivity(intent);
	}

	private class TopicClickListener implements OnGoodsItemClickListener {
		private Context mContext;

		public TopicClickListener(Context context) {
			mContext = context;
		}

		public void onClick(GoodsModel model) {
			gelleryToPage(context, model);
		}
	}

	/**
	 * Each call returns a new listener that opens the detail screen for the tapped model, ready
	 * for setOnItemClickListener.
	 */
	public OnGoodsItemClickListener getListener() {
		return new TopicClickListener(context);
	}

	public interface OnGoodsItemClickListener {

		void onClick(GoodsModel model);
	}
}
