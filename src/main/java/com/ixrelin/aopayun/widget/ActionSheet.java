/*
 * Builds a bottom sheet of action buttons and shows it in a full-screen PopupWindow over the
 * target's root view. Callers add actions and an optional title, then call show, which appends a
 * cancel button, opens the popup, dims the backdrop and slides the button panel up. A tap on an
 * action, on cancel or on the backdrop runs animateHide, which slides the panel down and dismisses
 * the popup only when that animation ends. isOpen and the optional ActionSheetListener let callers
 * follow the open and closed state.
 */
package com.ixrelin.aopayun.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrelin.aopayun.R;

public class ActionSheet {

	private static final int DURATION = 200;

	private LinearLayout mView;
	private TextView mTitleView;
	private Context mContext;
	
	private PopupWindow mPopupWindow;
	private View mContentView;
	/**
	 * Only its root view is used, as the window that the popup is shown over.
	 */
	private View target;


	/**
	 * Set true in show and false at the start of animateHide, so it reads false while the hide
	 * animation is still running.
	 */
	public boolean isOpen = false;

	public ActionSheet(Context context, View target) {
		this.target = target;
		
		mContentView = LayoutInflater.from(context).inflate(
				R.layout.actionsheet_container, null);

		mView = (LinearLayout) mContentView.findViewById(R.id.ly_action_sheet_container);

		mTitleView = (TextView)mView.findViewById(R.id.ly_action_sheet_title);

		mContext = context;

		// Clicks that reach the root and are not consumed by a child button, such as taps on the
		// dimmed area, close the sheet.
		mContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateHide();
			}
		});
	}
	
	
	/**
	 * Appends one button row to the panel per call; rows appear in call order, and they must be
	 * added before show so they sit above the cancel row that show appends.
	 */
	public void addAction(String actionStr, final View.OnClickListener handler) {
		ViewGroup view = (ViewGroup)LayoutInflater.from(mContext).inflate(
				R.layout.actionsheet_button, null);

		Button actionView = (Button)view.findViewById(R.id.btn_action_sheet_action);

		actionView.setText(actionStr);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's handler runs first, then the sheet slides away, so the handler
				// still sees isOpen as true.
				handler.onClick(v);
				animateHide();
			}
		});

		mView.addView(view);
	}
	
	public void setTitleText(String text) {
		mTitleView.setText(text);
	}

	public void show() {
		
		isOpen = true;
		
		// The cancel row is inflated here rather than in the constructor so it always lands below
		// every action added beforehand.
		ViewGroup view = (ViewGroup)LayoutInflater.from(mContext).inflate(
				R.layout.actionsheet_cancel, null);

		Button actionView = (Button)view.findViewById(R.id.btn_action_sheet_cancel);
		actionView.setText(mContext.getString(R.string.action_sheet_cancel));
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateHide();
			}
		});
		mView.addView(view);
		
		// The popup fills the screen so the whole backdrop can receive the dismiss click; a null
		// background leaves the dimming to mView.
		mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(null);
		
		// The animation style is applied only on API levels above 13.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			mPopupWindow.setAnimationStyle(R.style.ActionSheetStyle);
		}
		
		// Focus lets the popup take key and touch input ahead of the window beneath it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAtLocation(target.getRootView(), Gravity.NO_GRAVITY, 0, 0);
		// The work is posted instead of run inline, so animateShow reads mView's measured height
		// after the popup has had a chance to attach and lay out.
		mView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Alpha 30 out of 255 gives a light black tint behind the panel.
				mView.setBackgroundColor(Color.argb(30, 0, 0, 0));
				animateShow();
			}
		},0);
		
		// onShow fires synchronously, before the posted slide-in animation has started.
		if (actionSheetListener != null) {
			actionSheetListener.onShow();
		}
	}

	private void animateShow() {
		float height = mView.getMeasuredHeight();
		// The panel starts its own height below its resting place and moves up to it; for example,
		// at height 300 it slides from y 300 to 0 over 200 ms, slowing near the end.
		TranslateAnimation anim = new TranslateAnimation(0, 0, height, 0);
		anim.setDuration(DURATION);
		anim.setInterpolator(new DecelerateInterpolator());
		mView.startAnimation(anim);
	}

	private void animateHide() {
		
		// Cleared right away rather than at animation end, so callers see the sheet as closed
		// during the slide-down.
		isOpen = false;
		
		float height = mView.getMeasuredHeight();
		
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, height);
		anim.setDuration(DURATION);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// Dismissal waits for the slide to finish so the panel stays visible while it moves
			// out; the listener is told before the popup goes away.
			@Override
			public void onAnimationEnd(Animation animation) {
				if (actionSheetListener != null) {
					actionSheetListener.onHide();
				}
				mPopupWindow.dismiss();
				mPopupWindow = null;
				// The tint is reset so the next show starts from transparent before the posted
				// step dims it again.
				mView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}
		});
		
		mView.startAnimation(anim);
	}


	
	private ActionSheetListener actionSheetListener;
	
	public void setActionSheetListener(ActionSheetListener actionSheetListener) {
		this.actionSheetListener = actionSheetListener;
	}
	
	/**
	 * onShow is called from show, and onHide from the end of the hide animation.
	 */
	public interface ActionSheetListener {
		public void onShow();

		public void onHide();

	}
}
