/*
 * Polls a caller-supplied condition on a fixed RxJava interval until it holds or a timeout passes;
 * it is configured through chained setters before startPolling. The first variant waits on the
 * calling thread while ticks are processed. The listener variant returns at once and reports the
 * outcome on the main or io thread. Ticks before conditionDelay skip the check.
 */
package com.selmero.fota_demo_iot.utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class PollTimer {

    private long interval = 1000;
    private long timeout = 5000;
    private long conditionDelay = 0;
    private ConditionCheck conditionCheck;

    public static PollTimer create() {
        return new PollTimer();
    }


    public PollTimer setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public PollTimer setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public PollTimer setConditionDelay(long conditionDelay) {
        this.conditionDelay = conditionDelay;
        return this;
    }

    public PollTimer setConditionCheck(ConditionCheck conditionCheck) {
        this.conditionCheck = conditionCheck;
        return this;
    }

    public void startPolling() {
        // The array lets the anonymous observer store its Disposable and dispose itself from
        // onTick.
        final Disposable[] disp = new Disposable[1];
        Observable.interval(interval, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .blockingSubscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disp[0] = disposable;
                    }

                    public void onTick(Long aLong) {
                        // aLong counts ticks from zero, so (aLong + 1) * interval is the elapsed
                        // time; the condition is checked first, so a tick where both hold counts
                        // as met. With defaults 1000/5000/0, ticks 1 to 5 reach 1000 to 5000 ms,
                        // none exceeds 5000, and the timeout fires on tick 6 at 6000 ms.
                        if ((aLong + 1) * interval > conditionDelay &&
                                conditionCheck != null && conditionCheck.onConditionComplete())
                            disp[0].dispose();
                        else if ((aLong + 1) * interval > timeout)
                            disp[0].dispose();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        onTick(aLong);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void startPolling(final boolean mainThread, final Listener listener) {
        final Disposable[] disp = new Disposable[1];
        Observable.interval(interval, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disp[0] = disposable;
                    }

                    public void onTick(Long aLong) {
                        if ((aLong + 1) * interval > conditionDelay &&
                                conditionCheck != null && conditionCheck.onConditionComplete()) {
                            // The listener call runs on the Android main thread when mainThread is
                            // true, else on io; polling is disposed right after scheduling, not
                            // after the callback runs.
                            Observable.just(1)
                                    .subscribeOn(mainThread ? io.reactivex.android.schedulers.AndroidSchedulers.mainThread() : io.reactivex.schedulers.Schedulers.io())
                                    .doOnNext(integer -> listener.onConditionMet())
                                    .subscribe();
                            disp[0].dispose();
                        } else if ((aLong + 1) * interval > timeout) {
                            Observable.just(1)
                                    .subscribeOn(mainThread ? io.reactivex.android.schedulers.AndroidSchedulers.mainThread() : io.reactivex.schedulers.Schedulers.io())
                                    .doOnNext(integer -> listener.onTimeout())
                                    .subscribe();
                            disp[0].dispose();
                        }
                    }

                    @Override
                    public void onNext(Long aLong) {
                        onTick(aLong);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed; in that case the listener hears neither
                        // outcome.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Receives the outcome of the listener variant of startPolling, on the thread chosen by
     * mainThread.
     */
    public interface Listener {
        void onConditionMet();

        void onTimeout();
    }

    /**
     * Return true once the awaited state is reached; it is called on each tick after
     * conditionDelay, on an io thread.
     */
    public interface ConditionCheck {
        boolean onConditionComplete();
    }
}
