/*
 * Static entry points for SOTA operations: install, checkNewVersion and checkSelf each create a
 * new task object, while download returns the shared SotaDownloadTask instance.
 */
package com.selmero.iot_libs;

import com.selmero.iot_libs.engine.sota.task.CheckAllAppTask;
import com.selmero.iot_libs.engine.sota.task.CheckSelfTask;
import com.selmero.iot_libs.engine.sota.task.InstallTask;
import com.selmero.iot_libs.engine.sota.task.SotaDownloadTask;

public class SotaController {

    public static InstallTask install(){
        return new InstallTask();
    }

    public static CheckAllAppTask checkNewVersion() {
        return new CheckAllAppTask();
    }

    public static CheckSelfTask checkSelf() {
        return new CheckSelfTask();
    }

    public static SotaDownloadTask download(){
        return SotaDownloadTask.getInstance();
    }
}
