/*
 * Routes lifecycle events to a BaseViewModel: ON_CREATE calls onStart and ON_DESTROY calls
 * onDestroy, while other events and any-event calls do nothing. When a logger is present, each
 * call runs only if the logger approves the method name.
 */
package com.selmero.fota_demo_iot.mvvm;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class BaseViewModel_LifecycleAdapter implements GeneratedAdapter {
    final BaseViewModel mReceiver;

    BaseViewModel_LifecycleAdapter(BaseViewModel receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // BaseViewModel declares no ON_ANY handler, so such calls are ignored.
        if (!onAny) {
            if (event == Lifecycle.Event.ON_CREATE) {
                // With a null logger, the call is made unconditionally.
                if (!hasLogger || logger.approveCall("onStart", 1)) {
                    this.mReceiver.onStart();
                }

            } else if (event == Lifecycle.Event.ON_DESTROY) {
                if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                    this.mReceiver.onDestroy();
                }
            }
        }
    }
}
