package com.selmero.iot_libs.interact.callback;

/**
 * 服务器登录回调
 */
public interface ILoginCallback {

    /**
     * 登录成功
     */
    void onLoginSuccess();


    /**
     * 登录失败
     *
     * @param errorCode 错误码
     */
    void onLoginFail(int errorCode);


    /**
     * 登录超时
     */
    void onLoginTimeout();

}
