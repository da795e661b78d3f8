/*
 * Application base that runs subclass hooks when the process starts: onCreate calls
 * registerFOTANotify before init, so notification registration always comes first.
 */
package com.selmero.iot_libs.interact.base;

import android.app.Application;

public abstract class FotaApplication extends Application {

    /**
     * 初始化FOTA组件
     */
    private void initFota() {
        registerFOTANotify();
        init();
    }

    /**
     * 初始化
     */
    protected abstract void init();

    /**
     * 注册FOTA 通知
     */
    protected abstract void registerFOTANotify();


    @Override
    public void onCreate() {
        super.onCreate();
        initFota();
    }

}
