// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
// usable here: only the members the app calls; it never shows an ad and answers every load through
// the SDK's own failure callback with the no-fill error, posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static AdSize getPortraitInlineAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 0);
    }
}
