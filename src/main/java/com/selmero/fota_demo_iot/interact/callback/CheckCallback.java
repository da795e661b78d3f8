/*
 * The two outcomes of a version check: the version that was found, or a failure text ready to
 * show.
 */
package com.selmero.fota_demo_iot.interact.callback;

import com.selmero.iot_libs.data.remote.VersionInfo;

/**
 * Result of MainModel.checkVersionTask: the new version, or the text to show on failure.
 */
public interface CheckCallback {

    void onCheckSuccess(VersionInfo versionInfo);

    void onFailed(String tips);
}
