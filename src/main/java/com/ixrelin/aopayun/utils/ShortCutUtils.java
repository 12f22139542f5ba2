/*
 * Asks the launcher, by broadcast, to add a home-screen shortcut that starts AppEntryActivity as a
 * MAIN/LAUNCHER intent, titled with app_name and using app_logo as its icon. Nothing is returned,
 * and whether a shortcut appears depends on the launcher handling this action.
 */
package com.ixrelin.aopayun.utils;

import android.app.Activity;
import android.content.Intent;

import com.ixrelin.aopayun.AppEntryActivity;
import com.ixrelin.aopayun.R;

/**
 * 桌面快捷方式
 */
public class ShortCutUtils {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * 通知桌面为启动页 AppEntryActivity 创建快捷方式
	 */
	public static void createShortCut(Activity activity) {
		Intent launchIntent = new Intent(activity.getApplicationContext(), AppEntryActivity.class);
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		// 不重复创建
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.app_logo));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		activity.sendBroadcast(shortcut);
	}
}
