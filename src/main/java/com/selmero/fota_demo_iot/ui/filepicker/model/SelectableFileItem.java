/*
 * File row model that adds a size string, a FileInfo and a directory flag to FileItem. Equality
 * and the hash both use the key only.
 */
package com.selmero.fota_demo_iot.ui.filepicker.model;

public class SelectableFileItem extends FileItem {

    private String size;
    private FileInfo info;

    /**
     * When true, FileAdapter treats the row as a folder to open instead of a file to select.
     */
    public boolean directory = false;

    /**
     * Key 0, with name and path left null.
     */
    public SelectableFileItem() {
        super(0, null, null);
    }

    public SelectableFileItem(int key, String name, String path) {
        super(key, name, path);
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setInfo(FileInfo info) {
        this.info = info;
    }

    /**
     * None of size, info or directory is written by the inherited writeToParcel, which keeps only
     * key, name and path.
     */
    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public FileInfo getInfo() {
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SelectableFileItem)) return false;
        SelectableFileItem that = (SelectableFileItem) o;
        return this.key == that.key;
    }

    @Override
    public int hashCode() {
        return key;
    }
}
