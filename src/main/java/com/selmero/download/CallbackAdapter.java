/*
 * Gives every QueueListener method an empty body, so a subclass overrides only the events it
 * needs; defaultListener is one shared DownloadWorker instance, created when this class is
 * initialized.
 */
package com.selmero.download;

import java.util.List;

public abstract class CallbackAdapter implements QueueListener {
    public static CallbackAdapter defaultListener = new DownloadWorker();

    @Override
    public void on_progress(DownloadInfo item, int percent, long downloaded, long total) {
    }

    @Override
    public void on_all_progress(int percent, long downloaded, long total) {
    }

    @Override
    public void on_manual_cancel() {
    }

    @Override
    public void on_success(DownloadInfo item) {
    }

    @Override
    public void on_finished(List<DownloadInfo> succeeded, List<DownloadInfo> failed) {
    }

    @Override
    public void on_failed(DownloadInfo item) {
    }

    @Override
    public void on_start() {
    }
}
