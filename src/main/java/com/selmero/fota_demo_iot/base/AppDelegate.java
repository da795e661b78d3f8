/*
 * Hooks that a delegate receives: component setup with a Context, then the application's create
 * and terminate events.
 */
package com.selmero.fota_demo_iot.base;

import android.app.Application;
import android.content.Context;

/**
 * Receives the application's lifecycle from BaseApplication.
 */
public interface AppDelegate {

    void initComponent(Context context);

    void onAppCreate(Application application);

    void onAppTerminate(Application application);
}
