/*
 * Single-column text list adapter. setData replaces its data wholesale and selectItem sets its
 * highlighted row, and both refresh the list. getView inflates one row layout, caches its TextView
 * in a Holder tag and colors the row at the highlighted position differently from the rest.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelin.aopayun.R;

import java.util.ArrayList;

/**
 * 地域筛选的国家列，文字版的 CityAdapter；RegionAdapter（区域列）与它相同
 */
public class ConturyAdapter extends BaseAdapter {

	private ArrayList<String> list;
	private Context mContext;
	/**
	 * Index of the highlighted row. -1 means no row is highlighted.
	 */
	private int mPostition = -1;

	public ConturyAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(ArrayList<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void selectItem(int postition) {
		this.mPostition = postition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list shows nothing until setData is called.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {

		Holder holder;
		// A recycled row already carries its Holder in the tag, which skips the inflate and the
		// view lookup.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_region_txt, null);
			holder.txt = (TextView) convertView.findViewById(R.id.txtid);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 选中行用标题栏颜色，其它行黑色
		if (postion == mPostition) {
			// Both branches set a color because a recycled row may still carry the highlight from
			// another position.
			holder.txt
					.setTextColor(mContext.getResources().getColor(
							R.color.app_main_title_bar_color));
		} else {
			holder.txt.setTextColor(mContext.getResources().getColor(
					R.color.black));
		}
		holder.txt.setText(list.get(postion));

		return convertView;
	}

	private class Holder {
		private TextView txt;
	}
}
