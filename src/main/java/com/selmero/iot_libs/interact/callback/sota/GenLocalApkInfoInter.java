/*
 * A single lookup from a package name to an ApkInfo.
 */
package com.selmero.iot_libs.interact.callback.sota;

import com.selmero.iot_libs.data.remote.ApkInfo;

/**
 * 生成本地应用信息（包名、版本号、版本名），用于SOTA检测
 */
public interface GenLocalApkInfoInter {

    ApkInfo genlocalApkInfo(String packageName);
}
