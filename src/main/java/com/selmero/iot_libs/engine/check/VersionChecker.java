/*
 * Runs version checks for a single product or for all OTA entities, and moves the shared
 * OtaStatusMgr through the check when the default status mechanism is enabled. checkVersion first
 * resets the check period when the default client trigger is on. It refuses to start unless the
 * status is idle or new-version-found, then sets CHECKING and delegates to a fresh
 * CheckAllProjectTask. Afterwards it sets CHECK_NEW_VERSION or IDLE depending on the outcome, and
 * CheckAllProjectTask's worker tasks call checkProduct for each product.
 */
package com.selmero.iot_libs.engine.check;

import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.local.FotaParamController;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.request.RequestExecutor;
import com.selmero.iot_libs.engine.report.CheckVersionRequest;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;
import com.selmero.iot_libs.engine.trigger.CheckPeriod;
import com.selmero.iot_libs.interact.response.CommonResponse;
import com.selmero.log.Logger;

import java.util.List;

/**
 * 检查版本服务器
 */
public class VersionChecker extends RequestExecutor {

    /**
     * Shared status machine, read and written only when useDefaultClientStatusMechanism is set.
     */
    private OtaStatusMgr statusMgr = OtaStatusMgr.getInstance();

    private VersionChecker() {
    }

    private static VersionChecker instance;

    public static VersionChecker getInstance() {
        if (instance == null) {
            synchronized (VersionChecker.class) {
                if (instance == null) {
                    instance = new VersionChecker();
                }
            }
        }
        return instance;
    }

    /**
     * 检查指定产品版本信息
     *
     * @return 检查结果
     */
    public CommonResponse<VersionInfo> checkProduct(String productId) {
        CommonResponse<VersionInfo> result = new CommonResponse<>();
        // Sends one CheckVersionRequest for the given product id; CheckAllProjectTask calls this
        // from Dispatcher threads.
        return (CommonResponse) run(new CheckVersionRequest(productId, OtaAgentPolicy.sCx, result));
    }

    /**
     * 检查所有升级工程版本
     *
     * @return 检查结果
     */
    public CommonResponse<List<VersionInfo>> checkVersion() {
        //每次检测重置检测时钟
        if (OtaAgentPolicy.getParamsController().getParams().useDefaultClientTrigger) {
            CheckPeriod.resetPeriod();
        }

        CommonResponse<List<VersionInfo>> response = new CommonResponse<>();
        // 使用SDK默认升级流程
        if (FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism) {
            // 如果不是“升级空闲”或“检测到新版本”状态，取消本次检测版本操作
            if (!statusMgr.isIdle() && !statusMgr.isCheckNewVersion()) {
                // A refused check returns 1010 without changing the status or contacting the
                // server.
                Logger.warn("Checker", "checkVersionTask() 发起检测失败，当前ota status:" + statusMgr.getCurStatus().name());
                response.setErrorCode(1010);
                return response;
            }

            // Set before the server round trip; every path below sets it again to
            // CHECK_NEW_VERSION or IDLE.
            statusMgr.refreshOtaStatus(OtaStatus.CHECKING);
        }

        // A new task object per call, so its count and lock are never shared between checks.
        response = CheckAllProjectTask.create().checkAllProjects();

        if (response.isOK) {
            List<VersionInfo> versionInfoList = response.getResult();
            if (versionInfoList.size() > 0) {
                response.setResult(versionInfoList);
                // 使用SDK默认升级流程
                if (FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism) {
                    //检测到新版本
                    statusMgr.refreshOtaStatus(OtaStatus.CHECK_NEW_VERSION);
                }
            } else {
                // 检查上报后没有检测到版本,进入空闲状态
                Logger.error("Checker", "checkVersionTask() failed,versionInfos size = 0");
                // An OK response with an empty list becomes error 8003; for example, when every
                // entity lacked valid product info, CheckAllProjectTask returns an empty list with
                // no error and ends up here.
                response.setErrorCode(8003);
                if (FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism) {
                    statusMgr.refreshOtaStatus(OtaStatus.IDLE);
                }
            }
        } else {
            // The error code from CheckAllProjectTask is kept as it is; only the status is reset.
            response.setErrorCode(response.errorCode);
            if (FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism) {
                statusMgr.refreshOtaStatus(OtaStatus.IDLE);
            }
        }

        return response;
    }
}
