/*
 * Stand-in for the Google Mobile Ads SDK's AdListener. It does no network, and every ad load
 * through these stand-ins fails, so only onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
