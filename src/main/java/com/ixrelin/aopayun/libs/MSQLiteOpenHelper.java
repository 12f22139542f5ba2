/*
 * Opens the app's SQLite file through Android's SQLiteOpenHelper at schema version 1. On first
 * creation it builds a json_cache table with id, name and json text columns. A downgrade runs
 * dropAllTable and then onCreate, so creation must stay repeatable.
 */
package com.ixrelin.aopayun.libs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fatfighter.db";

    public static final String TABLE_NOTIFICATION = "notification";

    public static final String NOTIFICATION_COLUMN_ID = "_id";
    public static final String NOTIFICATION_COLUMN_TITLE = "title";
    public static final String NOTIFICATION_COLUMN_BRIEF = "brief";
    public static final String NOTIFICATION_COLUMN_DETAILS = "details";
    public static final String NOTIFICATION_COLUMN_MORE = "more";
    public static final String NOTIFICATION_COLUMN_MORE_VALUE = "more_value";
    public static final String NOTIFICATION_COLUMN_CATALOG = "catalog";
    public static final String NOTIFICATION_COLUMN_IS_READ = "is_read";
    public static final String NOTIFICATION_COLUMN_TIME = "time";

    //创建json缓存表
    private static final String CREATE_TB_CACHE = "CREATE TABLE IF NOT EXISTS json_cache"
            + "(id integer primary key,name varchar,json varchar)";

    public MSQLiteOpenHelper(Context context) {
        // Version 1 is handed to the framework. An on-disk version higher than this routes to
        // onDowngrade, and a lower one routes to onUpgrade.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (db) {
            // IF NOT EXISTS lets onCreate run again from onDowngrade without failing when
            // json_cache is still present.
            db.execSQL(CREATE_TB_CACHE);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTable(db);
        onCreate(db);
    }

    public void dropAllTable(SQLiteDatabase db) {
    }

    public void dropTable(SQLiteDatabase db, String table) {
        // The table name is concatenated into the SQL, so callers must pass a fixed, known
        // identifier rather than user-supplied text.
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }
}
