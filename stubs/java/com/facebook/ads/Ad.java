/*
 * Stand-in for the Audience Network SDK's Ad, which this build does not have. It does no network,
 * and every ad load through these stand-ins fails.
 */
package com.facebook.ads;

public interface Ad {
}
