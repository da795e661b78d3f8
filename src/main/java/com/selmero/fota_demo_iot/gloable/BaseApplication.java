/*
 * Application base that creates its AppDelegateImpl in attachBaseContext, so the dependency
 * component exists before onCreate. onCreate and onTerminate call the framework first and then the
 * delegate.
 */
package com.selmero.fota_demo_iot.gloable;

import android.content.Context;

import com.selmero.fota_demo_iot.base.AppDelegate;
import com.selmero.fota_demo_iot.data.repository.RepositoryProvider;
import com.selmero.iot_libs.interact.base.FotaApplication;

/**
 * Application base that forwards its lifecycle callbacks to an {@link AppDelegate}.
 */
public abstract class BaseApplication extends FotaApplication implements RepositoryProvider {

    protected AppDelegate delegate;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so delegate is non-null in onCreate and
        // onTerminate.
        delegate = new AppDelegateImpl(this);
        delegate.initComponent(base);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        delegate.onAppCreate(this);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so the delegate's
        // cleanup here cannot be relied on for a device.
        super.onTerminate();
        delegate.onAppTerminate(this);
    }

}
