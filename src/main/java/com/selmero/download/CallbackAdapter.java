package com.selmero.download;

import java.util.List;

/**
 * Every method is empty, so a subclass overrides only the events it needs. defaultListener is a
 * DownloadWorker created when this class loads.
 */
public abstract class CallbackAdapter implements DownloadListener2 {
    public static CallbackAdapter defaultListener = new DownloadWorker();

    @Override // com.selmero.download.DownloadListener2
    public void on_progress(DownloadInfo item, int percent, long downloaded, long total) {
    }

    @Override // com.selmero.download.DownloadListener2
    public void on_all_progress(int percent, long downloaded, long total) {
    }

    @Override // com.selmero.download.DownloadListener2
    public void on_manual_cancel() {
    }

    @Override // com.selmero.download.DownloadListener2
    public void on_success(DownloadInfo item) {
    }

    @Override // com.selmero.download.DownloadListener2
    public void on_finished(List<DownloadInfo> succeeded, List<DownloadInfo> failed) {
    }

    @Override // com.selmero.download.DownloadListener2
    public void on_failed(DownloadInfo item) {
    }

    @Override // com.selmero.download.DownloadListener2
    public void on_start() {
    }
}
