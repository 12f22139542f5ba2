/*
 * Contract for supplying views to a wheel widget: an item count, a view for each index or an empty
 * placeholder, each able to reuse convertView, and registration of observers for data changes.
 */
package com.ixrelin.aopayun.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
  int getItemsCount();

  View getItem(int index, View convertView, ViewGroup parent);

  View getEmptyItem(View convertView, ViewGroup parent);

  void registerDataSetObserver(DataSetObserver observer);

  void unregisterDataSetObserver(DataSetObserver observer);
}
