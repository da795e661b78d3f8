/*
 * Delivers the succeeded and failed lists to on_finished on the main looper, then signals the
 * manager; the lists are held by reference, not copied.
 */
package com.selmero.download;

import java.util.List;

final class FinishedTask implements Runnable {
    private CallBackManager owner;
    private List succeeded;
    private List failed;

    FinishedTask(CallBackManager owner, List succeeded, List failed) {
        this.owner = owner;
        this.succeeded = succeeded;
        this.failed = failed;
    }

    @Override
    public void run() {
        this.owner.listener.on_finished(this.succeeded, this.failed);
        this.owner.signalCallback();
    }
}
