/*
 * Stores strings in the private SharedPreferences file named by PREF_NAME, fetched from the
 * application instance on each call. Writes use commit, which returns only after the file is
 * saved, so a read right after a put sees the new value.
 */
package com.ixrelin.aopayun.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrelin.aopayun.libs.MApplication;

/**
 * 应用级的键值存储，与 User 同一个文件（如当前用户 kid）
 */
public class SPUtil {

	private static final String PREF_NAME = "com.ixrelin.aopayun.USER_INFO";

	private static SharedPreferences getPref() {
		return MApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(String key, String value) {
		getPref().edit().putString(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return getPref().getString(key, defValue);
	}

	public static void removeKey(String key) {
		getPref().edit().remove(key).commit();
	}
}
