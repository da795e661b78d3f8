/*
 * Contract for a model whose onDestroy ends its use; BaseModel drops its repository there.
 */
package com.selmero.fota_demo_iot.mvvm;

public interface IModel {

    void onDestroy();
}
