/*
 * Decides whether an update is installed without asking. It returns true when the current clock
 * time falls strictly inside the force-install window from the injected PolicyManager, or when the
 * stored flag sp_ota_silent_update is set. The window check compares hours and minutes only and
 * handles windows that cross midnight.
 */
package com.selmero.fota_demo_iot.engine.policyParse;

import android.util.Pair;

import com.selmero.fotainject.FotaInjector;
import com.selmero.iot_libs.engine.policy.PolicyManager;
import com.selmero.iot_libs.interact.callback.IParsePolicyListener;
import com.selmero.iot_libs.utils.SPFTool;
import com.selmero.sdk_annotation.Inject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PolicyInstallForce implements IParsePolicyListener {

    @Inject
    PolicyManager policyManager;

    @Override
    public boolean doParse() {
        // Fills policyManager, which the next line reads.
        FotaInjector.inject(this);
        // When the time check passes, the preference is not read.
        return inForceInstallTime(policyManager.getForceInstallTime())
                || SPFTool.getBoolean("sp_ota_silent_update", false);
    }

    /**
     * Checks whether the current time (HH:mm) lies within the force install window.
     * A window whose start is after its end spans midnight.
     */
    private boolean inForceInstallTime(Pair<Date, Date> times) {
        if (times == null) {
            return false;
        }
        Date start = times.first;
        Date end = times.second;
        // Formatting now and parsing it back drops the seconds and the date. current is then a
        // bare HH:mm on the parser's base day, the same base as todayStart and todayEnd, while
        // start and end are compared as given.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String currentStr = format.format(new Date());
        try {
            Date current = format.parse(currentStr);
            // SimpleDateFormat is lenient by default, so "24:00" parses to midnight of the
            // following day, which lets 23:59 still count as before todayEnd.
            Date todayEnd = format.parse("24:00");
            Date todayStart = format.parse("00:00");
            // This branch handles a wrapping window. With 22:00–06:00, 23:30 passes the first
            // clause, 05:00 the second, and 12:00 neither; exactly 00:00 fails both. Because &&
            // binds tighter than ||, the second clause reads (after todayStart and before end).
            if (start.after(end)) {
                return (current.after(start) && current.before(todayEnd))
                        || current.after(todayStart) && current.before(end);
            }
            // Both bounds are strict, so a time exactly at start or end gives false, and so does
            // any window whose start equals its end.
            if (current.after(start) && current.before(end)) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

}
