/*
 * Wraps a styled Dialog that shows a message with a close button that stays hidden at first. show
 * opens the dialog and, after 5 seconds, reveals the close button if the dialog is still showing
 * and the cancelable flag is set. Because the dialog itself is made non-cancelable, the close
 * button is the only built-in way for the user to dismiss it.
 */
package com.ixrelin.aopayun.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelin.aopayun.R;

public class MProgressDialog {
	private Handler mHandler;
	private Context context;
	private String text;
	private TextView textView;
	private RelativeLayout view;
	private Dialog dialog;
	private ImageButton closeBtn;
	/**
	 * Governs only whether the delayed close button appears; the Dialog's own cancelable setting
	 * is fixed to false in onCreate.
	 */
	private boolean cancelable = true;

	public MProgressDialog(Context context) {
		this.context = context;
		onCreate();
	}

	public MProgressDialog(Context context, String text) {
		this.context = context;
		this.text = text;
		onCreate();
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * Runs from both constructors; with the one-argument constructor, text is null, so the label
	 * starts empty until setText.
	 */
	public void onCreate() {
		view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.widget_progress_dialog, null);
		textView = (TextView)view.findViewById(R.id.progress_dialog_text);
		closeBtn = (ImageButton)view.findViewById(R.id.progress_close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MProgressDialog.this.dismiss();
			}
		});
		textView.setText(text);
		dialog = new Dialog(context,R.style.MProgressDialog);
		dialog.setContentView(view);
		// The back key and outside touches do not close the dialog, whatever the cancelable field
		// holds.
		dialog.setCancelable(false);
	}

	public void show() {
		dialog.show();
		// The close button is hidden again on each show, so it only reappears after a fresh delay.
		closeBtn.setVisibility(View.INVISIBLE);
		if(mHandler == null){
			// The Handler is created lazily and bound to the Looper of the thread that first calls
			// show, so that thread needs a Looper, normally the main thread.
			mHandler = new Handler();
		}
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Both conditions are checked when the timer fires, so dismissing within 5 seconds
				// or clearing cancelable in the meantime keeps the button hidden.
				if(dialog.isShowing() && isCancelable()){
					showCloseButton();
				}
			}
		}, 5000);
	}
	
	private void showCloseButton(){
		closeBtn.setVisibility(View.VISIBLE);
	}
	

	/**
	 * Hides the window but keeps the dialog, unlike dismiss.
	 */
	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		// The isShowing guard makes a repeat dismiss, or one after hide, do nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void setText(String text) {
		this.text = text;
		textView.setText(text);
	}

	public Dialog getDialog() {
		return dialog;
	}
}
