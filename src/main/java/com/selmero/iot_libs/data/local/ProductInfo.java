/*
 * Holds a product's id and secret plus an MQTT status code, and tells listeners about status
 * changes through java.beans PropertyChangeSupport. init and reset write the credentials,
 * isProductValid checks that neither is empty, and usePush reads the status.
 */
package com.selmero.iot_libs.data.local;

import android.text.TextUtils;

import com.selmero.log.Logger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ProductInfo {
    private static final String TAG = "ProductInfo";
    /**
     * Only 1 turns push on (see usePush); the default 0 and any other value leave it off.
     */
    private int mqttStatus = 0;
    public int snVerify = 0;

    public String productId;
    public String productSecret;

    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public boolean usePush() {
        return mqttStatus == 1;
    }

    public int getMqttStatus() {
        return mqttStatus;
    }

    public void setMqttStatus(int mqttStatus) {
        int oldStatus = this.mqttStatus;
        this.mqttStatus = mqttStatus;
        // PropertyChangeSupport fires nothing when the old and new values are equal, so setting 1
        // twice notifies listeners once.
        changeSupport.firePropertyChange("mqttStatus", oldStatus, this.mqttStatus);
    }

    public void init(String productId, String productSecret) {
        this.productId = productId;
        this.productSecret = productSecret;
        Logger.log(TAG, "productId:" + productId);
    }

    public boolean isProductValid() {
        // Both checks run even after one fails, so each missing field is logged; after reset both
        // are empty and this returns false.
        boolean valid = true;
        if (TextUtils.isEmpty(productSecret)) {
            valid = false;
            Logger.log(TAG, "isValid() product_secret = null");
        }
        if (TextUtils.isEmpty(productId)) {
            Logger.log(TAG, "isValid() product id = null");
            valid = false;
        }

        return valid;
    }

    public void reset() {
        Logger.log(TAG, "product info reset");
        this.productId = "";
        this.productSecret = "";
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
