/*
 * Adapts StaggeredGridView to the pull-to-refresh base. The base hosts the grid created here and
 * asks the two readiness checks whether a pull from the top or the bottom edge may begin.
 */
package com.ixrelin.aopayun.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 可下拉刷新、上拉加载的瀑布流
 */
public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context) {
		super(context);
	}

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshStaggeredGridView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshStaggeredGridView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		// Passing the same attrs gives the grid the outer view's XML attributes, including its id.
		StaggeredGridView gridView = new StaggeredGridView(context, attrs);
		// 外层已经用了布局里的 id
		gridView.setId(View.NO_ID);
		return gridView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// A pull-down may begin only when the grid is scrolled to its very top.
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		StaggeredGridView gridView = getRefreshableView();
		View child = gridView.getChildAt(0);
		if (null != child) {
			// Child 0 is the column container that holds all items, so this tests for the bottom.
			// Content of 3000 in a view of 1200 becomes ready at scrollY 1800 or more, and content
			// shorter than the view is always ready.
			return gridView.getScrollY() >= (child.getHeight() - gridView.getHeight());
		}
		return false;
	}
}
