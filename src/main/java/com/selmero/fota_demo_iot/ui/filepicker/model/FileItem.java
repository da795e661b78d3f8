/*
 * Base list item with an int key, a name and a path, which are parcelled in that order. Equality
 * depends on the key alone.
 */
package com.selmero.fota_demo_iot.ui.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FileItem implements Parcelable {

    /**
     * The item's identity: equals ignores name and path, so two items with the same key but
     * different paths are equal.
     */
    protected int key;
    protected String name, path;

    /**
     * Leaves key at 0 and both strings null.
     */
    public FileItem() {
    }

    public FileItem(int key, String name, String path) {
        this.key = key;
        this.name = name;
        this.path = path;
    }

    protected FileItem(Parcel in) {
        key = in.readInt();
        name = in.readString();
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileItem)) return false;

        FileItem item = (FileItem) o;

        return key == item.key;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: key, name, path.
        dest.writeInt(key);
        dest.writeString(name);
        dest.writeString(path);
    }

    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

}
