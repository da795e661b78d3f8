/*
 * Binds SelectableFileItem rows in a RecyclerView: each row shows an icon from its FileInfo, the
 * name and, for files, a formatted size. Clicking a directory row hands its path to the
 * SelectionListener. Clicking a file row or its check box toggles the path in the SelectionManager
 * singleton with kind 2 and updates the check box. Selection is recorded in two places, globally
 * in SelectionManager and per adapter in the inherited selected list, which the check box's
 * checked-change listener updates. Focused or selected rows use a darkened primary theme color.
 */
package com.selmero.fota_demo_iot.ui.filepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.fota_demo_iot.R;
import com.selmero.fota_demo_iot.ui.filepicker.listener.SelectionListener;
import com.selmero.fota_demo_iot.ui.filepicker.manager.SelectionManager;
import com.selmero.fota_demo_iot.ui.filepicker.model.SelectableFileItem;
import com.selmero.fota_demo_iot.ui.filepicker.view.SmoothCheckBox;
import com.selmero.fota_demo_iot.utils.ThemeColors;
import com.selmero.fota_demo_iot.utils.ThemedViewFactory;

import java.util.List;

public class FileAdapter extends SelectableAdapter {

    private final Context context;
    /**
     * May be null; every call on it is guarded.
     */
    private final SelectionListener listener;

    public FileAdapter(Context context, List<SelectableFileItem> items, List<String> savedSelectedDocs, SelectionListener listener) {
        super(items, savedSelectedDocs);
        this.context = context;
        this.listener = listener;
    }

    /**
     * With a limit of one, a tap only adds the path and notifies the listener, and leaves the
     * check box as it is. Otherwise a checked box loses its path, is unchecked with animation and
     * hidden. An unchecked box is checked and shown only while canSelectMore allows it, so at the
     * limit the tap does nothing.
     */
    private void toggleItem(SelectableFileItem item, FileViewHolder holder) {
        if (SelectionManager.getInstance().getMaxCount() == 1) {
            SelectionManager.getInstance().addPath(item.getPath(), 2);
            if (listener != null) {
                listener.onSelectionChanged();
            }
        } else {
            if (holder.checkBox.isChecked()) {
                SelectionManager.getInstance().removePath(item.getPath(), 2);
                holder.checkBox.setCheckedAnimated(!holder.checkBox.isChecked(), true);
                holder.checkBox.setVisibility(View.GONE);
            } else {
                if (SelectionManager.getInstance().canSelectMore()) {
                    SelectionManager.getInstance().addPath(item.getPath(), 2);
                    holder.checkBox.setCheckedAnimated(!holder.checkBox.isChecked(), true);
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void onDirectoryClick(String rootPath) {
        if (listener != null) {
            listener.onDirectoryClicked(rootPath);
        }
    }

    @Override
    public int getItemCount() {
        // Throws if items is null, so the list given at construction or through setItems must be
        // non-null.
        return getItems().size();
    }

    public FileViewHolder createHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.item_doc_layout, parent, false);
        return new FileViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only FileViewHolder instances.
        bindHolder((FileViewHolder) holder, position);
    }

    public void bindHolder(FileViewHolder holder, final int position) {
        // The inherited list is used raw here, so every element must be a SelectableFileItem for
        // this cast to succeed.
        final SelectableFileItem item = (SelectableFileItem) getItems().get(position);
        holder.icon.setImageResource(item.getInfo().getIconRes());
        holder.nameView.setText(item.getName());
        if (item.directory) {
            holder.checkBox.setVisibility(View.GONE);
            holder.sizeView.setVisibility(View.GONE);
        } else {
            holder.sizeView.setVisibility(View.VISIBLE);
            // getSize must hold a decimal byte count; a null or non-numeric value makes
            // Long.parseLong throw.
            holder.sizeView.setText(Formatter.formatShortFileSize(context, Long.parseLong(item.getSize())));
        }

        //控制焦点变色
        holder.itemView.setFocusable(true);
        // The listener captures this holder and position. position is only logged, so a stale
        // value after reordering affects the log alone.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            Log.i("adapter","hasfocus:"+position+"--"+hasFocus);
                if (hasFocus) {
                    holder.itemView.setBackgroundColor("".equals("") ? ThemedViewFactory.darken(ThemeColors.primaryColor) : context.getResources().getColor(R.color.bg_gray));
                } else {
                    holder.itemView.setBackgroundColor("".equals("") ? ThemeColors.primaryColor : context.getResources().getColor(R.color.bg_gray));
                }
            }
        });
        // Row clicks branch on the directory flag: directories navigate, and files toggle.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.directory) {
                    onDirectoryClick(item.getPath());
                } else {
                    toggleItem(item, holder);
                }
            }
        });

        // Cleared before setChecked so that restoring this item's state cannot reach a listener
        // still bound to the item this recycled holder showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItem(item, holder);
            }
        });

        // The check state, background and check box visibility all follow the adapter's own
        // selected list, not SelectionManager.
        holder.checkBox.setChecked(isSelected(item));
        if ("".equals("")) {
            holder.itemView.setBackgroundColor((isSelected(item)) ? ThemedViewFactory.darken(ThemeColors.primaryColor) : ThemeColors.primaryColor);
        } else {
            holder.itemView.setBackgroundColor((isSelected(item)) ? context.getResources().getColor(R.color.bg_gray) : context.getResources().getColor(R.color.bg_gray));
        }

        holder.checkBox.setVisibility((isSelected(item) ? View.VISIBLE : View.GONE));
        // Each check-state change flips the item in the selected list, recolors the row and
        // notifies the listener.
        holder.checkBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                toggleSelected(item);
                if ("".equals("")) {
                    holder.itemView.setBackgroundColor(isChecked ? ThemedViewFactory.darken(ThemeColors.primaryColor) : ThemeColors.primaryColor);
                } else {
                    holder.itemView.setBackgroundColor(isChecked ? context.getResources().getColor(R.color.bg_gray) : context.getResources().getColor(R.color.bg_gray));
                }
                if (FileAdapter.this.listener != null) {
                    FileAdapter.this.listener.onSelectionChanged();
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the view
     * tree again.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        SmoothCheckBox checkBox;
        ImageView icon;
        TextView nameView, sizeView;

        public FileViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.checkbox);
            icon = view.findViewById(R.id.file_iv);
            nameView = view.findViewById(R.id.file_name_tv);
            sizeView = view.findViewById(R.id.file_size_tv);
        }
    }
}
