package com.selmero.download;

import java.util.List;

/**
 * Called on the dispatching thread, or on the main looper when CallBackManager enables it.
 */
public interface DownloadListener2 {
    void on_all_progress(int percent, long downloaded, long total);

    void on_failed(BaseModel2 item);

    void on_finished(List<BaseModel2> succeeded, List<BaseModel2> failed);

    void on_manual_cancel();

    void on_progress(BaseModel2 item, int percent, long downloaded, long total);

    void on_start();

    void on_success(BaseModel2 item);
}
