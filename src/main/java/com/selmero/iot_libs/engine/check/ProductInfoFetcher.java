/*
 * Singleton front for the main product's info request: fetch() builds a fresh
 * ObtainProductInfoRequest on the app context, runs it through RequestExecutor.run(), and hands
 * back the response that run() returns.
 */
package com.selmero.iot_libs.engine.check;

import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.engine.report.ObtainProductInfoRequest;
import com.selmero.iot_libs.engine.request.RequestExecutor;
import com.selmero.iot_libs.interact.response.CommonResponse;

/**
 * 获取主工程产品ID和密钥; the request saves them on the main product.
 */
public class ProductInfoFetcher extends RequestExecutor {

    private static ProductInfoFetcher instance;

    public static ProductInfoFetcher getInstance() {
        // Created on first call; the second null check inside the class lock keeps two racing
        // threads from each building one.
        if (instance == null) {
            synchronized (ProductInfoFetcher.class) {
                if (instance == null) {
                    instance = new ProductInfoFetcher();
                }
            }
        }
        return instance;
    }

    public CommonResponse<String[]> fetch() {
        // Each call sends a new request and nothing is cached between calls, so calling twice
        // contacts the server twice.
        return (CommonResponse<String[]>) run(new ObtainProductInfoRequest(OtaAgentPolicy.sCx, new CommonResponse<String[]>()));
    }
}
