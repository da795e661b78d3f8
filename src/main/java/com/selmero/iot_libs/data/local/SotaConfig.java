package com.selmero.iot_libs.data.local;

/**
 * SOTA (app update) settings; setting one through the Builder turns SOTA on.
 */
public class SotaConfig {
    /**
     * Directory the apks are downloaded to.
     */
    public String downloadApkDir;
}
