/*
 * Calls on_success on the main looper, possibly with a null item, then signals the manager to
 * release the waiting worker.
 */
package com.selmero.download;

final class SuccessTask implements Runnable {
    private CallBackManager owner;
    private DownloadInfo item;

    SuccessTask(CallBackManager owner, DownloadInfo item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        this.owner.listener.on_success(this.item);
        this.owner.signalCallback();
    }
}
