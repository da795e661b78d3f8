/*
 * Describes one download task. Name, url, type, md5, path and size are fixed at construction and
 * only have getters, while state is public and can change through setState or direct assignment.
 */
package com.selmero.iot_libs.data.remote;

public class TaskInfo {
    private String name;
    private String url;
    private int type;
    private String md5;
    private String path;
    private int size;
    public int state;

    public TaskInfo(String name, String url, int type, String md5, String path, int size) {
        this.name = name;
        this.url = url;
        this.type = type;
        this.md5 = md5;
        this.path = path;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getMd5() {
        return md5;
    }

    public String getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }
}
