/*
 * Gives screen sizes and dp-to-px conversions from one DisplayMetrics. init caches it from an
 * Activity's display; until then, the given Context's resources are read. Only dp2px and the
 * screen-size methods use the cache; dip2px, and so getValue, always read the Context passed in.
 */
package com.ixrelin.aopayun.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.ixrelin.aopayun.libs.MApplication;

/**
 * 屏幕尺寸与 dp/px 换算
 */
public class DisplayUtils {

	// init 时缓存的屏幕信息
	private static DisplayMetrics sMetrics;

	/**
	 * 初始化屏幕像素信息
	 */
	public static void init(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		sMetrics = metrics;
	}

	/**
	 * Falls back to the context's own metrics until init has run.
	 */
	private static DisplayMetrics getMetrics(Context context) {
		if (sMetrics != null) {
			return sMetrics;
		}
		return context.getResources().getDisplayMetrics();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5.0, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 不带 Context 的 dp 转 px，用 init 的屏幕信息或全局 Context
	 */
	public static int dp2px(int dpValue) {
		float scale = getMetrics(MApplication.getInstance()).density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return getMetrics(context).heightPixels;
	}

	/**
	 * 滑块位置的修正值：1dp 对应的像素
	 */
	public static int getValue(Activity activity) {
		return dip2px(activity, 1);
	}
}
