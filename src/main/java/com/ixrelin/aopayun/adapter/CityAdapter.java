/*
 * Shows each CountryModel3 name as one text row, colouring the row at the selected position with
 * the title bar colour and the rest black. setData swaps the list in, selectItem records the
 * highlighted position, and getId turns a row position back into the model's id.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.model.CountryModel3;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {

	private ArrayList<CountryModel3> list;
	private Context mContext;
	/**
	 * -1 matches no row, so nothing is highlighted until selectItem runs.
	 */
	private int mPostition = -1;

	public CityAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(ArrayList<CountryModel3> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void selectItem(int postition) {
		notifyDataSetChanged();
		this.mPostition = postition;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Looks the id up by position, which must lie within the current list.
	 */
	public String getId(int position) {
		return list.get(position).getId();
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_region_txt, null);
			holder.txt = (TextView) convertView.findViewById(R.id.txtid);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (postion == mPostition) {
			holder.txt
					.setTextColor(mContext.getResources().getColor(
							R.color.app_main_title_bar_color));
		} else {
			holder.txt.setTextColor(mContext.getResources().getColor(
					R.color.black));
		}
		// Concatenating with an empty string always gives setText a String.
		holder.txt.setText("" + list.get(postion).getName());

		return convertView;
	}

	private class Holder {
		private TextView txt;
	}
}
