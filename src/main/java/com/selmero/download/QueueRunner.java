/*
 * Splits each queued item into segments through ThreadGenerator and appends them to the queue's
 * segment list, then hands every segment not yet finished to the queue's executor.
 */
package com.selmero.download;

import java.util.concurrent.FutureTask;

final class QueueRunner implements Runnable {
    private DownloadQueue queue;

    QueueRunner(DownloadQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        for (DownloadInfo item : this.queue.items) {
            this.queue.segments.addAll(ThreadGenerator.generateThreads(item));
        }
        for (int i = 0; i < this.queue.segments.size(); i++) {
            if (!this.queue.segments.get(i).isFinished()) {
                this.queue.executor.execute(this.queue.segments.get(i));
            }
        }
        // FutureTask.run executes the wrapped task synchronously on this same thread.
        new FutureTask(new NoopTask()).run();
    }
}
