/*
 * Carries one item's progress values to the main looper, where run passes them to the listener's
 * on_progress and then advances the manager's ran counter to release the waiting worker.
 */
package com.selmero.download;

final class ProgressTask implements Runnable {
    private CallBackManager owner;
    private DownloadInfo item;
    private int percent;
    private long downloaded;
    private long total;

    ProgressTask(CallBackManager owner, DownloadInfo item, int percent, long downloaded, long total) {
        this.owner = owner;
        this.item = item;
        this.percent = percent;
        this.downloaded = downloaded;
        this.total = total;
    }

    @Override
    public void run() {
        this.owner.listener.on_progress(this.item, this.percent, this.downloaded, this.total);
        this.owner.signalCallback();
    }
}
