/*
 * Each logging call writes to logcat as well as to Crashlytics, so a message shows up both locally
 * and in the next crash report. The analytics instance is fetched again with the application
 * context on every call.
 */
package com.privolor.keyboard.theme.utils;

import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.keyboard.theme.supercolor.WaveApp;

/**
 * Static entry to crash reporting (Crashlytics breadcrumbs, non-fatal exceptions, custom keys)
 * and to the analytics user properties, so callers never hold the SDK instances themselves.
 */
public class FirebaseHelper {

    private static final String TAG = "FirebaseHelper";

    public static void log(String message) {
        Log.d(TAG, message);
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
        // The tag is folded into the breadcrumb text as "tag: message", because a Crashlytics log
        // line has no separate tag.
        FirebaseCrashlytics.getInstance().log(tag + ": " + message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public static void recordException(Throwable throwable) {
        // An alias that only delegates to logException.
        logException(throwable);
    }

    public static void setCustomKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setUserProperty(String name, String value) {
        FirebaseAnalytics.getInstance(WaveApp.getAppContext()).setUserProperty(name, value);
    }
}
