/*
 * Stand-in for the Audience Network SDK's NativeAdListener. It does no network, and every ad load
 * through these stand-ins fails, so only onError is ever called.
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
}
