package com.selmero.iot_libs.interact.callback;

import com.selmero.iot_libs.data.remote.VersionInfo;

import java.util.List;

/**
 * Told when a version check finds new versions.
 */
public interface INewVersionListener {

    /**
     * @param versionInfos the new versions, never empty
     */
    void onNewVersion(List<VersionInfo> versionInfos);
}
