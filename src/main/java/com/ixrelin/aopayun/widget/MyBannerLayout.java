/*
 * Banner container that inflates a ViewPager and advances it automatically every 8 seconds while
 * started. A background scheduled executor increments currentIndex and sends a message to a
 * Handler, which moves the pager on the thread that created the view. The page-change listener
 * stops the timer when the user starts dragging and restarts it when the pager settles, and it
 * syncs currentIndex to the selected page so automatic paging continues from where the user left
 * off.
 */
package com.ixrelin.aopayun.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.adapter.MyBannerPagerAdapter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MyBannerLayout extends RelativeLayout {
    
    private Context mContext;
    
    private ViewPager mViewPager;
	private ViewGroup mView;
	
	private int oldPosition = 0; // 记录上一次点的位置    
	private int currentIndex = 0; // 当前位置  
	
	private ScheduledExecutorService scheduledExecutor;
	
    /**
     * Created with the constructing thread's Looper, so setCurrentItem runs there even though the
     * timer ticks on the executor thread.
     */
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		mViewPager.setCurrentItem(currentIndex);
    	}
	};
	
	/**
	 * Guards onStart and onStop so repeated calls neither create extra executors nor shut one down
	 * twice.
	 */
	private boolean isStart = false;

	public MyBannerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public MyBannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public MyBannerLayout(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public void initView(){
		mView = (ViewGroup)LayoutInflater.from(mContext).inflate(
				R.layout.widget_banner, null);	

		mViewPager = (ViewPager)mView.findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		addView(mView);
	}
	
	public void setAdapter(MyBannerPagerAdapter adapter) {
		mViewPager.setAdapter(adapter);
	}
	
	public void onStart(){
		if (!isStart) {
			isStart = true;
			// A new executor is created on each start because one that has been shut down cannot
			// accept tasks again.
			scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
			// The first advance comes 8 seconds after start, then one every 8 seconds.
			scheduledExecutor.scheduleAtFixedRate(new MyPagerTask(), 8, 8,TimeUnit.SECONDS);
		}
	}
	
	public void onStop(){
		if (isStart) {
			isStart = false;
			scheduledExecutor.shutdown();
		}
	}
	
	public void distory() {
	}
	
	private class MyPagerTask implements Runnable {

		@Override
		public void run() {
			// On page 2 a tick sets currentIndex to 3 and the handler then shows page 3.
			currentIndex++;
			mHandler.sendEmptyMessage(0);
		}
	}
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// A user drag stops the timer; when the pager settles it starts again, so the next
			// automatic advance comes 8 seconds after the swipe. A settle caused by the timer's
			// own page change finds isStart already true and does nothing.
			if(state == ViewPager.SCROLL_STATE_DRAGGING) {
				onStop();
			}else if(state == ViewPager.SCROLL_STATE_SETTLING){
				onStart();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the next tick relative to the page actually shown, including pages the user
			// chose by hand.
			currentIndex = position;
			oldPosition = position;
		}
	}

}
