/*
 * Stores JSON strings in the json_cache SQLite table, keyed by a name column, through one shared
 * instance. insert does an upsert: it calls getId to look up the row by name, then calls update or
 * a plain insert. query returns the stored json for a name, or "" when there is none. Every method
 * reopens db from the helper, and close shuts both.
 */
package com.ixrelin.aopayun.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixrelin.aopayun.libs.MApplication;
import com.ixrelin.aopayun.libs.MSQLiteOpenHelper;

// 用来操作缓存的JSON数据 
public class JsonCacheManager 
{
    SQLiteDatabase db;// 数据库操作对象
    /**
     * Built when the single instance is created, using the application context from MApplication.
     */
    MSQLiteOpenHelper helper = new MSQLiteOpenHelper(
            MApplication.getInstance()); // 帮助对象
    // JsonCacheManager的唯一实例
    private static JsonCacheManager cacheManager;

    public static JsonCacheManager getInstance() 
    {
        // 不存在才去创建JsonCacheManager的实例
        if (cacheManager == null) 
        {
            cacheManager = new JsonCacheManager();
        }
        return cacheManager;
    }

    // 插入缓存
    public long insert(ContentValues values)
    {
        db = helper.getWritableDatabase();// 获取数据库写的权限

        long result = 0;
        // 首先查询数据库中是否存在数据，如果存在则修改，不存在则新增
        // 缓存有名字，根据name查找数据，获取数据ID
        String name = values.getAsString("name");
        // A "-1" id from getId means no row has this name. A null name in values is passed
        // straight into the lookup.
        String id = getId(name);
        if (!id.equals("-1"))
        {
            // 数据库存在，修改
            update(id, values);
        } 
        else 
        {
            // 数据库不存在，插入
            result = db.insert("json_cache", null, values);
        }

        // Returns the new row id after an insert, but 0 when an existing row was updated, so
        // callers cannot use a nonzero result to tell that the write happened.
        return result;
    }

    // 根据name查找数据
    public String query(String name) {
        db = helper.getReadableDatabase(); // 获取数据读的权限

        String json = null;
        Cursor cursor = db.query("json_cache", null, "name=?",
                new String[] { name }, null, null, null);
        // The loop body breaks at once, so it reads only the first matching row, like an if.
        while (cursor.moveToFirst()) 
        {
            json = cursor.getString(cursor.getColumnIndex("json"));
            break;
        }
        cursor.close();

        // A missing row, a null json and an empty json all come back as "", so callers never get
        // null.
        if (TextUtils.isEmpty(json)) 
        {
            json = "";
        }
        return json;
    }

    // 修改缓存
    public int update(String id, ContentValues values)
    {
        db = helper.getWritableDatabase();// 获取数据库写的权限

        int result = 0;
        // update(String table, ContentValues values, String whereClause,
        // String[] whereArgs)
        // table - 表名
        // values - 需要更新的字段
        // whereClause - 所需满足的条件sql语句
        // whereArgs - 需要更新的数据集合
        result = db.update("json_cache", values, "id=?", new String[] { id });
        return result;
    }

    // 清空数据
    public void clear()
    {
        db = helper.getWritableDatabase();// 获取数据库写的权限

        // delete(String table, String whereClause, String[] whereArgs)
        // table - 表名
        // whereClause - 所需满足的条件sql语句
        // whereArgs - 需要删除的数据集合
        db.delete("json_cache", null, null);
    }

    // 根据name获得ID
    public String getId(String name)
    {
        db = helper.getReadableDatabase(); // 获取数据读的权限

        // query(String table, String[] columns, String selection, String[]
        // selectionArgs, String groupBy, String having, String orderBy)
        // table - 表名
        // columns- 字段
        // selection - 所需满足的条件sql语句
        // selectionArgs - 需要更新的数据集合
        // groupBy - 过滤
        // having - 过滤
        // orderBy - 排序
        Cursor cursor = db.query("json_cache", null, "name=?",
                new String[] { name }, null, null, null);
        // The default when no row matches, which insert checks for.
        String id = "-1";

        while (cursor.moveToFirst()) 
        {
            // Takes the first column of the first match as the id, which update then matches
            // against the id column.
            id = cursor.getString(0);
            break;
        }
        cursor.close();

        return id;
    }

    // 关闭数据库
    public void close() 
    {
        if (db != null)
            db.close();
        if (helper != null)
            helper.close();
    }

}
