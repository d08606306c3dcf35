/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves here (see README, stubs/). No
 * ad network stands behind it: every load fails with an error the caller logs, so no ad shows.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The code a load fails with when no ad network answers. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
