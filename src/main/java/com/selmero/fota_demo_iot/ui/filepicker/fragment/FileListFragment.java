/*
 * Builds one screen of the file picker: a RecyclerView whose FileAdapter gets the entries of one
 * directory, the paths already chosen in the shared SelectionManager, and this fragment as its
 * SelectionListener. The directory and the type filters travel in the fragment arguments set by
 * the factories, so they survive re-creation. Selection changes and directory clicks come back
 * from the adapter and go straight to the activity's Callback, which decides whether to confirm or
 * open another list.
 */
package com.selmero.fota_demo_iot.ui.filepicker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmero.fota_demo_iot.ui.filepicker.adapter.FileAdapter;
import com.selmero.fota_demo_iot.ui.filepicker.listener.SelectionListener;
import com.selmero.fota_demo_iot.ui.filepicker.manager.SelectionManager;
import com.selmero.fota_demo_iot.ui.filepicker.model.FileInfo;
import com.selmero.fota_demo_iot.ui.filepicker.model.SelectableFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists one directory, directories first, then files, each by name. Its activity must implement
 * Callback.
 */
public class FileListFragment extends Fragment implements SelectionListener {

    private static final String ARG_FILTERS = "filters";
    private static final String ARG_PATH = "path";

    private Callback callback;

    /**
     * Lists the external storage directory.
     */
    public static FileListFragment newInstance(int[] fileFilters) {
        return newInstanceForDirectory(fileFilters, Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * @param fileFilters FileInfo types to list (0 file, 1 directory); empty lists all
     */
    public static FileListFragment newInstanceForDirectory(int[] fileFilters, String path) {
        Bundle args = new Bundle();
        args.putIntArray(ARG_FILTERS, fileFilters);
        args.putString(ARG_PATH, path);
        FileListFragment fragment = new FileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement Callback, so the
        // failure shows on attach rather than on the first click.
        callback = (Callback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // getSelectedPaths hands over a copy, so the adapter can mark items already chosen without
        // altering the manager's list.
        list.setAdapter(new FileAdapter(inflater.getContext(), listItems(), SelectionManager.getInstance().getSelectedPaths(), this));
        return list;
    }

    private List<SelectableFileItem> listItems() {
        // Cloned before sorting so the array stored in the arguments keeps its order; sorting is
        // needed because binarySearch below assumes ascending order.
        int[] filters = getArguments().getIntArray(ARG_FILTERS).clone();
        Arrays.sort(filters);
        // listFiles returns null when the path is not a directory or cannot be read, which yields
        // an empty list.
        File[] files = new File(getArguments().getString(ARG_PATH)).listFiles();
        List<SelectableFileItem> items = new ArrayList<>();
        if (files == null) {
            return items;
        }
        // Directories before files, then names ignoring case, for example Apps (dir), docs (dir),
        // b.bin, C.txt.
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        for (File file : files) {
            int type = file.isDirectory() ? 1 : 0;
            // With filters {0} a directory has type 1, binarySearch returns a negative value and
            // the directory is skipped; an empty filter array lets every entry through.
            if (filters.length > 0 && Arrays.binarySearch(filters, type) < 0) {
                continue;
            }
            // The key tells items apart within this list.
            SelectableFileItem item = new SelectableFileItem(items.size(), file.getName(), file.getPath());
            item.directory = file.isDirectory();
            // file.list() is null for a regular file, so a file's FileInfo gets no child names.
            item.setInfo(new FileInfo(file.getPath(), file.list(), type));
            item.setSize(String.valueOf(file.length()));
            items.add(item);
        }
        return items;
    }

    @Override
    public void onSelectionChanged() {
        callback.onConfirm();
    }

    @Override
    public void onDirectoryClicked(String path) {
        callback.onDirectoryOpened(path);
    }

    public interface Callback {
        /**
         * The selection changed; a single pick ends here.
         */
        void onConfirm();

        void onDirectoryOpened(String path);
    }
}
