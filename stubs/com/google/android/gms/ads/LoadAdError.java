// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
// usable here: only the members the app calls; it never shows an ad and answers every load through
// the SDK's own failure callback with the no-fill error, posted on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, String domain, AdError cause, ResponseInfo responseInfo) {
        super(code, message, domain);
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** The answer of a network with no ad to give, handed to the callback on the main looper. */
    public static void postNoFill(java.util.function.Consumer<LoadAdError> callback) {
        LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.",
                "com.google.android.gms.ads", null, null);
        postAnswer(() -> callback.accept(error));
    }

    /**
     * Runs a load's answer on the main looper after the work that the caller queued there in the
     * same turn (e.g. the fragment transaction of a dialog shown right after the load), as the
     * SDK's answer comes only after a network round trip.
     */
    public static void postAnswer(Runnable answer) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> main.post(answer));
    }
}
