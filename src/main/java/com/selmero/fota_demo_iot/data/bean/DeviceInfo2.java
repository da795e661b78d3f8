package com.selmero.fota_demo_iot.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device and product identity as sent to other apps through IGetDeviceInfoAidl.
 */
public class DeviceInfo2 implements Parcelable {

    public String mid;
    public String oem;
    public String models;
    public String platform;
    public String deviceType;
    public String version;
    public String productId;
    public String productSecret;

    public DeviceInfo2() {
    }

    protected DeviceInfo2(Parcel in) {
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

    public static final Creator<DeviceInfo2> CREATOR = new Creator<DeviceInfo2>() {
        @Override
        public DeviceInfo2 createFromParcel(Parcel in) {
            return new DeviceInfo2(in);
        }

        @Override
        public DeviceInfo2[] newArray(int size) {
            return new DeviceInfo2[size];
        }
    };
}
