/*
 * Immutable settings read by RequestSingleton.execute; with 2500 ms, one retry and multiplier 1,
 * the two attempts wait 2500 ms and then 5000 ms.
 */
package com.welritor.rcp.http;

/**
 * Timeout of one attempt and how often a timed-out request is tried again; each retry multiplies
 * the timeout by (1 + backoffMultiplier).
 */
public class DefaultRetryPolicy {
    final int timeoutMs;
    final int maxRetries;
    final float backoffMultiplier;

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
