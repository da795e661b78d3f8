/*
 * Posted by dispatchAllProgress, it reports whole-queue progress through on_all_progress on the
 * main looper, then calls signalCallback so the worker blocked in awaitCallback can continue.
 */
package com.selmero.download;

final class AllProgressTask implements Runnable {
    private CallBackManager owner;
    private int percent;
    private long downloaded;
    private long total;

    AllProgressTask(CallBackManager owner, int percent, long downloaded, long total) {
        this.owner = owner;
        this.percent = percent;
        this.downloaded = downloaded;
        this.total = total;
    }

    @Override
    public void run() {
        this.owner.listener.on_all_progress(this.percent, this.downloaded, this.total);
        this.owner.signalCallback();
    }
}
