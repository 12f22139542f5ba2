/*
 * Reuses ConturyAdapter's text rows and highlighting unchanged for another column.
 */
package com.ixrelin.aopayun.adapter;

import android.content.Context;

/**
 * 地域筛选的区域列，与国家列同样是一列文字
 */
public class RegionAdapter extends ConturyAdapter {

	public RegionAdapter(Context context) {
		super(context);
	}
}
