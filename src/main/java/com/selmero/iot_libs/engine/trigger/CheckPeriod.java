/*
 * Both entry points end in setAlarm, which replaces the single repeating alarm; only resetPeriod
 * moves the saved next time.
 */
package com.selmero.iot_libs.engine.trigger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.service.ClientTrigger;
import com.selmero.iot_libs.utils.SPFTool;

/**
 * 周期检测：每clientDefaultTriggerCycle天一次的闹钟，以ClientTrigger.ACTION_CHECK启动ClientTrigger检测版本；
 * 下次时间保存在SP中，重启后继续原周期。
 */
public class CheckPeriod {

    private static final String KEY_NEXT_TIME = "key_check_period_next_time";

    /**
     * 重启后恢复闹钟：首次或已过期则立即检测
     */
    public static void rebootAfterAlarm() {
        // E.g. a saved time of 0, or one already past, gives now, so the alarm fires at once.
        setAlarm(Math.max(SPFTool.getLong(KEY_NEXT_TIME, 0L), System.currentTimeMillis()));
    }

    /**
     * 每次检测后重新计时
     */
    public static void resetPeriod() {
        long next = System.currentTimeMillis() + cycle();
        SPFTool.putLong(KEY_NEXT_TIME, next);
        setAlarm(next);
    }

    private static long cycle() {
        // Converts days to milliseconds in long arithmetic, e.g. 7 days gives 604,800,000 ms.
        return OtaAgentPolicy.getParamsController().getParams().clientDefaultTriggerCycle * 24L * 3600 * 1000;
    }

    private static void setAlarm(long triggerAt) {
        Context cx = OtaAgentPolicy.sCx;
        // The request code and intent are the same each time, so scheduling again cancels the
        // earlier alarm instead of adding one.
        PendingIntent pi = PendingIntent.getService(cx, 0,
                new Intent(cx, ClientTrigger.class).setAction(ClientTrigger.ACTION_CHECK), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) cx.getSystemService(Context.ALARM_SERVICE))
                .setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, cycle(), pi);
    }
}
