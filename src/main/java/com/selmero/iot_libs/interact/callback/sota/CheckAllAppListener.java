/*
 * Called through post, on the factory handler's thread or else on the worker thread.
 */
package com.selmero.iot_libs.interact.callback.sota;

import com.selmero.iot_libs.data.remote.NewAppInfo;

import java.util.List;

/**
 * SOTA应用检测回调
 */
public interface CheckAllAppListener {

    /**
     * @param newAppInfos 有新版本的应用（服务器不管理任何应用时为空列表）
     */
    void onCheckSuccess(List<NewAppInfo> newAppInfos);

    void onCheckFail(int errorCode);
}
