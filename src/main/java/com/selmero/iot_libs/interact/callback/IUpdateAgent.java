/*
 * Single hook that installs a package and returns its InstallStatus.
 */
package com.selmero.iot_libs.interact.callback;

import com.selmero.iot_libs.data.constant.OtaConstants;

public interface IUpdateAgent {
    /**
     * 装包
     */
    OtaConstants.InstallStatus installPackage();


}
