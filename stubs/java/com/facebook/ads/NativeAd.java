/*
 * Stand-in for the Audience Network SDK's NativeAd. It does no network and always fails to load
 * (see NativeAdBase).
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }
}
