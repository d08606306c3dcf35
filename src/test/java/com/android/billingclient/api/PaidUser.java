package com.android.billingclient.api;

/** Test code only: makes the billing stand-in hold the prime purchase, or nothing again. */
public final class PaidUser {
    private PaidUser() {
    }

    public static void buyPrime() {
        BillingClient.OWNED.clear();
        BillingClient.OWNED.add(new Purchase("inapp", "jarvis.prime.upgrade", "test-token"));
    }

    public static void refund() {
        BillingClient.OWNED.clear();
    }
}
