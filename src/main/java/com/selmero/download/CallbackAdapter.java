package com.selmero.download;

import java.util.List;

/**
 * Every method is empty, so a subclass overrides only the events it needs. defaultListener is a
 * DownloadWorker created when this class loads.
 */
public abstract class CallbackAdapter implements DownloadListener2 {
    public static CallbackAdapter defaultListener = new DownloadWorker();

    @Override // com.selmero.download.DownloadListener2
    public void on_progress(BaseModel2 item, int percent, long downloaded, long total) {
    }

    @Override // com.selmero.download.DownloadListener2
    public void on_all_progress(int percent, long downloaded, long total) {
    }

    @Override // com.selmero.download.DownloadListener2
    public void on_manual_cancel() {
    }

    @Override // com.selmero.download.DownloadListener2
    public void on_success(BaseModel2 item) {
    }

    @Override // com.selmero.download.DownloadListener2
    public void on_finished(List<BaseModel2> succeeded, List<BaseModel2> failed) {
    }

    @Override // com.selmero.download.DownloadListener2
    public void on_failed(BaseModel2 item) {
    }

    @Override // com.selmero.download.DownloadListener2
    public void on_start() {
    }
}
