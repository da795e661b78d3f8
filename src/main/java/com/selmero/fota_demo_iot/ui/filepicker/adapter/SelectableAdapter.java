/*
 * Generic RecyclerView adapter base that holds the item list and a separate list of selected
 * items, matched through the items' equals. Subclasses bind the rows, and this class supplies
 * membership tests, toggling and restoring a selection from saved paths.
 */
package com.selmero.fota_demo_iot.ui.filepicker.adapter;

import android.support.v7.widget.RecyclerView;

import com.selmero.fota_demo_iot.ui.filepicker.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder, T extends FileItem>
        extends RecyclerView.Adapter<VH> {

    private static final String TAG = SelectableAdapter.class.getSimpleName();

    private List<T> items;
    /**
     * Membership uses equals, which for FileItem compares keys only.
     */
    protected List<T> selected;

    public SelectableAdapter(List<T> items, List<String> savedSelectedDocs) {
        this.items = items;
        // selected is created before restoreSelection runs, and items must already be set because
        // the restore walks it.
        selected = new ArrayList<>();
        restoreSelection(savedSelectedDocs);
    }

    /**
     * Selects each item whose path equals a saved path. A path saved twice adds its item twice,
     * and one toggleSelected removes only one copy. For example, saved [a, a] leaves a still
     * selected after one toggle.
     */
    private void restoreSelection(List<String> savedSelectedDocs) {
        if (savedSelectedDocs != null) {
            for (int i = 0; i < items.size(); i++) {
                for (int c = 0; c < savedSelectedDocs.size(); c++) {
                    if (items.get(i).getPath().equals(savedSelectedDocs.get(c))) {
                        selected.add(items.get(i));
                    }
                }
            }
        }
    }

    public void setItems(List<T> items) {
        // Neither notifies the RecyclerView nor changes selected, so earlier selections whose keys
        // match new items stay selected.
        this.items = items;
    }

    public boolean isSelected(T item) {
        return selected.contains(item);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Removes the first equal entry if one is present; otherwise appends the item.
     */
    public void toggleSelected(T item) {
        if (selected.contains(item)) {
            selected.remove(item);
        } else {
            selected.add(item);
        }
    }
}
