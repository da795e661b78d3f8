/*
 * Value object of seven strings passed across processes. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so adding or reordering a field means changing
 * both.
 */
package com.selmero.fota_demo_iot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A new version as sent to other apps through ICheckVersionAidl (see ScreenUtils.toVersionDetail).
 */
public class VersionDetail implements Parcelable {

    public String content;
    public String deltaId;
    public String deltaUrl;
    public String md5;
    public String oldVersionName;
    public String versionAlias;
    public String versionName;

    /**
     * Empty instance to fill field by field; unset fields stay null and travel as null.
     */
    public VersionDetail() {
    }

    protected VersionDetail(Parcel in) {
        content = in.readString();
        deltaId = in.readString();
        deltaUrl = in.readString();
        md5 = in.readString();
        oldVersionName = in.readString();
        versionAlias = in.readString();
        versionName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(deltaId);
        dest.writeString(deltaUrl);
        dest.writeString(md5);
        dest.writeString(oldVersionName);
        dest.writeString(versionAlias);
        dest.writeString(versionName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a VersionDetail on the receiving side; newArray lets the platform build typed
     * arrays of this class.
     */
    public static final Creator<VersionDetail> CREATOR = new Creator<VersionDetail>() {
        @Override
        public VersionDetail createFromParcel(Parcel in) {
            return new VersionDetail(in);
        }

        @Override
        public VersionDetail[] newArray(int size) {
            return new VersionDetail[size];
        }
    };
}
