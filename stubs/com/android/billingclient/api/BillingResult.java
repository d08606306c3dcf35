/*
 * Stand-in for Google Play Billing, which no registry serves here (see README, stubs/). It is not
 * a store: it connects, knows the products it is asked for, and answers unpaid: no purchases, and
 * a purchase flow never succeeds.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
