/*
 * Value object of eight strings passed across processes. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so adding or reordering a field means changing
 * both in the same way.
 */
package com.selmero.fota_demo_iot.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device and product identity as sent to other apps through IGetDeviceInfoAidl.
 */
public class DeviceDetail implements Parcelable {

    public String mid;
    public String oem;
    public String models;
    public String platform;
    public String deviceType;
    public String version;
    public String productId;
    public String productSecret;

    /**
     * Empty instance for the sender to fill field by field. Every field starts null, and
     * writeString and readString carry null through unchanged.
     */
    public DeviceDetail() {
    }

    protected DeviceDetail(Parcel in) {
        mid = in.readString();
        oem = in.readString();
        models = in.readString();
        platform = in.readString();
        deviceType = in.readString();
        version = in.readString();
        productId = in.readString();
        productSecret = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mid);
        dest.writeString(oem);
        dest.writeString(models);
        dest.writeString(platform);
        dest.writeString(deviceType);
        dest.writeString(version);
        dest.writeString(productId);
        dest.writeString(productSecret);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Stub.onTransact uses this after reading a non-zero presence flag; newArray lets the platform
     * build typed arrays of this class.
     */
    public static final Creator<DeviceDetail> CREATOR = new Creator<DeviceDetail>() {
        @Override
        public DeviceDetail createFromParcel(Parcel in) {
            return new DeviceDetail(in);
        }

        @Override
        public DeviceDetail[] newArray(int size) {
            return new DeviceDetail[size];
        }
    };
}
