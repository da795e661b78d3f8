/*
 * Callback for receiving one color as an int value.
 */
package com.selmero.fota_demo_iot.utils;

public interface IColor {
    void setColor(int color);
}
