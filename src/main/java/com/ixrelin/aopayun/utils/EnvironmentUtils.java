/*
 * Reads facts about the running device: a one-line summary of model, brand, Android release, SDK
 * level and screen for logs, the bare model name, and whether a network is connected. The network
 * check uses the MApplication instance, so it needs no Context argument.
 */
package com.ixrelin.aopayun.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ixrelin.aopayun.libs.MApplication;

/**
 * 运行环境信息
 */
public class EnvironmentUtils {

	/**
	 * 设备信息，用于日志
	 */
	public static String getDeviceInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return "model:" + Build.MODEL + ",brand:" + Build.BRAND + ",android:" + Build.VERSION.RELEASE
				+ ",sdk:" + Build.VERSION.SDK_INT + ",screen:" + dm.widthPixels + "x" + dm.heightPixels
				+ ",density:" + dm.density;
	}

	public static String getMobileModel() {
		return Build.MODEL;
	}

	public static class Network {

		/**
		 * 当前是否有已连接的网络
		 */
		public static boolean isNetWorkAvailable() {
			ConnectivityManager cm = (ConnectivityManager) MApplication.getInstance()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing ConnectivityManager counts as no network, as does a null active network.
			if (cm == null) {
				return false;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
	}
}
