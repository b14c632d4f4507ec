/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest. It does no network, and every ad load
 * through these stand-ins fails.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code a load gets when the ad service can't be reached. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
