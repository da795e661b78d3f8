/*
 * Runs on_failed for one item on the main looper, then signals the manager so the blocked
 * dispatchFailed caller resumes.
 */
package com.selmero.download;

final class FailedTask implements Runnable {
    private CallBackManager owner;
    private DownloadInfo item;

    FailedTask(CallBackManager owner, DownloadInfo item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        this.owner.listener.on_failed(this.item);
        this.owner.signalCallback();
    }
}
