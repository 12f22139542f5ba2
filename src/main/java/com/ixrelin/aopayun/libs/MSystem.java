/*
 * Static helpers that read device and app facts: a device id, the OS release, the app's version
 * name and a writable storage directory, created if missing.
 */
package com.ixrelin.aopayun.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

/**
 * 设备及应用信息
 */
public class MSystem {

	private static final String PREF_NAME = "com.ixrelin.aopayun.DEVICE";
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * 设备标识：ANDROID_ID，取不到时使用首次生成并保存的随机 id
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			MLog.w(e.getMessage());
		}
		// When ANDROID_ID is missing or blank, a random UUID without dashes (32 hex characters) is
		// created once and kept in private preferences, so later calls return the same id.
		if (TextUtils.isEmpty(id)) {
			SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			id = pref.getString(KEY_DEVICE_ID, "");
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				// commit writes synchronously, so the id is stored before it is returned.
				pref.edit().putString(KEY_DEVICE_ID, id).commit();
			}
		}
		return id;
	}

	/**
	 * 系统版本号，如 "4.4.2"
	 */
	public static String getOsVerName() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 应用版本名称
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			MLog.w(e.getMessage());
			return "";
		}
	}

	/**
	 * 可写的存储目录（外部应用目录，不可用时为内部目录）
	 */
	public static String getStoragePath(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable, in which case the
		// internal files directory is used instead.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
