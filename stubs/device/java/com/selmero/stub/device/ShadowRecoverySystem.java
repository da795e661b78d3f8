package com.selmero.stub.device;

import android.content.Context;
import android.os.PowerManager;
import android.os.RecoverySystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the device's recovery (a Robolectric shadow; Robolectric has no recovery service,
 * so RecoverySystem.installPackage throws there). It records the package it is given and, as the
 * real call does, asks PowerManager to reboot into recovery (ShadowPowerManager keeps the reason).
 */
@Implements(RecoverySystem.class)
public class ShadowRecoverySystem {
    /**
     * The packages handed to recovery, oldest first; a test clears it.
     */
    public static final List<File> installed = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void installPackage(Context context, File packageFile) {
        // Unlike RecoverySystem.installPackage, no update command is written for recovery; the
        // file only joins the list.
        installed.add(packageFile);
        ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot("recovery");
    }
}
