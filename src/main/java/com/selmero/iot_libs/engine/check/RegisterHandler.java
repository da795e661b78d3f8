/*
 * Singleton that registers the device for one given product: register() wraps the product id in a
 * new RegisterRequest on the app context and returns the response that run() returns.
 */
package com.selmero.iot_libs.engine.check;

import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.engine.report.RegisterRequest;
import com.selmero.iot_libs.engine.request.RequestExecutor;
import com.selmero.iot_libs.interact.response.CommonResponse;

/**
 * 设备注册
 */
public class RegisterHandler extends RequestExecutor {

    private static RegisterHandler instance;

    public static RegisterHandler getInstance() {
        // Created on first call; the second null check under the class lock keeps racing threads
        // from each constructing one.
        if (instance == null) {
            synchronized (RegisterHandler.class) {
                if (instance == null) {
                    instance = new RegisterHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the device for the product; on success its RegisterInfo holds the credentials.
     */
    public CommonResponse register(String productId) {
        // The product id selects the entity whose device info is sent, so DataManager must already
        // know that product; otherwise the response carries the lookup's reason code.
        return (CommonResponse) run(new RegisterRequest(productId, OtaAgentPolicy.sCx, new CommonResponse<Void>()));
    }
}
