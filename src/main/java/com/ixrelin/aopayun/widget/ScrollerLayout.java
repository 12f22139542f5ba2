/*
 * Lays children side by side as full-size pages and lets the user drag between them horizontally.
 * A drag is taken from the children once it passes the touch slop, and onTouchEvent then moves the
 * scroll position. On release the target page comes from the fling velocity or the nearest page,
 * and snapToPage starts a Scroller animation. A Runnable posted every FRAME_DELAY ms steps that
 * animation, and only when it completes does it commit targetIndex to curIndex and call the
 * AfterScrollListener.
 */
package com.ixrelin.aopayun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器（引导页）：每个子 View 占满一页，左右滑动翻页，松手后用 Scroller 停到整页，
 * 每次停稳后回调 AfterScrollListener。
 */
public class ScrollerLayout extends ViewGroup {

	/** 动画每帧间隔 */
	private static final int FRAME_DELAY = 16;
	/** 翻页动画时间 */
	private static final int SNAP_DURATION = 400;
	/** 超过这个速度（dp/s）就翻到下一页 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mDownX;
	private float mLastX;
	/**
	 * Either touch method sets this once horizontal movement passes mTouchSlop, and down and
	 * release both clear it.
	 */
	private boolean mDragging;

	/** 当前页 */
	private int curIndex = 0;
	/** 正在滑向的页 */
	private int targetIndex = 0;

	private AfterScrollListener mAfterScrollListener;

	/**
	 * Advances one frame per run and reposts itself until the Scroller is done; the last run lands
	 * exactly on getFinalX before it commits the page.
	 */
	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, FRAME_DELAY);
			} else {
				scrollTo(mScroller.getFinalX(), 0);
				// curIndex changes only here, so getCurIndex reports the old page until the snap
				// animation ends.
				curIndex = targetIndex;
				if (mAfterScrollListener != null) {
					mAfterScrollListener.fire();
				}
			}
		}
	};

	public ScrollerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ScrollerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollerLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public interface AfterScrollListener {
		/** 翻页停稳后调用 */
		void fire();
	}

	public void setAfterScrollListener(AfterScrollListener listener) {
		mAfterScrollListener = listener;
	}

	public int getCurIndex() {
		return curIndex;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Every child gets exactly the container's measured size, so each page fills the viewport.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i spans x from i*width to (i+1)*width, so with width 1080 page 2 spans 2160 to
			// 3240.
			child.layout(i * width, 0, (i + 1) * width, height);
		}
		// After a size change with no animation running, this realigns to the current page at the
		// new width so the page is not left partly visible.
		if (changed && mScroller.isFinished()) {
			scrollTo(curIndex * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal travel is checked. Once past the slop the gesture is taken from the
			// children, and mLastX restarts here so the first drag step does not jump.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		int width = getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch halts a running snap part-way, and curIndex keeps its old value because
			// the Runnable never reaches its completion branch.
			mScroller.forceFinished(true);
			removeCallbacks(mScrollRunnable);
			mDownX = event.getX();
			mLastX = mDownX;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				int dx = (int) (mLastX - event.getX());
				int x = getScrollX() + dx;
				int max = (getChildCount() - 1) * width;
				// Clamped to [0, (n-1)*width], so a drag cannot scroll past either end.
				x = Math.max(0, Math.min(x, max));
				scrollTo(x, 0);
				mLastX = event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			// SNAP_VELOCITY is in dp/s, and multiplying by density gives px/s to match
			// computeCurrentVelocity(1000); for example, 600 × 3.0 = 1800 px/s.
			float snapVelocity = SNAP_VELOCITY * getResources().getDisplayMetrics().density;
			int page;
			// A fast rightward swipe (positive velocity) goes back one page and a fast leftward
			// one goes forward, counted from curIndex rather than from where the drag stopped.
			if (velocity > snapVelocity && curIndex > 0) {
				page = curIndex - 1;
			} else if (velocity < -snapVelocity && curIndex < getChildCount() - 1) {
				page = curIndex + 1;
			} else {
				// Otherwise the scroll position is rounded to the nearest page: width 1080 and
				// scrollX 600 give (600 + 540) / 1080 = 1.
				page = width == 0 ? curIndex : (getScrollX() + width / 2) / width;
			}
			snapToPage(page);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}

	/**
	 * 滑到第 page 页，停稳后回调
	 */
	private void snapToPage(int page) {
		// The target is clamped to existing pages and stored so the Runnable can commit it when
		// the animation ends.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		targetIndex = page;
		int dx = page * getWidth() - getScrollX();
		mScroller.forceFinished(true);
		removeCallbacks(mScrollRunnable);
		// When already on the page, a duration of 0 finishes on the first frame, so the listener
		// still fires.
		mScroller.startScroll(getScrollX(), 0, dx, 0, dx == 0 ? 0 : SNAP_DURATION);
		postDelayed(mScrollRunnable, FRAME_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the frame callbacks; a snap interrupted here leaves curIndex unchanged.
		removeCallbacks(mScrollRunnable);
		super.onDetachedFromWindow();
	}
}
