/*
 * Stores and reads the firmware-update state kept in a local SQLite database through one shared
 * instance. There are two tables. The entity-info table holds one row per productID, with download
 * status, device key, device credentials, version data, SN verification and MQTT status. The
 * params table holds one row of update-agent settings. Each writer runs an upsert: it looks the
 * product up, then either updates one column group or inserts a full ten-value row with defaults.
 * Each reader returns the value from the last matching row, or a default when no row exists. Every
 * public method is synchronized on the instance, so calls from different threads in this process
 * run one at a time.
 */
package com.selmero.iot_libs.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.selmero.log.Logger;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.local.FotaParamController;
import com.selmero.iot_libs.data.remote.RegisterInfo;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.utils.ConfigWriter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class FotaDbManager {

    /**
     * Writable handle opened once in the constructor and shared by every method for the life of
     * the process.
     */
    private SQLiteDatabase database;
    /**
     * volatile makes the fully built instance visible to other threads that pass the
     * unsynchronized null check in getInstance.
     */
    private static volatile FotaDbManager instance;

    private FotaDbManager() {
        // OtaAgentPolicy.sCx must already be set when getInstance is first called, because the
        // database is opened here and nowhere else.
        database = new FotaDbOpenHelper(OtaAgentPolicy.sCx).getWritableDatabase();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building a manager.
     */
    public static FotaDbManager getInstance() {
        if (instance == null) {
            synchronized (FotaDbManager.class) {
                if (instance == null) {
                    instance = new FotaDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when no row matches productID. Because String.valueOf turns a null productID
     * into the text "null", the query then looks for that literal value.
     */
    public synchronized VersionInfo getVersionInfo(String productID) {
        VersionInfo versionInfo = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM table_name_fota_entity_info where productID = ?", new String[]{String.valueOf(productID)});
            // A new VersionInfo is built for each matching row, so with duplicates only the last
            // row's data is returned.
            while (cursor != null && cursor.moveToNext()) {
                versionInfo = new VersionInfo();
                String versionData = cursor.getString(cursor.getColumnIndex("versionData"));
                // An empty or null versionData leaves a blank VersionInfo whose oldVersionName
                // stays unset, rather than returning null.
                if (!TextUtils.isEmpty(versionData)) {
                    // ConfigWriter.parseVersionInfo fills the object from the stored text, and its
                    // return value replaces the local reference.
                    versionInfo = ConfigWriter.parseVersionInfo(versionInfo, versionData);
                    versionInfo.oldVersionName = cursor.getString(cursor.getColumnIndex("oldVersion"));
                }
            }
        } finally {
            cursor.close();
        }
        return versionInfo;
    }


    /**
     * Keeps a single settings row: it updates the existing row when the table has any row, and
     * otherwise inserts the first one.
     */
    public synchronized void saveFotaParams(FotaParamController.FotaParams fotaParams) {
        Cursor cursor = database.rawQuery("SELECT * FROM table_name_fota_params", null);
        // Writes run inside a transaction that is marked successful only after execSQL returns, so
        // a failed statement is rolled back when endTransaction runs.
        database.beginTransaction();
        try {
            String sql;
            Object[] params;
            if (cursor != null && cursor.moveToFirst()) {
                Log.d("ParamsDBManager", "update fota params");
                // The update always targets _id=1, so it only changes anything if the existing row
                // was given id 1 by the first insert.
                sql = "update table_name_fota_params set tracePath=?, showTrace=?, reportLog=?, mid=?," +
                        "verifyCode=?, keepConnect=?, httpRetryTimes=?, httpRedirectTimes=?, " +
                        "httpSocketTimeout=?, httpConnectTimeout=?, downloadConnectTimeout=?, " +
                        "downloadReadTimeout=?, downloadRetryTime=?," +
                        "useDefaultClientTrigger=?,clientDefaultTriggerCycle=?,useDefaultClientStatusMechanism=?"
                        + " " +
                        " where _id=1";
                // Values bind to the placeholders in order, so this array must list the fields in
                // the same order as the SET clause above. Boolean fields are bound as 1 or 0.
                params = new Object[]{fotaParams.tracePath, fotaParams.showTrace, fotaParams.reportLog,
                        fotaParams.mid, fotaParams.verifyCode, fotaParams.keepConnect,
                        fotaParams.httpRetryTimes, fotaParams.httpRedirectTimes, fotaParams.httpSocketTimeout,
                        fotaParams.httpConnectTimeout, fotaParams.downloadConnectTimeout, fotaParams.downloadReadTimeout,
                        fotaParams.downloadRetryTime, fotaParams.useDefaultClientTrigger, fotaParams.clientDefaultTriggerCycle
                        , fotaParams.useDefaultClientStatusMechanism};
            } else {
                Log.d("ParamsDBManager", "first save fota params");
                // The positional insert passes null for the first column and 16 values after it.
                // The table's column order must match the update's field order exactly.
                sql = "INSERT INTO table_name_fota_params VALUES(null, ?, ?, ?, ?, ?," +
                        "?, ?, ?, ?, ?, ?, ?, ?,?,?,?)";
                params = new Object[]{fotaParams.tracePath, fotaParams.showTrace, fotaParams.reportLog,
                        fotaParams.mid, fotaParams.verifyCode, fotaParams.keepConnect,
                        fotaParams.httpRetryTimes, fotaParams.httpRedirectTimes, fotaParams.httpSocketTimeout,
                        fotaParams.httpConnectTimeout, fotaParams.downloadConnectTimeout, fotaParams.downloadReadTimeout,
                        fotaParams.downloadRetryTime, fotaParams.useDefaultClientTrigger, fotaParams.clientDefaultTriggerCycle,
                        fotaParams.useDefaultClientStatusMechanism};
            }
            database.execSQL(sql, params);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            database.endTransaction();
            cursor.close();
        }
    }

    /**
     * Sets the download status for productID, creating the row if needed.
     */
    public synchronized void updateDownloadStatus(String productID, int downloadStatus) {
        Cursor cursor = database.rawQuery("SELECT * FROM table_name_fota_entity_info where productID=?", new String[]{String.valueOf(productID)});
        database.beginTransaction();
        try {
            String sql;
            Object[] params;
            if (cursor != null && cursor.moveToFirst()) {
                sql = "update table_name_fota_entity_info set downloadStatus=?  where productID=?";
                params = new Object[]{downloadStatus, productID};
            } else {
                // Positional column order in these inserts is: productID, a column always written
                // as "", deviceKey, deviceId, deviceSecret, downloadStatus, versionData,
                // oldVersion, snVerify, mqttStatus. For example, a status of 2 for a new product
                // becomes the row (productID, "", "", "", "", 2, "", "", 0, 0).
                sql = "INSERT INTO table_name_fota_entity_info VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                params = new Object[]{productID, "", "", "", "", downloadStatus, "", "", 0, 0};
            }

            database.execSQL(sql, params);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            database.endTransaction();
            cursor.close();
        }
    }

    public synchronized void updateDeviceKey(String productID, String deviceKey) {
        Cursor cursor = database.rawQuery("SELECT * FROM table_name_fota_entity_info where productID=?", new String[]{String.valueOf(productID)});
        database.beginTransaction();
        try {
            String sql;
            Object[] params;
            if (cursor != null && cursor.moveToFirst()) {
                sql = "update table_name_fota_entity_info set deviceKey=? where productID=?";
                params = new Object[]{deviceKey, productID};
            } else {
                sql = "INSERT INTO table_name_fota_entity_info VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                // deviceKey goes in the third position. All other text columns are empty and all
                // numeric columns are 0.
                params = new Object[]{productID, "", deviceKey, "", "", 0, "", "", 0, 0};
            }

            database.execSQL(sql, params);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            database.endTransaction();
            cursor.close();
        }
    }

    /**
     * Writes versionData and oldVersion together, so the pair read back by getVersionInfo always
     * comes from the same call.
     */
    public synchronized void updateVersionData(String productID, String oldVersion, String versionData) {
        Cursor cursor = database.rawQuery("SELECT * FROM table_name_fota_entity_info where productID=?", new String[]{String.valueOf(productID)});
        database.beginTransaction();
        try {
            String sql;
            Object[] params;
            if (cursor != null && cursor.moveToFirst()) {
                sql = "update table_name_fota_entity_info set versionData=?, oldVersion=?  where productID=?";
                params = new Object[]{versionData, oldVersion, productID};
            } else {
                sql = "INSERT INTO table_name_fota_entity_info VALUES(?, ?, ?, ?, ?, ?, ?, ?,?,?)";
                // versionData takes the seventh slot and oldVersion the eighth, which is the
                // reverse of their order in the update statement above.
                params = new Object[]{productID, "", "", "", "", 0, versionData, oldVersion, 0, 0};
            }

            database.execSQL(sql, params);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            database.endTransaction();
            cursor.close();
        }
    }

    public synchronized FotaParamController.FotaParams getFotaParams() {
        Cursor cursor = database.rawQuery("SELECT * FROM table_name_fota_params", null);
        // Starts from the defaults built by the FotaParams constructor, so an empty table or a
        // read error still yields a usable object.
        FotaParamController.FotaParams fotaParams = new FotaParamController.FotaParams(OtaAgentPolicy.sCx);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String tracePath = cursor.getString(cursor.getColumnIndex("tracePath"));
                // Boolean columns bound as 1 or 0 read back as the text "1" or "0", so comparing
                // with "1" gives true only for a stored true. A NULL column gives false.
                boolean showTrace = "1".equals(cursor.getString(cursor.getColumnIndex("showTrace")));
                boolean reportLog = "1".equals(cursor.getString(cursor.getColumnIndex("reportLog")));
                String mid = cursor.getString(cursor.getColumnIndex("mid"));
                boolean keepConnect = "1".equals(cursor.getString(cursor.getColumnIndex("keepConnect")));
                int httpRetryTimes = cursor.getInt(cursor.getColumnIndex("httpRetryTimes"));
                int httpRedirectTimes = cursor.getInt(cursor.getColumnIndex("httpRedirectTimes"));
                int httpSocketTimeout = cursor.getInt(cursor.getColumnIndex("httpSocketTimeout"));
                int httpConnectTimeout = cursor.getInt(cursor.getColumnIndex("httpConnectTimeout"));
                int downloadConnectTimeout = cursor.getInt(cursor.getColumnIndex("downloadConnectTimeout"));
                int downloadReadTimeout = cursor.getInt(cursor.getColumnIndex("downloadReadTimeout"));
                int downloadRetryTime = cursor.getInt(cursor.getColumnIndex("downloadRetryTime"));
                // Booleans are stored as 1/0
                boolean useDefaultClientTrigger = cursor.getInt(cursor.getColumnIndex("useDefaultClientTrigger")) == 1;
                int clientDefaultTriggerCycle = cursor.getInt(cursor.getColumnIndex("clientDefaultTriggerCycle"));
                boolean useDefaultClientStatusMechanism = cursor.getInt(cursor.getColumnIndex("useDefaultClientStatusMechanism")) == 1;
                fotaParams.setTracePath(tracePath);
                fotaParams.setShowTrace(showTrace);
                fotaParams.setReportLog(reportLog);
                fotaParams.setMid(mid);
                fotaParams.setKeepConnect(keepConnect);
                fotaParams.setHttpRetryTimes(httpRetryTimes);
                fotaParams.setHttpRedirectTimes(httpRedirectTimes);
                // The httpSocketTimeout column feeds the read-timeout setter. verifyCode is saved
                // by saveFotaParams but is not read here, so it keeps the constructor's value.
                fotaParams.setHttpReadTimeout(httpSocketTimeout);
                fotaParams.setHttpConnectTimeout(httpConnectTimeout);
                fotaParams.setDownloadConnectTimeout(downloadConnectTimeout);
                fotaParams.setDownloadReadTimeout(downloadReadTimeout);
                fotaParams.setDownloadRetryTime(downloadRetryTime);
                fotaParams.useDefaultClientTrigger = useDefaultClientTrigger;
                fotaParams.setClientDefaultTriggerCycle(clientDefaultTriggerCycle);
                fotaParams.useDefaultClientStatusMechanism = useDefaultClientStatusMechanism;
            }
        } catch (Exception e) {
            // A failure partway through leaves the fields set before the failing column applied
            // and the rest at their defaults.
            Logger.error("ParamsDBManager", e);
        } finally {
            cursor.close();
        }
        return fotaParams;
    }

    /**
     * Returns "" when no row matches, but returns null when a row exists with a NULL versionData,
     * because getString yields null for SQL NULL.
     */
    public synchronized String getVersionData(String productID) {
        Cursor cursor = null;
        String versionStr = "";
        try {
            cursor = database.rawQuery("SELECT * FROM table_name_fota_entity_info where productID = ?", new String[]{String.valueOf(productID)});
            while (cursor != null && cursor.moveToNext()) {
                versionStr = cursor.getString(cursor.getColumnIndex("versionData"));
            }
        } finally {
            cursor.close();
        }
        return versionStr;
    }

    /**
     * Stores the SN verification result. A new row gets it in the ninth slot.
     */
    public synchronized void updateSnVerify(String productID, int snVerify) {
        Cursor cursor = database.rawQuery("SELECT * FROM table_name_fota_entity_info where productID=?", new String[]{String.valueOf(productID)});
        database.beginTransaction();
        try {
            String sql;
            Object[] params;
            if (cursor != null && cursor.moveToFirst()) {
                sql = "update table_name_fota_entity_info set snVerify=? where productID=?";
                params = new Object[]{snVerify, productID};
            } else {
                sql = "INSERT INTO table_name_fota_entity_info VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                params = new Object[]{productID, "", "", "", "", 0, "", "", snVerify, 0};
            }

            database.execSQL(sql, params);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            database.endTransaction();
            cursor.close();
        }
    }

    /**
     * Updates deviceId and deviceSecret together, so getDeviceCredentials never mixes values from
     * two different calls.
     */
    public synchronized void updateDeviceCredentials(String productID, String deviceId, String deviceSecret) {
        Cursor cursor = database.rawQuery("SELECT * FROM table_name_fota_entity_info where productID=?", new String[]{String.valueOf(productID)});
        database.beginTransaction();
        try {
            String sql;
            Object[] params;
            if (cursor != null && cursor.moveToFirst()) {
                sql = "update table_name_fota_entity_info set deviceId=?, deviceSecret=?  where productID=?";
                params = new Object[]{deviceId, deviceSecret, productID};
            } else {
                sql = "INSERT INTO table_name_fota_entity_info VALUES(?, ?, ?, ?, ?, ?, ?, ?,?,?)";
                params = new Object[]{productID, "", "", deviceId, deviceSecret, 0, "", "", 0, 0};
            }

            database.execSQL(sql, params);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            database.endTransaction();
            cursor.close();
        }
    }

    /**
     * Returns null when the product has no row. Otherwise it returns a RegisterInfo whose fields
     * may be "" when the row was created by another writer's insert.
     */
    public synchronized RegisterInfo getDeviceCredentials(String productID) {
        RegisterInfo registerInfo = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM table_name_fota_entity_info where productID = ?", new String[]{String.valueOf(productID)});
            while (cursor != null && cursor.moveToNext()) {
                registerInfo = new RegisterInfo();
                String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
                String deviceSecret = cursor.getString(cursor.getColumnIndex("deviceSecret"));
                registerInfo.deviceId = deviceId;
                registerInfo.deviceSecret = deviceSecret;
            }
        } finally {
            cursor.close();
        }
        return registerInfo;
    }

    /**
     * Stores the MQTT status. A new row gets it in the last slot.
     */
    public synchronized void updateMqttStatus(String productID, int mqttStatus) {
        Cursor cursor = database.rawQuery("SELECT * FROM table_name_fota_entity_info where productID=?", new String[]{String.valueOf(productID)});
        database.beginTransaction();
        try {
            String sql;
            Object[] params;
            if (cursor != null && cursor.moveToFirst()) {
                sql = "update table_name_fota_entity_info set mqttStatus=? where productID=?";
                params = new Object[]{mqttStatus, productID};
            } else {
                sql = "INSERT INTO table_name_fota_entity_info VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                params = new Object[]{productID, "", "", "", "", 0, "", "", 0, mqttStatus};
            }

            database.execSQL(sql, params);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            database.endTransaction();
            cursor.close();
        }
    }

    /**
     * Returns 0 both when no row exists and when the stored status is 0. Callers cannot tell these
     * two cases apart.
     */
    public synchronized int getDownloadStatus(String productID) {
        int downloadStatus = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM table_name_fota_entity_info where productID = ?", new String[]{String.valueOf(productID)});
            while (cursor != null && cursor.moveToNext()) {
                downloadStatus = cursor.getInt(cursor.getColumnIndex("downloadStatus"));
            }
        } finally {
            cursor.close();
        }
        return downloadStatus;
    }

    public synchronized int getSnVerify(String productID) {
        // Defaults to -1, unlike the other numeric getters, so "no row" can be told apart from a
        // stored 0 that an insert by another writer puts in.
        int snVerify = -1;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM table_name_fota_entity_info where productID = ?", new String[]{String.valueOf(productID)});
            while (cursor != null && cursor.moveToNext()) {
                snVerify = cursor.getInt(cursor.getColumnIndex("snVerify"));
            }
        } finally {
            cursor.close();
        }
        return snVerify;
    }

    public synchronized int getMqttStatus(String productID) {
        int mqttStatus = 0;
        // Unlike the other readers, this one runs without try/finally, so the close below is
        // reached only if reading the cursor does not throw.
        Cursor cursor = database.rawQuery("SELECT * FROM table_name_fota_entity_info where productID = ?", new String[]{String.valueOf(productID)});
        while (cursor != null && cursor.moveToNext()) {
            mqttStatus = cursor.getInt(cursor.getColumnIndex("mqttStatus"));
        }
        cursor.close();
        return mqttStatus;
    }

    /**
     * Returns "" when no row matches. The null check before close means a failed query does not
     * cause a second exception in finally.
     */
    public synchronized String getDeviceKey(String productID) {
        String deviceKey = "";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM table_name_fota_entity_info where productID = ?", new String[]{String.valueOf(productID)});
            while (cursor != null && cursor.moveToNext()) {
                deviceKey = cursor.getString(cursor.getColumnIndex("deviceKey"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return deviceKey;
    }

}
