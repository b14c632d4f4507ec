/*
 * Stand-in for the Audience Network SDK's AdListener. It does no network, and every ad load
 * through these stand-ins fails, so only onError is ever called.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
