/*
 * Holds one process-wide selection through a single eagerly created instance, so every directory
 * list reads and updates the same paths. Paths keep insertion order and never repeat.
 */
package com.selmero.fota_demo_iot.ui.filepicker.manager;

import java.util.ArrayList;

/**
 * The paths picked in the file picker and the most that may be picked. The type argument names
 * the kind of file; the picker only picks documents (2), so all paths share one list.
 */
public class SelectionManager {

    private static final SelectionManager INSTANCE = new SelectionManager();

    private final ArrayList<String> paths = new ArrayList<>();
    private int maxCount = 1;
    /**
     * FileInfo types the lists show; empty shows all.
     */
    private int[] fileFilters = new int[0];

    public static SelectionManager getInstance() {
        return INSTANCE;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int[] getFileFilters() {
        return fileFilters;
    }

    /**
     * A selection kept from an earlier pick no longer fits when the limit has since dropped.
     */
    public boolean needsReset() {
        return paths.size() > maxCount;
    }

    public void reset() {
        paths.clear();
    }

    /**
     * With maxCount 3 and two paths kept this is true; addPath itself enforces no limit above 1,
     * so this is the check for room.
     */
    public boolean canSelectMore() {
        return paths.size() < maxCount;
    }

    public ArrayList<String> getSelectedPaths() {
        // Returns a copy, so changes made by the caller never reach the manager.
        return new ArrayList<>(paths);
    }

    public void addPaths(ArrayList<String> list, int type) {
        for (String path : list) {
            addPath(path, type);
        }
    }

    /**
     * With a limit of 1 the new path replaces the one picked before.
     */
    public void addPath(String path, int type) {
        // Example with limit 1: picking a and then b leaves only b; with limit 2 both stay.
        if (maxCount == 1) {
            paths.clear();
        }
        if (!paths.contains(path)) {
            paths.add(path);
        }
    }

    public void removePath(String path, int type) {
        paths.remove(path);
    }
}
