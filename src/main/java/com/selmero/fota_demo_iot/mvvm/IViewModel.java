/*
 * Lifecycle hooks a view model exposes. BaseViewModel binds onStart to ON_CREATE and onDestroy to
 * ON_DESTROY.
 */
package com.selmero.fota_demo_iot.mvvm;

public interface IViewModel {

    void onStart();

    void onDestroy();
}
