/*
 * Records the mount path of removable storage in shared preferences under "key_usb_disk_path". A
 * mount broadcast stores the path from the intent's data URI, and an unmount stores an empty
 * string. Empty paths and the "/storage/emulated/0" path are skipped before either action is
 * checked, so mount events for that path never change the stored value.
 */
package com.selmero.fota_demo_iot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selmero.log.Logger;
import com.selmero.iot_libs.utils.SPFTool;

public class UsbDiskReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri uri = intent.getData();
        String path =uri.getPath();
        Logger.debug("UsbDiskReceiver","onReceive() "+path);
        // This early return also means an unmount of the skipped path leaves a previously stored
        // path in place.
        if(TextUtils.isEmpty(path) || TextUtils.equals(path, "/storage/emulated/0")){
            Logger.debug("UsbDiskReceiver", "Usb disk path is null or invalid ");
            return;
        }
        if ("android.intent.action.MEDIA_UNMOUNTED".equals(action)) {
            Logger.debug("usb","unmounted");
            // An empty string, not a removed key, marks that no disk is mounted.
            SPFTool.putString("key_usb_disk_path","");
        }
        if ("android.intent.action.MEDIA_MOUNTED".equals(action)) {
            Logger.debug("usb","mounted");
            SPFTool.putString("key_usb_disk_path", path);
        }
    }
}
