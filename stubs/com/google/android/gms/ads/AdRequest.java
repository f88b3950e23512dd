// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
// usable here: only the members the app calls; it never shows an ad and answers every load through
// the SDK's own failure callback with the no-fill error, posted on the main looper.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
