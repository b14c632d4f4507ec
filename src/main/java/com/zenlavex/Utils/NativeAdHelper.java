package com.zenlavex.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.zenlavex.Activity.SplashActivity;

/**
 * Loads the native ads of the list screens with the ids SplashActivity fetched: a native ad into
 * the big container and a native banner into the small one. A container stays empty when its ad
 * fails to load.
 */
public class NativeAdHelper {
    Activity activity;

    public NativeAdHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * True while a network is connected or connecting, as on the splash screen.
     */
    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo gives null when there is no network at all, which counts as
        // unavailable.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * The two ads load independently, so one container can fill while the other stays empty.
     */
    public void showNativeAd(FrameLayout adContainer, int bigLayout, NativeAdLayout nativeAdContainer, int smallLayout) {
        // The ids are read from SplashActivity's static fields at call time, so they must be set
        // before this runs.
        NativeAd nativeAd = new NativeAd(activity, SplashActivity.fbNativeId);
        nativeAd.setAdListener(new ContainerFiller(adContainer, bigLayout));
        nativeAd.loadAd();

        NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, SplashActivity.fbNativeBannerId);
        nativeBannerAd.setAdListener(new ContainerFiller(nativeAdContainer, smallLayout));
        nativeBannerAd.loadAd();
    }

    /**
     * Puts the layout into the container once the ad loads; on an error the container is left as
     * it is.
     */
    class ContainerFiller implements NativeAdListener {
        ViewGroup container;
        int layout;

        ContainerFiller(ViewGroup container, int layout) {
            this.container = container;
            this.layout = layout;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Clearing first keeps a second load from stacking another layout on top of the first.
            container.removeAllViews();
            // Inflating with attachToRoot false takes the container's layout params, and addView
            // then adds the view once.
            container.addView(LayoutInflater.from(activity).inflate(layout, container, false));
        }

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }
}
