/*
 * Keeps local notifications in the SQLite table notification, whose columns match the instance
 * fields. decodeNotification fills an instance from a pushed JSON string, and insert stores it,
 * writes the new row id back into the object and broadcasts its catalog, title and id. The static
 * methods mark rows read, delete rows, count rows and read rows back. Every row is turned into an
 * object by cursorToNotification.
 */
package com.ixrelin.aopayun.model;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import com.ixrelin.aopayun.libs.BaseModel;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.utils.ConstantUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotification extends BaseModel {
	private static final String TAG = "MyNotification";

	/**
	 * The queries below select these columns, and cursorToNotification looks each one up by name,
	 * so a column dropped here makes that lookup fail.
	 */
	private final static String[] allColumns = new String[] { "_id", "catalog", "title", "brief", "details", "more", "more_value","time", "is_read" };

	public static final int NTF_CATALOG_UNKNOWN = 0; // 未知类
	public static final int NTF_CATALOG_SYSTEM = 101; // 系统消息
	public static final int NTF_CATALOG_ACTIVITY = 102; // 活动消息
	public static final int NTF_CATALOG_USER = 103; // 后台推送信息

	public static final int NTF_CATALOG_COMMAND = 201; // 服务器指令

	/**
	 * A Long, so it stays null until insert or a database read sets it.
	 */
	private Long id;
	private int catalog;
	private String title;
	private String brief;
	private String details;
	private String more;
	private String more_value;
	private String time;
	private int is_read;

	public MyNotification(Context p_context) {
		super(p_context);
	}

	public MyNotification() {
		super(null);
	}
	
	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getCatalog() {
		return catalog;
	}

	public void setCatalog(int catalog) {
		this.catalog = catalog;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	public String getMore_value() {
		return more_value;
	}

	public void setMore_value(String more_value) {
		this.more_value = more_value;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}

	public void insert() {
		MLog.v(TAG, "start save");
		SQLiteDatabase db = getDatabase();

		ContentValues values = new ContentValues();

		values.put("catalog", getCatalog());
		values.put("title", getTitle());
		values.put("brief", getBrief());
		values.put("details", getDetails());
		values.put("more_value", getMore_value());
		values.put("more", getMore());
		values.put("time", getTime());
		// Every new row is stored unread, whatever is_read holds on the object.
		values.put("is_read", 0);

		MLog.v(TAG, "save before insert");
		// 插入数据获取返回结果(主键)
		long nid = db.insert("notification", null, values);
		MLog.v(TAG, "create Notification success, id:" + nid);

		// 把id属性设置为刚刚获得的id
		setId(nid);

		// 发送广播，加入新的消息提醒
		Intent intent = new Intent("com.ixrelin.aopayun.NEW_NOTIFICATION_ACTION");
		Bundle bundle = new Bundle();

		bundle.putInt("catalog", catalog);
		bundle.putString("title", title);
		bundle.putLong("nid", nid);

		// Receivers find catalog, title and nid inside the Bundle stored under the "data" extra,
		// not as top-level extras.
		intent.putExtra("data", bundle);
		getContext().sendBroadcast(intent);
	}
	
	/**
	 * 标记id为xx的通知为已读
	 * @param ntfId id
	 */
	public static int markReadById(Long ntfId) {
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put("is_read", 1);

		// Returns the number of rows changed, which is 0 when no row has that id.
		return db.update("notification", values, "_id=?", new String[] { String.valueOf(ntfId) });
	}
	
	/**
	 * 标记全部通知为已读
	 */
	public static int updataReadedAll() {
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put("is_read", 1);

		// Only rows still at 0 are touched, so the returned count is the number of notifications
		// that were unread.
		return db.update("notification", values, "is_read=? ", new String[] { String.valueOf(0) });
	}

	/**
	 * 标记某类型的全部通知为已读
	 * @param catalog 根据类型
	 */
	public static int updataReadedByCatalog(int catalog) {
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put("is_read", 1);

		return db.update("notification", values, "catalog=? AND is_read=? ", new String[] { String.valueOf(catalog), String.valueOf(0) });
	}

	public static void deleteById(Long ntfId) {
		MLog.v(TAG, "delete Notification of id:" + ntfId);

		SQLiteDatabase db = getDatabase();
		db.delete("notification", "_id=?", new String[] {String.valueOf(ntfId)});
	}

	public static int deleteAllByCatalog(int catalog) {
		MLog.v(TAG, "delete Notification of catalog:" + catalog);

		SQLiteDatabase db = getDatabase();
		return db.delete("notification", "catalog=?", new String[] {String.valueOf(catalog)});

	}

	public static void deleteAll() {
		MLog.v(TAG, "delete all notifications");

		SQLiteDatabase db = getDatabase();
		db.delete("notification", null, null);
	}

	public static int getUnreadNotificationCount() {
		int count = 0;

		SQLiteDatabase db = getDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM notification WHERE is_read=? ",
				new String[] { String.valueOf(0) });
		// COUNT(*) always gives one row, so count stays 0 only when no row matches, which SQLite
		// reports as 0 anyway.
		if (cursor.getCount() != 0 & cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}
	
	/**
	 * The three-argument rawQuery with a CancellationSignal, here null, exists from API 16 on,
	 * which is why the method carries this annotation.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static int getNotificationCount() {
		int count = 0;

		SQLiteDatabase db = getDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM notification", null, null);
		if (cursor.getCount() != 0 & cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}
	
	
	/**
	 * Counts every row in the NTF_CATALOG_USER catalog (103), read or unread.
	 */
	public static int getFansNotificationCount() {
		int count = 0;

		SQLiteDatabase db = getDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM notification WHERE catalog=? ",
				new String[] { String.valueOf(NTF_CATALOG_USER) });
		if (cursor.getCount() != 0 & cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}
	
	public static int getUnreadNotificationCountByCatalog(int catalog) {
		int count = 0;

		SQLiteDatabase db = getDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM notification WHERE is_read=? AND catalog=? ",
				new String[] { String.valueOf(0), String.valueOf(catalog)});
		if (cursor.getCount() != 0 & cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}

    public void decodeNotification(String jsonStr) {
    	try {
			// Malformed input throws here, before any setter runs, and is only printed, so the
			// object keeps its earlier values.
			JSONObject jObj = new JSONObject(jsonStr);
			JSONObject moreValue = new JSONObject();
			
			this.setCatalog(jObj.optInt("catalog", 0));
			this.setTitle(jObj.optString("title", ""));
			this.setDetails(jObj.optString("details", ""));
			this.setBrief(jObj.optString("brief", ""));
			this.setMore(jObj.optString("more", ""));
			// When time is absent, the default is the current millis divided by MILLIS_PER_SECOND.
			// The value is multiplied back before formatting, so the JSON value must use that same
			// unit.
			long ltime = jObj.optLong("time", System.currentTimeMillis()/ConstantUtils.MILLIS_PER_SECOND);
			// Stored as "yyyy-MM-dd HH:mm:ss" in the device's default time zone. Because this
			// format sorts as text in time order, the "time DESC" queries below return the newest
			// first.
			this.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ltime*ConstantUtils.MILLIS_PER_SECOND)));
			this.setIs_read(0);
			
			// more_value packs the four optional keys into one JSON string, with "" for each
			// missing key, so one column holds them all.
			moreValue.put("url", jObj.optString("url", ""));
			moreValue.put("page", jObj.optString("page", ""));
			moreValue.put("space_kid", jObj.optString("space_kid", ""));
			moreValue.put("space_nickname", jObj.optString("space_nickname", ""));
			this.setMore_value(moreValue.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
    public static List<MyNotification> getMyNotificationByCatalog(int catalog) {
		List<MyNotification> list = new ArrayList<MyNotification>();
		SQLiteDatabase db = getDatabase();

		String where = "catalog=?";
		String orderBy = "time DESC";
		Cursor cursor = db.query("notification", allColumns, where, new String[] { String.valueOf(catalog) }, null, null,
				orderBy);

		while (cursor.moveToNext()) {
			MyNotification ntf = cursorToNotification(cursor);
			list.add(ntf);
		}

		cursor.close();
		MLog.v(TAG, "list count = " + list.size() + "---" + list);
		return list;
	}
    
    public static List<MyNotification> getMyNtfListByPage(int catalog, int startnumber, int maxsize) {
		List<MyNotification> list = new ArrayList<MyNotification>();
		SQLiteDatabase db = getDatabase();

		String where = "catalog=?";
		String orderBy = "time DESC";
		// Gives SQLite's "offset,count" form. For example, startnumber 20 and maxsize 10 give
		// "20,10", which skips 20 rows and returns at most 10, the third page of ten.
		String limit = startnumber + "," + maxsize;
		Cursor cursor = db.query("notification", allColumns, where, new String[] { String.valueOf(catalog) }, null, null,
				orderBy, limit);

		while (cursor.moveToNext()) {
			MyNotification ntf = cursorToNotification(cursor);
			list.add(ntf);
		}

		cursor.close();
		MLog.v(TAG, "list count = " + list.size() + "---" + list);
		return list;
	}

	public static MyNotification getLastNotification(int catalog) {
		MyNotification ntf = null;
		SQLiteDatabase db = getDatabase();

		String where = "catalog=?";
		// Sorting by _id gives the row inserted last, which is not always the one with the latest
		// time value.
		String orderBy = "_id DESC";
		String limit = " 1";
		Cursor cursor = db.query("notification", allColumns, where, new String[] { String.valueOf(catalog) }, null, null,
				orderBy, limit);

		if (cursor.getCount() != 0 & cursor.moveToFirst()) {
			ntf = cursorToNotification(cursor);
		}

		cursor.close();
		return ntf;
	}

	/**
	 * The cursor must sit on a row that has every column in allColumns. The object is built with
	 * the no-argument constructor. Any exception yields null, so the lists above can hold null
	 * entries.
	 */
	public static MyNotification cursorToNotification(Cursor cursor) {
		MyNotification ntf;
		try {
			ntf = MyNotification.class.newInstance();
			ntf.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			ntf.setCatalog(cursor.getInt(cursor.getColumnIndex("catalog")));
			ntf.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			ntf.setBrief(cursor.getString(cursor.getColumnIndex("brief")));
			ntf.setDetails(cursor.getString(cursor.getColumnIndex("details")));
			ntf.setMore(cursor.getString(cursor.getColumnIndex("more")));
			ntf.setMore_value(cursor.getString(cursor.getColumnIndex("more_value")));
			ntf.setTime(cursor.getString(cursor.getColumnIndex("time")));
			ntf.setIs_read(cursor.getInt(cursor.getColumnIndex("is_read")));
		} catch (Exception e) {
			ntf = null;
		}
		return ntf;
	}

	public static MyNotification getNotificationById(long nid) {
		MyNotification ntf = null;
		SQLiteDatabase db = getDatabase();

		String where = "_id=?";
		Cursor cursor = db.query("notification", allColumns, where, new String[] { String.valueOf(nid) }, null, null, null);

		if (cursor.getCount() != 0 && cursor.moveToFirst()) {
			ntf = cursorToNotification(cursor);
		}

		cursor.close();
		return ntf;
	}
}
