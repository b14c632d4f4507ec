/*
 * Stand-in for the Audience Network SDK's AdError. It does no network, and every ad load through
 * these stand-ins fails with NETWORK_ERROR.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NETWORK_ERROR = new AdError();

    private AdError() {
    }
}
