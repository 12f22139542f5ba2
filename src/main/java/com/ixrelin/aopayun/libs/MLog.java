/*
 * Thin static wrappers over android.util.Log at verbose, debug and warn levels; the one-argument
 * forms log under TAG.
 */
package com.ixrelin.aopayun.libs;

import android.util.Log;

/**
 * 日志输出，包装 android.util.Log；单参数方法使用默认 TAG
 */
public class MLog {

	public static final String TAG = "aopayun";

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
