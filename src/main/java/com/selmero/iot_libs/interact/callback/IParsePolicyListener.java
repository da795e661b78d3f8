package com.selmero.iot_libs.interact.callback;

/**
 * A policy the app decides itself (PolicyConfig.parsePolicyYourself).
 */
public interface IParsePolicyListener {

    /**
     * @return whether the policy applies now
     */
    boolean doParse();
}
