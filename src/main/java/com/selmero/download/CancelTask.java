/*
 * Runs on_manual_cancel on the main looper, then advances the manager's counter to release the
 * waiter.
 */
package com.selmero.download;

final class CancelTask implements Runnable {
    private CallBackManager owner;

    CancelTask(CallBackManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.listener.on_manual_cancel();
        this.owner.signalCallback();
    }
}
