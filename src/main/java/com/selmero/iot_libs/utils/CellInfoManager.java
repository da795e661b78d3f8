/*
 * Reads the serving cell's ID and area code and the operator's country and network codes. Every
 * unknown or unreadable value becomes an empty string rather than null or a negative number. All
 * getters share one eagerly built instance and look the TelephonyManager up on each call through
 * OtaAgentPolicy.sCx, so that context must be set before any of them runs.
 */
package com.selmero.iot_libs.utils;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.selmero.iot_libs.OtaAgentPolicy;

/**
 * The serving cell, from the TelephonyManager; "" for what is unknown.
 */
public class CellInfoManager {

    private static CellInfoManager instance = new CellInfoManager();

    public static CellInfoManager getInstance() {
        return instance;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) OtaAgentPolicy.sCx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Needs the location permission; null without it or off GSM/UMTS/LTE.
     */
    private GsmCellLocation cell() {
        try {
            CellLocation location = telephony().getCellLocation();
            // A CDMA or absent location is not a GsmCellLocation, so it ends as null, just as a
            // refused permission does.
            return location instanceof GsmCellLocation ? (GsmCellLocation) location : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getCid() {
        GsmCellLocation cell = cell();
        // A negative value means unknown, e.g. CID -1 gives ""; getLac below follows the same
        // rule.
        return cell == null || cell.getCid() < 0 ? "" : String.valueOf(cell.getCid());
    }

    public String getLac() {
        GsmCellLocation cell = cell();
        return cell == null || cell.getLac() < 0 ? "" : String.valueOf(cell.getLac());
    }

    /**
     * The first three digits of the network operator.
     */
    public String getMcc() {
        String operator = telephony().getNetworkOperator();
        // Example: "46001" gives MCC "460". Any operator string under five characters gives ""
        // here and in getMnc.
        return operator == null || operator.length() < 5 ? "" : operator.substring(0, 3);
    }

    public String getMnc() {
        String operator = telephony().getNetworkOperator();
        // substring(3) keeps every digit after the MCC, so "46001" gives "01" and "310260" gives
        // "260".
        return operator == null || operator.length() < 5 ? "" : operator.substring(3);
    }
}
