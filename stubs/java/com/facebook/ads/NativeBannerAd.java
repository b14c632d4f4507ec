/*
 * Stand-in for the Audience Network SDK's NativeBannerAd. It does no network and always fails to
 * load (see NativeAdBase).
 */
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}
