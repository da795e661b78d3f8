/*
 * Implemented by FileListFragment, which forwards both events unchanged to its activity's
 * Callback.
 */
package com.selmero.fota_demo_iot.ui.filepicker.listener;

/**
 * What FileAdapter tells its list: the selection changed, or a directory was clicked.
 */
public interface SelectionListener {

    void onSelectionChanged();

    void onDirectoryClicked(String path);
}
