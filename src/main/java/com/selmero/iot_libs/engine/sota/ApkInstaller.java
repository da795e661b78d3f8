/*
 * Installs an update APK that has already been downloaded for the given app, either silently or
 * through an install intent. The file path comes from the naming rule in SotaDownloadTask, so the
 * file is found only if it was downloaded under the same app name and version name. When the
 * target is this app's own package, the version code is stored in shared preferences first, and
 * SotaReportTask later compares it with the installed version.
 */
package com.selmero.iot_libs.engine.sota;

import android.text.TextUtils;

import com.selmero.log.Logger;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.remote.NewAppInfo;
import com.selmero.iot_libs.engine.sota.task.SotaDownloadTask;
import com.selmero.iot_libs.utils.ApkUtils;
import com.selmero.iot_libs.utils.SPFTool;

import java.io.File;

public class ApkInstaller {

    private static ApkInstaller instance = null;

    /**
     * Creates one shared instance on first use. The second check inside the class lock stops two
     * threads that both passed the first check from each creating one.
     */
    public static ApkInstaller getInstance() {
        if (instance == null) {
            synchronized (ApkInstaller.class) {
                if (instance == null)
                    instance = new ApkInstaller();
            }
        }
        return instance;
    }


    public void installApk(NewAppInfo newAppInfo, boolean installSilent) {
        String path = SotaDownloadTask.getInstance().genApkFileName(newAppInfo);
        Logger.log("InstallApkManager", "installAPk() path:" + path);
        File f = new File(path);
        // If no file exists at the derived path, the call does nothing and gives no error or
        // callback.
        if (f.exists()) {
            if (TextUtils.equals(OtaAgentPolicy.sCx.getPackageName(), newAppInfo.getPackageName())) {
                // remember the version being installed so the self update can be reported later
                SPFTool.putInt("key_self_packagename_version_code",
                        newAppInfo.getVersionCode());
            }
            // Silent mode hands the package name to ApkUtils along with the path. The intent path
            // uses only the file path.
            if (installSilent) {
                ApkUtils.installSilently(path, newAppInfo.getPackageName());
            } else {
                ApkUtils.installByIntent(path);
            }
        }
    }


}
