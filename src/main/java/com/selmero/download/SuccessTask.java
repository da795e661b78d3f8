package com.selmero.download;

/**
 * The item may be null; it is passed to on_success unchecked.
 */
final class SuccessTask implements Runnable {
    private CallBackManager owner;
    private BaseModel2 item;

    SuccessTask(CallBackManager owner, BaseModel2 item) {
        this.owner = owner;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.listener.on_success(this.item);
        this.owner.signalCallback();
    }
}
