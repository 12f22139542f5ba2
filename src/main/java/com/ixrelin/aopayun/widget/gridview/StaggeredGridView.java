/*
 * Lays adapter views into two columns inside a vertical ScrollView whose only child is a
 * ColumnLayout. populate keeps ColumnLayout's children in adapter order, child i for position i,
 * and offers each existing child back as the convertView. ColumnLayout measures the children in
 * order, places each one under the shorter column and records its position, and onLayout then
 * applies those positions.
 */
package com.ixrelin.aopayun.widget.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * 瀑布流：适配器的每一项按两列排放，每一项放到当前较矮的那一列下面，整体竖直滚动。
 * 数据变化时按位置重新取 View（原来的 View 作为 convertView 传回适配器）。
 */
public class StaggeredGridView extends ScrollView {

	/** 列数 */
	private static final int COLUMN_COUNT = 2;
	/** 项与项之间的间距（dp） */
	private static final int ITEM_MARGIN = 5;

	private ListAdapter mAdapter;
	private ColumnLayout mColumnLayout;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StaggeredGridView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// fillViewport makes the ScrollView stretch the container to at least the viewport height
		// when the content is short.
		setFillViewport(true);
		mColumnLayout = new ColumnLayout(context);
		addView(mColumnLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// Clearing the children first means the new adapter is never handed views that the old one
		// created.
		mColumnLayout.removeAllViews();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		populate();
		scrollTo(0, 0);
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * 滚动到第 position 项所在的位置
	 */
	public void setSelection(int position) {
		// Position 0 and out-of-range positions both scroll to the top.
		if (position <= 0 || position >= mColumnLayout.getChildCount()) {
			scrollTo(0, 0);
			return;
		}
		final View child = mColumnLayout.getChildAt(position);
		// Posted so the scroll reads the child's top after the current work finishes, by which
		// time a pending layout may have placed it.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, child.getTop());
			}
		});
	}

	/**
	 * 按适配器的数据取出每一项的 View
	 */
	private void populate() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// The view already at index i is offered back as the convertView for position i.
			View old = i < mColumnLayout.getChildCount() ? mColumnLayout.getChildAt(i) : null;
			View view = mAdapter.getView(i, old, mColumnLayout);
			// A different view returned by the adapter replaces the old one at the same index. A
			// view still attached elsewhere is detached first, because addView rejects a view that
			// has a parent.
			if (view != old) {
				if (old != null) {
					mColumnLayout.removeViewAt(i);
				}
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				mColumnLayout.addView(view, i);
			}
		}
		while (mColumnLayout.getChildCount() > count) {
			mColumnLayout.removeViewAt(mColumnLayout.getChildCount() - 1);
		}
		mColumnLayout.requestLayout();
	}

	/**
	 * 放各项的容器：测量时把每一项排到较矮的一列，记下位置，布局时照此摆放
	 */
	private class ColumnLayout extends ViewGroup {

		private int[] mLefts = new int[0];
		private int[] mTops = new int[0];

		public ColumnLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int margin = (int) (ITEM_MARGIN * getResources().getDisplayMetrics().density);
			// ITEM_MARGIN is converted from dp, and three margins separate two columns. With
			// density 3.0 and no padding, width 1080 gives margin 15 and (1080 - 45) / 2 = 517px
			// per column.
			int columnWidth = (width - getPaddingLeft() - getPaddingRight() - margin * (COLUMN_COUNT + 1))
					/ COLUMN_COUNT;
			if (columnWidth < 0) {
				columnWidth = 0;
			}
			int[] columnBottoms = new int[COLUMN_COUNT];
			for (int c = 0; c < COLUMN_COUNT; c++) {
				columnBottoms[c] = getPaddingTop() + margin;
			}
			int count = getChildCount();
			mLefts = new int[count];
			mTops = new int[count];
			int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				LayoutParams lp = child.getLayoutParams();
				// A positive fixed height is honoured; otherwise the child chooses its own height.
				int childHeightSpec = lp != null && lp.height > 0
						? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				child.measure(childWidthSpec, childHeightSpec);
				// 放到最矮的一列，一样高时放左边
				int column = 0;
				for (int c = 1; c < COLUMN_COUNT; c++) {
					if (columnBottoms[c] < columnBottoms[column]) {
						column = c;
					}
				}
				// Ties go to the left column. In the example, column 0 starts at x = 15 and column
				// 1 at 15 + 517 + 15 = 547.
				mLefts[i] = getPaddingLeft() + margin + column * (columnWidth + margin);
				mTops[i] = columnBottoms[column];
				// Each item pushes its column's bottom down by its own height plus one margin.
				columnBottoms[column] += child.getMeasuredHeight() + margin;
			}
			int height = 0;
			for (int c = 0; c < COLUMN_COUNT; c++) {
				height = Math.max(height, columnBottoms[c]);
			}
			height += getPaddingBottom();
			// When fillViewport measures again with an EXACTLY viewport height, the container
			// becomes at least that tall.
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
				height = Math.max(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Positions come from the last measure, and the length check skips any children added
			// since then.
			for (int i = 0; i < getChildCount() && i < mLefts.length; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				child.layout(mLefts[i], mTops[i], mLefts[i] + child.getMeasuredWidth(),
						mTops[i] + child.getMeasuredHeight());
			}
		}
	}
}
