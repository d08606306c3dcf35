/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves here (see README, stubs/). No
 * ad network stands behind it: every load fails with an error the caller logs, so no ad shows.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
