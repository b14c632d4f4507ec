/*
 * Stand-in for the Audience Network SDK's NativeAdBase. It does no network and always fails to
 * load: loadAd answers onError on the main thread, as with no reachable ad service.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    private NativeAdListener adListener;

    /**
     * Drops both arguments, whereas the SDK keeps them.
     */
    public NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAdBase.this, AdError.NETWORK_ERROR);
                }
            }
        });
    }
}
