package com.selmero.iot_libs.interact.callback;

/**
 * 安装回调
 */
public interface InstallListener {

    /**
     * 安装成功
     */
    void onSuccess();

    /**
     * 安装失败
     */
    void onFailed(int status);

    /**
     * @param progress 安装进度
     */
    void onProgress(int progress, int subProgress);


}
