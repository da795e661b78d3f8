/*
 * Installs APK files on the device and reads details of installed packages. Silent installs run
 * the pm install shell command with quoted arguments, while intent installs hand the file to the
 * system installer screen. Package lookup and intent install both need the static context
 * OtaAgentPolicy.sCx to be set before they are called.
 */
package com.selmero.iot_libs.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.selmero.log.Logger;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.remote.ApkInfo;

import java.io.File;

public class ApkUtils {

    /**
     * 通过 pm install 静默安装apk
     *
     * @param path                 apk路径
     * @param installerPackageName 安装者包名
     * @return: int 命令的退出码，文件不存在时为1
     */

    public static int installSilently(String path, String installerPackageName) {
        // Stays 1 when the path is null or the file is missing, so callers get a failure code
        // without any shell call.
        int responseCode = 1;
        if (path != null && new File(path).exists()) {
            FileUtil.chmod(path);
            // -r replaces an already installed package; both arguments are quoted so spaces or
            // quotes cannot split the command.
            ShellUtils.CommandResult result = ShellUtils.execCommand("pm install -i " + shellQuote(installerPackageName) + " -r " + shellQuote(path), false);
            Logger.d("ApkUtils", "installBySilent() success msg : " + result.output);
            Logger.d("ApkUtils", "installBySilent() fail msg : " + result.errorOutput);
            responseCode = result.exitCode;
        }
        return responseCode;
    }

    private static String shellQuote(String arg) {
        // Each quote closes the string, adds an escaped quote and reopens it: a'b becomes
        // 'a'\''b'. A null argument becomes the text null.
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    /**
     * 通过包名获取本地apk信息
     *
     * @param pkgName apk包名
     * @return: com.selmero.iot_libs.data.remote.ApkInfo
     */
    public static ApkInfo getLocalApkInfo(String pkgName) {
        Logger.d("ApkUtils", "getLocalApkInfo() " + pkgName);
        ApkInfo apk = new ApkInfo();
        apk.setPackageName(pkgName);
        Context context = OtaAgentPolicy.sCx;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("ApkUtils", "getLocalApkInfo() NameNotFoundException:%s", pkgName);
        }
        // pi is null only when the package is not installed, and the returned ApkInfo then holds
        // just the package name.
        if (pi != null) {
            apk.setAppName(pm.getApplicationLabel(pi.applicationInfo).toString());
            apk.setVersionCode(pi.versionCode);
            apk.setVersionName(pi.versionName);
        }
        return apk;
    }


    /**
     * 通过intent安装apk
     *
     * @param apkFilePath apk路径
     * @return: void
     */

    public static void installByIntent(String apkFilePath) {
        Context context = OtaAgentPolicy.sCx;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
        // Starting an activity from a context that is not an activity requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }
}
