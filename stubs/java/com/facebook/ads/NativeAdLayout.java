/*
 * Stand-in for the Audience Network SDK's NativeAdLayout, the container a native banner ad is
 * shown in. It does no network; ads loaded through these stand-ins always fail, so it stays empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context) {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
