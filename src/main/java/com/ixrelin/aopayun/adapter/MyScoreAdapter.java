/*
 * Shows a list of score records, one row per MyScore with how it was earned, the amount and the
 * formatted creation time. It relies on ArrayAdapter for item storage and overrides getView with a
 * holder kept in the row's tag.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.model.MyScore;
import com.ixrelin.aopayun.utils.MUtil;

import java.util.List;

public class MyScoreAdapter extends ArrayAdapter<MyScore> {

	private Context mContext;
	public MyScoreAdapter(Context context,List<MyScore> objects) {
		// Resource id 0 is passed because getView inflates its own layout and never uses the
		// ArrayAdapter default.
		super(context, 0,objects);
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyScoreHolder scoreHolder = null;
		// Only new rows inflate the layout and look up views; recycled rows reuse the holder from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_listview_score, null);
			scoreHolder = new MyScoreHolder();
			scoreHolder.name = (TextView) convertView.findViewById(R.id.name);
			scoreHolder.date = (TextView) convertView.findViewById(R.id.date);
			scoreHolder.score = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(scoreHolder);
		} else {
			scoreHolder = (MyScoreHolder) convertView.getTag();
		}

		MyScore item = getItem(position);
		scoreHolder.name.setText(item.getway);
		scoreHolder.score.setText(item.scoreNum);
		scoreHolder.date.setText(MUtil.getFormattedTime(item.createtime));

		return convertView;

	}

	static class MyScoreHolder {
		TextView name;
		TextView date;
		TextView score;
	}
	

}
