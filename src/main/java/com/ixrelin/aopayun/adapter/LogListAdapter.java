/*
 * Lists log entries, each row showing a short month.day stamp and the log text. Rows are bound by
 * position from logList. A row tap passes its LogModel to logItemClickListener, which must be set
 * first because it is called without a null check. setData and update take the caller's list
 * itself rather than a copy.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.model.LogModel;

import java.util.ArrayList;

public class LogListAdapter extends BaseAdapter {
	private ArrayList<LogModel> logList = new ArrayList<LogModel>();
	public OnLogItemClickListener logItemClickListener;
	private Context context;

	public LogListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Appends to the current list; null input throws.
	 */
	public void addData(ArrayList<LogModel> dataList) {
		logList.addAll(dataList);
		notifyDataSetChanged();
	}

	/**
	 * Null leaves getCount at 0.
	 */
	public void setData(ArrayList<LogModel> dataList) {
		this.logList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return logList == null ? 0 : logList.size();
	}

	/**
	 * Null or empty input keeps the current rows; otherwise the old list is cleared in place
	 * before it is replaced.
	 */
	public void update(ArrayList<LogModel> dataList) {
		if (dataList != null && dataList.size() > 0) {
			logList.clear();
			logList = dataList;
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public LogModel getItem(int position) {
		// Null only for an empty list; otherwise position must be in range.
		return (logList != null && logList.size() > 0) ? logList.get(position) : null;
	}

	public void setOnItemClickListener(OnLogItemClickListener logItemClickListener) {
		this.logItemClickListener = logItemClickListener;
	}

	public interface OnLogItemClickListener {
		public void onClick(LogModel logmodel);
	}

	public static void gelleryToPage(Context context, LogModel model) {
		int type = model.getLogtype();
		switch (type) {
		default:
			break;
		}
	}

	public OnLogItemClickListener getListener() {
		return new LogClickListener(context);
	}

	private class LogClickListener implements OnLogItemClickListener {
		private Context mContext;

		public LogClickListener(Context context) {
			this.mContext = context;
		}

		@Override
		public void onClick(LogModel logModel) {
			gelleryToPage(context, logModel);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_log, null);
			holder.logTime = (TextView) convertView.findViewById(R.id.log_time);
			holder.logContent = (TextView) convertView.findViewById(R.id.log_content);
			holder.logIcon = (ImageView) convertView.findViewById(R.id.log_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final LogModel data = logList.get(position);
		// Cuts characters 5–6 and 8–9 from createtime, which are the month and day in a yyyy-MM-dd
		// prefix, and joins them with a dot to give "MM.dd". createtime must be non-null and at
		// least 10 characters long, or substring throws.
		String time = new StringBuilder().append(data.getCreatetime().substring(5, 7)).append(".").append(data.getCreatetime().substring(8, 10)).toString();
		holder.logTime.setText(time);
		holder.logContent.setText(data.getLogcontent());
		// A new listener per bind captures this row's model, so recycled rows report their current
		// entry.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logItemClickListener.onClick(data);
			}
		});
		return convertView;
	}

	private class Holder {
		private TextView logTime;
		private ImageView logIcon;
		private TextView logContent;
	}
}
