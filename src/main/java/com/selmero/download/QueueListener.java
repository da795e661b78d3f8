/*
 * Receives the events of a download run from CallBackManager: start first, per-item progress and
 * outcome, then either on_finished or on_manual_cancel, never both.
 */
package com.selmero.download;

import java.util.List;

/**
 * Called on the dispatching thread, or on the main looper when CallBackManager enables it.
 */
public interface QueueListener {
    void on_all_progress(int percent, long downloaded, long total);

    void on_failed(DownloadInfo item);

    void on_finished(List<DownloadInfo> succeeded, List<DownloadInfo> failed);

    void on_manual_cancel();

    void on_progress(DownloadInfo item, int percent, long downloaded, long total);

    void on_start();

    void on_success(DownloadInfo item);
}
