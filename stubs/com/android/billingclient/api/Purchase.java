/*
 * Stand-in for Google Play Billing, which no registry serves here (see README, stubs/). It is not
 * a store: it connects, knows the products it is asked for, and answers unpaid: no purchases, and
 * a purchase flow never succeeds.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    final String type;
    private final String productId;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String type, String productId, String purchaseToken) {
        this.type = type;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
