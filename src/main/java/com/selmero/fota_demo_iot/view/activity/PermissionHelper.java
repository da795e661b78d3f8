/*
 * Resolves runtime permissions for CarActivity. Request code 0 means coarse location and request
 * code 1 means read and write storage, and these codes must match between requestPermissions and
 * handlePermissionResult. Each outcome is routed to a CarActivity callback: a location result
 * always leads to a version check, while a storage result opens the file picker, explains the
 * denial, or points to settings.
 */
package com.selmero.fota_demo_iot.view.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class PermissionHelper {

    private static final String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Both storage permissions are checked together, so a result counts as granted only if both
     * are granted.
     */
    private static final String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestLocationPermission(CarActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, locationPermissions)) {
            activity.onLocationGranted();
        } else {
            ActivityCompat.requestPermissions(activity, locationPermissions, 0);
        }
    }

    static void requestStoragePermission(CarActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.openFilePicker();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
            activity.showStoragePermissionDialog(new WeakPermissionCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }

    static void handlePermissionResult(CarActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onLocationGranted();
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, locationPermissions)) {
                    activity.onLocationDenied();
                } else {
                    activity.onLocationNeverAskAgain();
                }
                break;
            }
            case 1: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openFilePicker();
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                    activity.showStoragePermissionDenied();
                } else {
                    activity.showPermissionRationale();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Holds the activity through a WeakReference so the pending dialog callback does not keep it
     * in memory. Once the activity is collected, proceed and cancel do nothing.
     */
    private static final class WeakPermissionCallback implements PermissionRequest {

        private final WeakReference<CarActivity> activityRef;

        private WeakPermissionCallback(CarActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            CarActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, storagePermissions, 1);
            }
        }

        @Override
        public void cancel() {
            CarActivity activity = activityRef.get();
            if (activity != null) {
                activity.showStoragePermissionDenied();
            }
        }
    }
}
