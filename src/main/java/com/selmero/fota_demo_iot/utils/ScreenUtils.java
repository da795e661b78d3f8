/*
 * Reads the physical display size through the application context's window manager, and converts a
 * library VersionInfo into the app's VersionDetail model. The size helpers need no activity, so
 * they work from any component.
 */
package com.selmero.fota_demo_iot.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.selmero.fota_demo_iot.data.model.VersionDetail;
import com.selmero.fota_demo_iot.gloable.App;
import com.selmero.iot_libs.data.remote.VersionInfo;

public class ScreenUtils {

    @SuppressLint("NewApi")
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) App.appContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // From API 17, getRealSize includes the system bars; older devices fall back to getSize,
        // which excludes decoration areas, so results differ by API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }

    public static VersionDetail toVersionDetail(VersionInfo versionInfo) {
        final VersionDetail versionDetail = new VersionDetail();
        // Copies seven fields one to one, renaming deltaID to deltaId and md5sum to md5; a null
        // versionInfo throws NullPointerException.
        versionDetail.content = versionInfo.content;
        versionDetail.deltaId = versionInfo.deltaID;
        versionDetail.deltaUrl = versionInfo.deltaUrl;
        versionDetail.md5 = versionInfo.md5sum;
        versionDetail.oldVersionName = versionInfo.oldVersionName;
        versionDetail.versionAlias = versionInfo.versionAlias;
        versionDetail.versionName = versionInfo.versionName;
        return versionDetail;
    }

    @SuppressLint("NewApi")
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) App.appContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.y;
    }
}
