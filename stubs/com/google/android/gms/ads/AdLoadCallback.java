/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves here (see README, stubs/). No
 * ad network stands behind it: every load fails with an error the caller logs, so no ad shows.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** Every load ends here: no ad network answers. */
    public static void failLater(String adUnitId, AdLoadCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(
                new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "ads stand-in: no ad network for " + adUnitId)));
    }
}
