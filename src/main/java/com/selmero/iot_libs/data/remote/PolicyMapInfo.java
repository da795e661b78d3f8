/*
 * Entries are looked up by key, e.g. download_path in DataManager.
 */
package com.selmero.iot_libs.data.remote;

/**
 * Value of one server policy.
 */
public class PolicyMapInfo {
    public String key_value;
}
