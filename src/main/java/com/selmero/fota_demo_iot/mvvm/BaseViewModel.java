/*
 * AndroidViewModel base that holds an optional model and offers empty onStart and onDestroy hooks,
 * bound to ON_CREATE and ON_DESTROY. BaseViewModel_LifecycleAdapter maps those events to these
 * methods.
 */
package com.selmero.fota_demo_iot.mvvm;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

public class BaseViewModel<M extends IModel> extends AndroidViewModel implements LifecycleObserver, IViewModel {

    /**
     * Null when the single-argument constructor is used.
     */
    protected M mModel;

    public BaseViewModel(Application application, M mModel) {
        super(application);
        this.mModel = mModel;
    }

    public BaseViewModel(Application application) {
        super(application);
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onStart() {

    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {

    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

}
