/*
 * Parcelable description of a file entry: its path, a string array of entries, and a type code
 * that getIconRes maps to an icon. CREATOR rebuilds it from a Parcel.
 */
package com.selmero.fota_demo_iot.ui.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selmero.fota_demo_iot.R;

public class FileInfo implements Parcelable {

    public String path;
    public String[] entries;
    public int type;

    /**
     * Reads the fields in the order writeToParcel writes them (path, type, entries), so a change
     * to one side needs the same change on the other.
     */
    protected FileInfo(Parcel in) {
        path = in.readString();
        type = in.readInt();
        entries = in.createStringArray();
    }

    public FileInfo(String path, String[] entries, int type) {
        this.path = path;
        this.entries = entries;
        this.type = type;
    }

    // 0 is a file, 1 a directory; any other type is used as the icon resource itself
    public int getIconRes() {
        return type == 0 ? R.mipmap.ic_file : type == 1 ? R.mipmap.ic_dir : type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(type);
        // entries may be null, because writeStringArray and createStringArray carry a null array
        // through.
        dest.writeStringArray(entries);
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

}
