/*
 * Opens the SDK's SQLite file at schema version 1 and defines its two tables: one for the SDK
 * params, and one row per product holding identity, download status and the last version answer.
 */
package com.selmero.iot_libs.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables of FotaDbManager. Its INSERTs are positional, so the column order here is
 * theirs.
 */
public class FotaDbOpenHelper extends SQLiteOpenHelper {

    public FotaDbOpenHelper(Context context) {
        super(context, "fota_sdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Booleans are kept as INTEGER columns because SQLite has no boolean type.
        db.execSQL("CREATE TABLE table_name_fota_params (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "tracePath TEXT, showTrace INTEGER, reportLog INTEGER, mid TEXT, verifyCode TEXT, keepConnect INTEGER, "
                + "httpRetryTimes INTEGER, httpRedirectTimes INTEGER, httpSocketTimeout INTEGER, httpConnectTimeout INTEGER, "
                + "downloadConnectTimeout INTEGER, downloadReadTimeout INTEGER, downloadRetryTime INTEGER, "
                + "useDefaultClientTrigger INTEGER, clientDefaultTriggerCycle INTEGER, useDefaultClientStatusMechanism INTEGER)");
        // The second column is written as "" and never read.
        db.execSQL("CREATE TABLE table_name_fota_entity_info (productID TEXT, reserved TEXT, "
                + "deviceKey TEXT, deviceId TEXT, deviceSecret TEXT, downloadStatus INTEGER, versionData TEXT, "
                + "oldVersion TEXT, snVerify INTEGER, mqttStatus INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards the saved params and every product's stored download status
        // and version data, then makes the tables again empty.
        db.execSQL("DROP TABLE IF EXISTS table_name_fota_params");
        db.execSQL("DROP TABLE IF EXISTS table_name_fota_entity_info");
        onCreate(db);
    }
}
