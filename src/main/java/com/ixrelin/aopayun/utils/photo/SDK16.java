package com.ixrelin.aopayun.utils.photo;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	/**
	 * Defers the runnable to the next animation frame; View.postOnAnimation needs API 16, so
	 * callers must check the version first.
	 */
	public static void postOnAnimation(View view,Runnable runnable){
		view.postOnAnimation(runnable);
	}
}
