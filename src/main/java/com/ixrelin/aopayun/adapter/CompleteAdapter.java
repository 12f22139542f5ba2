/*
 * Backs a list view with ready-made CompleteView rows. Callers push rows through addData, setData
 * or update, each of which notifies observers, and getView hands back the stored view itself
 * instead of inflating or recycling one.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixrelin.aopayun.widget.CompleteView;

import java.util.ArrayList;

public class CompleteAdapter extends BaseAdapter {

	/**
	 * Holds the rows in display order. setData may replace it with the caller's own list or with
	 * null, so later addData calls grow that same list.
	 */
	private ArrayList<CompleteView> completes = new ArrayList<CompleteView>();
	private Context context;

	public CompleteAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 添加数据
	 * 
	 * @param cs
	 */
	public void addData(ArrayList<CompleteView> cs) {
		// After setData(null) the rows start a new list.
		if (completes == null) {
			completes = new ArrayList<CompleteView>();
		}
		completes.addAll(cs);

		this.notifyDataSetChanged();
	}

	public void setData(ArrayList<CompleteView> cs) {
		completes = cs;

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return completes == null ? 0 : completes.size();
	}

	public void update(ArrayList<CompleteView> cs) {
		if (cs != null && cs.size() > 0) {
			// The previous list is emptied before it is dropped, unless it is the very object
			// passed in. A null or empty cs changes nothing and sends no notification.
			if (completes != null && completes != cs) {
				completes.clear();
			}

			completes = cs;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public CompleteView getItem(int position) {

		return completes == null || completes.size() <= 0 ? null : completes
				.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return completes.get(position);
	}

}
