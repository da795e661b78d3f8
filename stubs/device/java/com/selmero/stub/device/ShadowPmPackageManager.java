package com.selmero.stub.device;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * STAND-IN for the device's package manager taking in what its `pm` command installed (a
 * Robolectric shadow; the command is the script stubs/device/bin/pm). Before answering
 * getPackageInfo it installs each app listed in pm's record (package, versionCode, versionName per
 * line) and empties the record, so the SDK sees the new version as it would on a device.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowPmPackageManager extends ShadowApplicationPackageManager {
    private static final File RECORD = new File("target/device/pm-installed");

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        synchronized (RECORD) {
            try {
                if (RECORD.exists()) {
                    for (String line : Files.readAllLines(RECORD.toPath())) {
                        String[] app = line.split(" ", 3);
                        PackageInfo info = new PackageInfo();
                        info.packageName = app[0];
                        info.versionCode = Integer.parseInt(app[1]);
                        info.versionName = app[2];
                        installPackage(info);
                    }
                    Files.delete(RECORD.toPath());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return super.getPackageInfo(packageName, flags);
    }
}
