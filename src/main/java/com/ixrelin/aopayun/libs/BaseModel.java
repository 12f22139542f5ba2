/*
 * Base for database models that share one static SQLiteDatabase. Each constructor call reassigns
 * it from MApplication, and getDatabase fills it lazily when null. open and close do nothing
 * unless a subclass overrides them.
 */
package com.ixrelin.aopayun.libs;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class BaseModel {
	protected static SQLiteDatabase db = null;
	private Context context = null;

	public BaseModel(Context c) {
		context = c;
		db = MApplication.getOpenDatabase();
	}

	public static SQLiteDatabase getDatabase() {
		if (db == null) {
			db = MApplication.getOpenDatabase();
		}
		return db;
	}

	public synchronized void open() throws SQLException {

	}

	public synchronized void close() {
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
