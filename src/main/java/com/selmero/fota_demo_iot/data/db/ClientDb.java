/*
 * Wraps one private SharedPreferences file named "ClientDb" and exposes its values through
 * ClientDao; each ClientDb opens that file from the given context.
 */
package com.selmero.fota_demo_iot.data.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own records, kept in its preferences file.
 */
public class ClientDb {

    public static final String TAG = "ClientDb";

    private final ClientDao clientDao;

    public ClientDb(Context context) {
        clientDao = new ClientDao(context.getSharedPreferences(TAG, Context.MODE_PRIVATE));
    }

    public ClientDao getClientDao() {
        return clientDao;
    }

    public static class ClientDao {
        private final SharedPreferences sp;

        ClientDao(SharedPreferences sp) {
            this.sp = sp;
        }

        /**
         * Automatic downloads started since the last one that finished (OtaService).
         */
        public int getDownloadTimes() {
            return sp.getInt("download_times", 0);
        }

        public void setDownloadTimes(int times) {
            // apply writes to disk in the background but updates the in-memory value at once, so
            // the next getDownloadTimes already sees the new count.
            sp.edit().putInt("download_times", times).apply();
        }
    }
}
