/*
 * onCheckFail gets 8003 when no answer came.
 */
package com.selmero.iot_libs.interact.callback.sota;

import com.selmero.iot_libs.data.remote.NewAppInfo;

/**
 * 自身应用检测回调
 */
public interface CheckSelfListener {

    void onCheckSuccess(NewAppInfo newAppInfo);

    void onCheckFail(int errorCode);
}
