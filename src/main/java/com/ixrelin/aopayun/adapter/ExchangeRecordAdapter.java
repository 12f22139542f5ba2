/*
 * Shows exchange records as list rows with goods image, name, exchanged score, redemption code and
 * end time. Tapping a row's layout opens GoodsDetailActivity for that record's goodsId. Views are
 * cached in a RecordHolder tag, so recycled rows skip the lookups and only rebind data.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelin.aopayun.GoodsDetailActivity;
import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.ExchangeRecordModel;

import java.util.List;

public class ExchangeRecordAdapter extends ArrayAdapter<ExchangeRecordModel> {
	private Context mContext;

	public ExchangeRecordAdapter(Context context,
			List<ExchangeRecordModel> objects) {
		// Resource 0 is passed because getView inflates item_listview_exchange_record itself.
		super(context, 0, objects);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_listview_exchange_record, null);
			holder = new RecordHolder();
			holder.gsname = (TextView) convertView.findViewById(R.id.gsname);
			holder.img = (ImageView) convertView.findViewById(R.id.gs_img);
			holder.exscore = (TextView) convertView
					.findViewById(R.id.exchange_score);
			holder.ticketNum = (TextView) convertView.findViewById(R.id.code);
			holder.expire = (TextView) convertView.findViewById(R.id.endtime);
			holder.record_layout = (RelativeLayout) convertView.findViewById(R.id.record_layout);
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}
		final ExchangeRecordModel recordModel = getItem(position);
		// Only the exact string "1" marks a record expired; any other value gets the not-expired
		// suffix. For example, isExpire "1" shows the end time followed by the expired label.
		String expireText = recordModel.isExpire.equals("1") ? "(已过期)" : "(未过期)";
		VolleyManager.getInstance(mContext).setImageView(recordModel.imgUrl,
				holder.img);
		holder.gsname.setText(recordModel.gsname);
		holder.exscore.setText(recordModel.exchScore);
		holder.ticketNum.setText("兑换码："+recordModel.ticket);
		holder.expire.setText(recordModel.endTime + expireText);
		// A new listener is attached on every bind, so a recycled row opens the goods of the
		// record it now shows. That record is captured through the final recordModel.
		holder.record_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,GoodsDetailActivity.class);
				intent.putExtra("goodsId", recordModel.goodsId);
				mContext.startActivity(intent);
			}});

		return convertView;
	}

	static class RecordHolder {
		TextView gsname;
		ImageView img;
		TextView exscore;
		TextView ticketNum;
		TextView expire;
		RelativeLayout record_layout;
	}
}
