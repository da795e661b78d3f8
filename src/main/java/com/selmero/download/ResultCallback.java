/*
 * Outcome callbacks, which CallBackManager calls on the dispatching thread, not through the main
 * looper.
 */
package com.selmero.download;

import java.util.List;

public interface ResultCallback {
    void onCancel();

    void onFailed(DownloadInfo item);

    void onFinish(List<DownloadInfo> succeeded, List<DownloadInfo> failed);

    void onSuccess(DownloadInfo item);
}
