// Stand-in for the Java side of the native "woke" keyboard engine (WokeJniUtils), whose native
// library can't be had: only the member WokeSetup calls. With no engine to hand the installed woke
// files to, init only logs.
package com.privolor.keyboard.woke;

import android.util.Log;

public final class WokeJniUtils {
    private WokeJniUtils() {
    }

    public static void init() {
        Log.d("WokeJniUtils", "init: no native engine");
    }
}
