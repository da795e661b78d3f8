/*
 * CheckVersionTask calls exactly one of these per check, on its worker thread.
 */
package com.selmero.iot_libs.interact.callback;

import com.selmero.iot_libs.data.remote.VersionInfo;

import java.util.List;

/**
 * Result of a version check.
 */
public interface ICheckVersionCallback {

    /**
     * @param code error code, e.g. 8003 no new version, 3003 network error
     */
    void onCheckFail(int code);

    /**
     * The list is also sent, after this call, to any INewVersionListener.
     */
    void onCheckSuccess(List<VersionInfo> versionInfos);
}
