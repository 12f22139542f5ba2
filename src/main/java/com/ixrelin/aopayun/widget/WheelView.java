/*
 * Draws a vertical picker by building a detached LinearLayout of rows around the current item and
 * painting it shifted by scrollingOffset, so the centred row sits between two divider lines. Touch
 * drags and Scroller animations both feed pixel deltas to doScroll, which moves the offset and
 * switches currentItem whenever the offset passes half a row. Every animation ends in justify,
 * which either animates the remaining offset back to zero or, once it is zero, reports that
 * scrolling finished. Changing currentItem marks the rows dirty, and they are rebuilt lazily in
 * onMeasure or onDraw.
 */
package com.ixrelin.aopayun.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ixrelin.aopayun.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列适配器给出的每一项，当前项居中；手指拖动、快速滑动后停在最近的一项。
 * 当前项变化时通知 OnWheelChangedListener，滚动开始/结束通知 OnWheelScrollListener，
 * 点击某一项通知 OnWheelClickedListener。
 */
public class WheelView extends View {

	/** 可见项数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 动画每帧间隔 */
	private static final int FRAME_DELAY = 16;
	/** 回到整项位置的动画时间 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight = 0;
	/** 内容相对于当前项居中位置的偏移，向下为正 */
	private int scrollingOffset = 0;

	/** 放各项的容器，不挂到界面上，只用来测量和绘制 */
	private LinearLayout itemsLayout;
	/**
	 * The adapter index of the first row in itemsLayout; onDraw uses currentItem - firstItem to
	 * find the current row.
	 */
	private int firstItem;
	/**
	 * Set whenever currentItem, the adapter data or visibleItems change; buildItems rebuilds only
	 * while it is true.
	 */
	private boolean itemsDirty = true;

	private Scroller scroller;
	/**
	 * The last Scroller Y seen by onScrollStep. Each animation starts the Scroller at 0, so this
	 * is reset to 0 along with it.
	 */
	private int lastScrollY;
	/**
	 * True between a reported start and a reported finish, so each start/finish pair is sent only
	 * once.
	 */
	private boolean isScrollingPerformed;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private float downY;
	private boolean isDragging;
	private int touchSlop;
	private int minFlingVelocity;

	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	/**
	 * Any adapter change only marks the rows dirty and requests a new measure and draw;
	 * currentItem is left as it is.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemsDirty = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			onScrollStep();
		}
	};

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
			// 新数据变短时当前项落到最后一项
			int count = viewAdapter.getItemsCount();
			if (currentItem >= count) {
				// Moved to the last index, or to 0 for an empty adapter, without notifying the
				// changing listeners.
				currentItem = Math.max(0, count - 1);
			}
		}
		scrollingOffset = 0;
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		itemsDirty = true;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		// Iterates over a copy, so a listener may add or remove listeners during its own callback.
		for (OnWheelChangedListener listener : new LinkedList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : new LinkedList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : new LinkedList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}

	protected void notifyClickListenersAboutClick(int item) {
		for (OnWheelClickedListener listener : new LinkedList<OnWheelClickedListener>(clickingListeners)) {
			listener.onItemClicked(this, item);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；超出范围的下标不起作用
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		if (index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		// Returns early only when the wheel is already on the item and at rest; a nonzero offset
		// is still settled onto it.
		if (index == currentItem && scrollingOffset == 0) {
			return;
		}
		if (animated && itemHeight > 0) {
			// For example, current 2, target 4, rows of 40px and offset 0 give a distance of 80.
			// Scrolling by -80 moves the content up two rows, and doScroll reports each item
			// change along the way.
			int distance = (index - currentItem) * itemHeight + scrollingOffset;
			// 内容向上移动 distance，当前项向后走
			startScroll(-distance, JUSTIFY_DURATION);
		} else {
			// Without animation, or before the first measure while itemHeight is 0, the jump is
			// immediate and reported once.
			stopScrolling();
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			itemsDirty = true;
			invalidate();
			if (old != currentItem) {
				notifyChangingListeners(old, currentItem);
			}
		}
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	// ---------------------------------------------------------------- 测量与绘制

	/**
	 * 按当前项重建要画的各项：上下各多取一项，超出范围的位置用空项
	 */
	private void buildItems() {
		if (!itemsDirty) {
			return;
		}
		itemsDirty = false;
		itemsLayout.removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// One extra row on each side beyond half the visible count keeps the partly shown rows
		// drawn while scrolling. Five visible items give half = 3 and seven rows, from currentItem
		// - 3 to currentItem + 3.
		int half = visibleItems / 2 + 1;
		firstItem = currentItem - half;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View view;
			if (i >= 0 && i < viewAdapter.getItemsCount()) {
				// Passing a null convertView means every rebuild asks the adapter for fresh views.
				view = viewAdapter.getItem(i, null, itemsLayout);
			} else {
				view = viewAdapter.getEmptyItem(null, itemsLayout);
			}
			if (view == null) {
				// A null from the adapter is replaced with an empty View so row positions stay
				// aligned with firstItem.
				view = new View(getContext());
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void measureItems(int width, int widthMode) {
		// An unspecified width lets the rows report their natural width for wrap_content sizing;
		// otherwise each row gets exactly the inner width.
		int spec = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		itemsLayout.measure(spec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemHeight = 0;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			// itemHeight is the tallest row, and the drawing math treats every row as exactly this
			// tall.
			itemHeight = Math.max(itemHeight, itemsLayout.getChildAt(i).getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		buildItems();
		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			// Without an exact width, the view sizes to the widest row plus padding, at least the
			// suggested minimum and at most any AT_MOST limit.
			measureItems(0, MeasureSpec.UNSPECIFIED);
			width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		// The rows are measured again at the final inner width, because row heights can depend on
		// width.
		measureItems(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// The natural height shows visibleItems rows, for example 40px × 5 = 200px plus
			// padding.
			height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// itemsLayout is never attached, so it must be laid out here for its rows to have
		// positions when drawn.
		layoutItems(right - left);
	}

	private void layoutItems(int width) {
		int w = width - getPaddingLeft() - getPaddingRight();
		if (itemsLayout.getMeasuredWidth() != w) {
			measureItems(w, MeasureSpec.EXACTLY);
		}
		itemsLayout.layout(0, 0, w, itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Rows that changed since the last measure, such as after doScroll, are rebuilt and laid
		// out before drawing.
		if (itemsDirty) {
			buildItems();
			layoutItems(getWidth());
		}
		if (itemHeight == 0) {
			return;
		}
		int center = getHeight() / 2;
		// 当前项在容器中的顶边，画到控件中线
		int top = center - itemHeight / 2 - (currentItem - firstItem) * itemHeight + scrollingOffset;
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		itemsLayout.draw(canvas);
		canvas.restore();

		// 当前项上下的分隔线
		float y1 = center - itemHeight / 2;
		float y2 = center + itemHeight / 2;
		canvas.drawLine(0, y1, getWidth(), y1, linePaint);
		canvas.drawLine(0, y2, getWidth(), y2, linePaint);
	}

	// ---------------------------------------------------------------- 滚动

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even when the wheel cannot scroll, so they never reach the views
		// behind it.
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopScrolling();
			lastTouchY = event.getY();
			downY = lastTouchY;
			isDragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isDragging && Math.abs(event.getY() - downY) > touchSlop) {
				isDragging = true;
				startScrollingPerformed();
			}
			if (isDragging) {
				// Deltas are whole pixels, and lastTouchY advances by that same whole amount, so
				// fractional movement carries over to the next event instead of being lost.
				int delta = (int) (event.getY() - lastTouchY);
				if (delta != 0) {
					doScroll(delta);
					lastTouchY += delta;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					lastScrollY = 0;
					// The fling starts at 0 with effectively unbounded Y limits; onScrollStep
					// stops it at the ends of the list instead.
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					postDelayed(scrollRunnable, FRAME_DELAY);
				} else {
					justify();
				}
			} else if (itemHeight > 0) {
				// 点击：算出点在哪一项上
				int offset = (int) Math.floor((event.getY() - getHeight() / 2f + itemHeight / 2f) / itemHeight);
				int item = currentItem + offset;
				if (item >= 0 && item < viewAdapter.getItemsCount()) {
					notifyClickListenersAboutClick(item);
				}
				// performClick runs for every tap, even when the tapped row is outside the
				// adapter's range.
				performClick();
			}
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				justify();
			}
			releaseVelocityTracker();
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void startScrollingPerformed() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	/**
	 * 内容移动 delta 像素（向下为正），越过半项就换当前项；两端最多拉出一项
	 */
	private void doScroll(int delta) {
		if (itemHeight == 0) {
			return;
		}
		// For example, rows 40, current 5, offset 15 and delta 10 give offset 25, which rounds to
		// shift 1, so item 4 becomes current and the offset becomes -15.
		scrollingOffset += delta;
		int count = viewAdapter.getItemsCount();
		int shift = Math.round((float) scrollingOffset / itemHeight);
		int pos = currentItem - shift;
		// pos is clamped to the adapter range, and shift is then recomputed so the offset drops
		// only the whole rows actually passed.
		if (pos < 0) {
			pos = 0;
		} else if (pos >= count) {
			pos = count - 1;
		}
		shift = currentItem - pos;
		scrollingOffset -= shift * itemHeight;
		// At either end the content can be pulled at most one row past the last item, so offset 50
		// at item 0 becomes 40.
		if (pos == 0 && scrollingOffset > itemHeight) {
			scrollingOffset = itemHeight;
		}
		if (pos == count - 1 && scrollingOffset < -itemHeight) {
			scrollingOffset = -itemHeight;
		}
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			itemsDirty = true;
			// Listeners hear about every item change during drags and animations, not only the
			// final one.
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	private void startScroll(int distance, int duration) {
		scroller.forceFinished(true);
		removeCallbacks(scrollRunnable);
		// Announces the start of scrolling if it has not been announced already, so programmatic
		// animations also produce a start/finish pair.
		startScrollingPerformed();
		lastScrollY = 0;
		// The Scroller runs from 0 to distance, and onScrollStep passes each frame's difference to
		// doScroll.
		scroller.startScroll(0, 0, 0, distance, duration);
		postDelayed(scrollRunnable, FRAME_DELAY);
	}

	/**
	 * 回到最近的整项位置
	 */
	private void justify() {
		if (scrollingOffset != 0) {
			// Moving by -scrollingOffset brings the centred row back to offset 0. When that
			// animation ends, justify runs again, finds 0 and finishes.
			startScroll(-scrollingOffset, JUSTIFY_DURATION);
		} else {
			finishScrolling();
		}
	}

	private void onScrollStep() {
		boolean more = scroller.computeScrollOffset();
		int y = scroller.getCurrY();
		int delta = y - lastScrollY;
		lastScrollY = y;
		if (delta != 0) {
			doScroll(delta);
		}
		// 快速滑动到了两端就停
		if (more && Math.abs(scrollingOffset) >= itemHeight && itemHeight > 0) {
			// Away from the ends, doScroll keeps |scrollingOffset| at no more than half a row, so
			// a full row occurs only while clamped at the first or last item.
			scroller.forceFinished(true);
			more = false;
		}
		if (more) {
			postDelayed(scrollRunnable, FRAME_DELAY);
		} else {
			justify();
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			notifyScrollingListenersAboutEnd();
		}
		invalidate();
	}

	private void stopScrolling() {
		scroller.forceFinished(true);
		removeCallbacks(scrollRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopScrolling();
		super.onDetachedFromWindow();
	}
}
