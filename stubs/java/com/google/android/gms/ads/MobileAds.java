/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds, which this build does not have. It does no
 * network, and every ad load through these stand-ins fails.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Nothing to set up: there is no ad service. */
    public static void initialize(Context context, String applicationCode) {
    }
}
