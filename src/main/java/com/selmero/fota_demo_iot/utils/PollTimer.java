package com.selmero.fota_demo_iot.utils;

import a.a.b.b_2;
import a.a.c_2;
import a.a.g_2;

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
        // A one-element array lets the anonymous class store the handle after it is created.
        final b_2[] disp = new b_2[1];
        c_2.a(interval, TimeUnit.MILLISECONDS)
                .a(a.a.h.a_2.b())
                .b(a.a.h.a_2.b())
                .a(new g_2<Long>() {
                    @Override
                    public void a(b_2 disposable) {
                        disp[0] = disposable;
                    }

                    public void onTick(Long aLong) {
                        // Elapsed time is taken as (aLong + 1) * interval. With interval 1000,
                        // aLong 0 means 1000 ms. The condition is checked only after
                        // conditionDelay has passed.
                        if ((aLong + 1) * interval > conditionDelay &&
                                conditionCheck != null && conditionCheck.onConditionComplete())
                            disp[0].a();
                        else if ((aLong + 1) * interval > timeout)
                            disp[0].a();
                    }

                    @Override
                    public void a_(Long aLong) {
                        onTick(aLong);
                    }

                    @Override
                    public void a(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void c_() {
                    }
                });
    }

    public void startPolling(final boolean mainThread, final Listener listener) {
        final b_2[] disp = new b_2[1];
        c_2.a(interval, TimeUnit.MILLISECONDS)
                .a(a.a.h.a_2.b())
                .b(a.a.h.a_2.b())
                .b(new g_2<Long>() {
                    @Override
                    public void a(b_2 disposable) {
                        disp[0] = disposable;
                    }

                    public void onTick(Long aLong) {
                        if ((aLong + 1) * interval > conditionDelay &&
                                conditionCheck != null && conditionCheck.onConditionComplete()) {
                            // The listener is called on the main thread only when mainThread is
                            // true.
                            c_2.a(1)
                                    .b(mainThread ? a.a.a.b.a_2.a() : a.a.h.a_2.b())
                                    .a((a.a.d.d<Integer>) integer -> listener.onConditionMet())
                                    .c();
                            // Polling stops right after the result is reported, so each listener
                            // gets at most one call.
                            disp[0].a();
                        } else if ((aLong + 1) * interval > timeout) {
                            c_2.a(1)
                                    .b(mainThread ? a.a.a.b.a_2.a() : a.a.h.a_2.b())
                                    .a((a.a.d.d<Integer>) integer -> listener.onTimeout())
                                    .c();
                            disp[0].a();
                        }
                    }

                    @Override
                    public void a_(Long aLong) {
                        onTick(aLong);
                    }

                    @Override
                    public void a(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void c_() {
                    }
                });
    }

    /**
     * Exactly one of these methods is called per poll.
     */
    public interface Listener {
        void onConditionMet();

        void onTimeout();
    }

    public interface ConditionCheck {
        boolean onConditionComplete();
    }
}
