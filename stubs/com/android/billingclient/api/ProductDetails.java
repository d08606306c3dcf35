/*
 * Stand-in for Google Play Billing, which no registry serves here (see README, stubs/). It is not
 * a store: it connects, knows the products it is asked for, and answers unpaid: no purchases, and
 * a purchase flow never succeeds.
 */
package com.android.billingclient.api;

public class ProductDetails {
    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    final String productId;
    private final OneTimePurchaseOfferDetails oneTimeOffer;

    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.oneTimeOffer = BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(formattedPrice) : null;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }
}
