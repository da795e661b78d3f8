/*
 * Reads device facts through one lazily created shared instance: battery level from the sticky
 * battery broadcast, free bytes in a file's parent directory through StatFs, and a calendar in the
 * default time zone and locale.
 */
package com.selmero.iot_libs.engine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.StatFs;

import com.selmero.iot_libs.utils.FileUtil;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class SystemInfo {

    private static SystemInfo instance;

    public static SystemInfo getInstance() {
        if (instance == null) {
            instance = new SystemInfo();
        }
        return instance;
    }

    // 获取电量
    public int getBatteryLevel(Context ctx) {
        // Registering a null receiver just returns the current sticky battery intent. The raw
        // level extra is returned without scaling by the scale extra, and -1 if it is absent.
        Intent batteryInfoIntent = ctx.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        return batteryInfoIntent.getIntExtra("level", -1);
    }

    /**
     * @param path 文件路径
     * @return 文件所在目录的剩余空间
     */

    @SuppressWarnings("deprecation")
    public long getAvailableSpace(String path) {
        File tempFile = new File(path);
        String parentFile = tempFile.getParentFile().getAbsolutePath();
        // The parent directory is created if it is missing, so StatFs gets a real path; if that
        // fails, an IllegalArgumentException is thrown.
        if (!FileUtil.createOrExistsDir(parentFile))
            throw new IllegalArgumentException("Invalid path:" + path);
        StatFs stat = new StatFs(parentFile);
        long availableBlocks, blockSize;
        // From API 18 the long getters are used, and older releases use the int ones. For example,
        // 1000 free blocks of 4096 bytes gives 4,096,000 bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
        } else {
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
        }
        return availableBlocks * blockSize;
    }

    public Calendar getCalendar(){
        return new GregorianCalendar(TimeZone.getDefault(), Locale.getDefault());
    }
}
