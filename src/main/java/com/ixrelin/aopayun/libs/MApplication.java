/*
 * Keeps a static handle to the Application, a lazily opened shared SQLite database and a list of
 * the helper-wizard activities. onCreate stores the instance and registers lifecycle callbacks.
 * These add any AppElvesActivity or AppElvesActivityStep2 on creation and drop any activity on
 * destruction, so removeActiity can finish the whole wizard at once. getOpenDatabase depends on
 * onCreate having run, because it builds the helper from the stored instance.
 */
package com.ixrelin.aopayun.libs;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.ixrelin.aopayun.AppElvesActivity;
import com.ixrelin.aopayun.AppElvesActivityStep2;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：提供全局 Context、共享数据库，并记录小助手向导页面以便一次关闭
 */
public class MApplication extends Application {

	private static MApplication instance;

	/**
	 * Shared by all callers of getOpenDatabase, which reopens it if it has been closed.
	 */
	private static SQLiteDatabase database;

	// 小助手向导（AppElvesActivity → Step2）当前打开的页面
	private static List<Activity> elvesActivities = new ArrayList<Activity>();

	// 消息通知表（MyNotification 使用）
	private static final String CREATE_TB_NOTIFICATION = "CREATE TABLE IF NOT EXISTS "
			+ MSQLiteOpenHelper.TABLE_NOTIFICATION + "("
			+ MSQLiteOpenHelper.NOTIFICATION_COLUMN_ID + " integer primary key autoincrement,"
			+ MSQLiteOpenHelper.NOTIFICATION_COLUMN_CATALOG + " integer,"
			+ MSQLiteOpenHelper.NOTIFICATION_COLUMN_TITLE + " varchar,"
			+ MSQLiteOpenHelper.NOTIFICATION_COLUMN_BRIEF + " varchar,"
			+ MSQLiteOpenHelper.NOTIFICATION_COLUMN_DETAILS + " varchar,"
			+ MSQLiteOpenHelper.NOTIFICATION_COLUMN_MORE + " varchar,"
			+ MSQLiteOpenHelper.NOTIFICATION_COLUMN_MORE_VALUE + " varchar,"
			+ MSQLiteOpenHelper.NOTIFICATION_COLUMN_TIME + " varchar,"
			+ MSQLiteOpenHelper.NOTIFICATION_COLUMN_IS_READ + " integer default 0)";

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before any getInstance call; static code such as the storage paths in
		// Constants reads it.
		instance = this;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				if (activity instanceof AppElvesActivity || activity instanceof AppElvesActivityStep2) {
					elvesActivities.add(activity);
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Removing every destroyed activity is harmless for ones never added, since
				// List.remove then just returns false.
				elvesActivities.remove(activity);
			}
		});
	}

	public static MApplication getInstance() {
		return instance;
	}

	/**
	 * 打开（首次时创建）共享数据库，并保证 notification 表存在
	 */
	public static synchronized SQLiteDatabase getOpenDatabase() {
		// The CREATE TABLE IF NOT EXISTS runs on each open or reopen and has no effect once the
		// table exists.
		if (database == null || !database.isOpen()) {
			database = new MSQLiteOpenHelper(instance).getWritableDatabase();
			database.execSQL(CREATE_TB_NOTIFICATION);
		}
		return database;
	}

	/**
	 * 关闭小助手向导的页面
	 */
	public static void removeActiity() {
		// Iterates over a copy so the list may change while activities finish, and the list is
		// emptied afterwards instead of waiting for each destroy callback.
		for (Activity activity : new ArrayList<Activity>(elvesActivities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		elvesActivities.clear();
	}
}
