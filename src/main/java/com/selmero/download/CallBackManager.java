/*
 * Routes download events to a QueueListener and an optional ResultCallback. Without a Handler,
 * each listener method runs directly on the calling thread. With one, the event is wrapped in a
 * task and posted to the main looper, and the calling worker blocks until that task reports back
 * through signalCallback or five seconds pass. The posted and ran counters, both guarded by lock,
 * pair each post with its completion. ResultCallback methods run on the calling thread before the
 * listener is reached.
 */
package com.selmero.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selmero.log.Logger;

import java.util.List;

public class CallBackManager {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile CallBackManager instance;
    QueueListener listener;
    /**
     * Null unless setMainThreadEnabled(true) was called; whether it is set decides direct or
     * posted delivery in every dispatch method except dispatchStart.
     */
    private Handler handler;
    Object lock = new Object();
    private ResultCallback callback;
    // Tasks posted to the main looper, and tasks that have run; the looper runs them in order.
    private long posted;
    private long ran;

    public static CallBackManager getInstance() {
        if (instance == null) {
            synchronized (CallBackManager.class) {
                if (instance == null) {
                    instance = new CallBackManager();
                }
            }
        }
        return instance;
    }

    // Posts one event task; its ticket is its place in the looper's order.
    private long post(Runnable task) {
        synchronized (this.lock) {
            this.handler.post(task);
            // Counted inside the same lock as the post, so tickets follow posting order: the third
            // post gets ticket 3 and counts as done once ran reaches 3.
            return ++this.posted;
        }
    }

    // Blocks a worker thread until the posted callback of this ticket has run, at most 5 seconds.
    private void awaitCallback(long ticket) {
        synchronized (this.lock) {
            long deadline = System.currentTimeMillis() + 5000L;
            try {
                // A thread named main does not wait, because the looper could not run the task
                // while its own thread is blocked. On timeout, or on an interruption logged below,
                // the method returns even if the callback has not run.
                while (this.ran < ticket && !TextUtils.equals(Thread.currentThread().getName(), "main")
                        && deadline > System.currentTimeMillis()) {
                    this.lock.wait(deadline - System.currentTimeMillis());
                }
            } catch (Exception e) {
                Logger.log("CallBackManager", e);
            }
        }
    }

    final void signalCallback() {
        synchronized (this.lock) {
            try {
                this.ran++;
                // notifyAll wakes every waiter, and each one rechecks its own ticket against ran;
                // if a listener method throws inside a task, this increment is skipped and the
                // worker waits the full five seconds.
                this.lock.notifyAll();
            } catch (Exception e) {
                Logger.log("CallBackManager", e);
            }
        }
    }

    public CallBackManager setListener(QueueListener listener) {
        this.listener = listener;
        return this;
    }

    public CallBackManager setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    public CallBackManager setMainThreadEnabled(boolean enabled) {
        if (enabled) {
            this.handler = new Handler(Looper.getMainLooper());
        } else {
            this.handler = null;
        }
        return this;
    }

    public void dispatchAllProgress(int percent, long downloaded, long total) {
        if (this.handler == null) {
            this.listener.on_all_progress(percent, downloaded, total);
        } else {
            awaitCallback(post(new AllProgressTask(this, percent, downloaded, total)));
        }
    }

    public void dispatchFailed(DownloadInfo item) {
        if (this.callback != null) {
            this.callback.onFailed(item);
        }
        if (this.handler == null) {
            this.listener.on_failed(item);
        } else {
            awaitCallback(post(new FailedTask(this, item)));
        }
    }

    public void dispatchProgress(DownloadInfo item, int percent, long downloaded, long total) {
        if (this.handler == null) {
            this.listener.on_progress(item, percent, downloaded, total);
        } else {
            awaitCallback(post(new ProgressTask(this, item, percent, downloaded, total)));
        }
    }

    public void dispatchFinished(List<DownloadInfo> succeeded, List<DownloadInfo> failed) {
        if (this.callback != null) {
            this.callback.onFinish(succeeded, failed);
        }
        if (this.handler == null) {
            this.listener.on_finished(succeeded, failed);
        } else {
            awaitCallback(post(new FinishedTask(this, succeeded, failed)));
        }
    }

    public void dispatchStart() {
        // Always synchronous on the calling thread, even when a Handler is set, and it has no
        // ResultCallback counterpart.
        this.listener.on_start();
    }

    public void dispatchSuccess(DownloadInfo item) {
        // A null item still reaches the listener but is not passed to the callback.
        if (item != null && this.callback != null) {
            this.callback.onSuccess(item);
        }
        if (this.handler == null) {
            this.listener.on_success(item);
        } else {
            awaitCallback(post(new SuccessTask(this, item)));
        }
    }

    public void dispatchCancel() {
        if (this.callback != null) {
            this.callback.onCancel();
        }
        if (this.handler == null) {
            this.listener.on_manual_cancel();
        } else {
            awaitCallback(post(new CancelTask(this)));
        }
    }
}
