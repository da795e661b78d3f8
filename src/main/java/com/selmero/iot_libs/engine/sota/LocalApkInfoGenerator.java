/*
 * Default GenLocalApkInfoInter, used when a caller supplies none; it builds the local ApkInfo for
 * a package by delegating to ApkUtils.
 */
package com.selmero.iot_libs.engine.sota;

import com.selmero.iot_libs.data.remote.ApkInfo;
import com.selmero.iot_libs.interact.callback.sota.GenLocalApkInfoInter;
import com.selmero.iot_libs.utils.ApkUtils;

public class LocalApkInfoGenerator implements GenLocalApkInfoInter {


    @Override
    public ApkInfo genlocalApkInfo(String packageName) {
        return ApkUtils.getLocalApkInfo(packageName);

    }
}
