/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves here (see README, stubs/). No
 * ad network stands behind it: every load fails with an error the caller logs, so no ad shows.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }
}
