/*
 * Singleton request executor that asks the server for the main OTA entity's product settings, by
 * running a QueryProductSettingRequest for that entity's product id and returning what run yields.
 */
package com.selmero.iot_libs.engine.check;

import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.request.RequestExecutor;
import com.selmero.iot_libs.engine.report.QueryProductSettingRequest;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.interact.response.CommonResponse;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 获取主工程配置信息
 */
public class MainProjectChecker extends RequestExecutor {


    public MainProjectChecker() {
    }

    private static MainProjectChecker instance;

    /**
     * Lazily creates the one shared instance, checking again inside the class lock so two racing
     * callers do not both construct it.
     */
    public static MainProjectChecker getInstance() {
        if (instance == null) {
            synchronized (MainProjectChecker.class) {
                if (instance == null) {
                    instance = new MainProjectChecker();
                }
            }
        }
        return instance;
    }

    /**
     * 获取主工程配置信息
     *
     * @return 获取结果
     */
    public CommonResponse checkMainProject() {
        try {
            OtaEntity entity = DataManager.getInstance().getMainEntity();
            CommonResponse response = new CommonResponse<>();
            // The new response object is handed to the request, and run's return value is cast
            // back to CommonResponse.
            return (CommonResponse) run(new QueryProductSettingRequest(entity.getProductInfo().productId, OtaAgentPolicy.sCx, response));

        } catch (FotaException e) {
            ThrowableExtension.printStackTrace(e);
            // A FotaException, for example from getMainEntity, becomes a response with error code
            // 1001 instead of propagating.
            return new CommonResponse<>().setErrorCode(1001);
        }
    }
}
