/*
 * SQLite helper over one table: save() appends a result, queryAll() reads every row in insertion
 * order as TaskInfo, and delete() removes one row by the _id that queryAll put in the TaskInfo's
 * path. All three hold the instance lock.
 */
package com.selmero.iot_libs.engine.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selmero.iot_libs.data.remote.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * SOTA download and install results waiting to be reported. A row reads back as a TaskInfo with
 * name = appName, url = packageName, md5 = versionName, size = versionCode, type = ReportType
 * and state = ReportStatus; path holds the row id.
 */
public class ReportDbManager extends SQLiteOpenHelper {
    private static final String TABLE = "sota_report";

    public ReportDbManager(Context context) {
        // Version 1; raising it runs onUpgrade.
        super(context, "sota_report.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, appName TEXT, packageName TEXT, "
                + "versionName TEXT, versionCode INTEGER, type INTEGER, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every pending row instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void save(String appName, String packageName, String versionName, int versionCode, int type, int status) {
        ContentValues values = new ContentValues();
        values.put("appName", appName);
        values.put("packageName", packageName);
        values.put("versionName", versionName);
        values.put("versionCode", versionCode);
        values.put("type", type);
        values.put("status", status);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public synchronized List<TaskInfo> queryAll() {
        List<TaskInfo> list = new ArrayList<>();
        // Columns come back in table order (0 _id, 1 appName, 2 packageName, 3 versionName, 4
        // versionCode, 5 type, 6 status), sorted by _id so older results come first.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // Arguments map the columns as name, url, type, md5, path (the _id as text) and
                // size; reordering the table's columns breaks these indexes.
                TaskInfo info = new TaskInfo(cursor.getString(1), cursor.getString(2), cursor.getInt(5),
                        cursor.getString(3), cursor.getString(0), cursor.getInt(4));
                info.setState(cursor.getInt(6));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void delete(TaskInfo info) {
        // Deletes nothing unless the path matches an existing _id, so the TaskInfo must come from
        // queryAll.
        getWritableDatabase().delete(TABLE, "_id=?", new String[]{info.getPath()});
    }
}
