/*
 * Holds two global debug switches that other code reads directly, and writes this keyboard's log
 * lines under one tag.
 */
package com.privolor.keyboard.inputmethod.latin;

import android.util.Log;

import com.privolor.keyboard.inputmethod.keyboard.Keyboard;

/**
 * Debug switches and log lines of the keyboard.
 */
public final class LatinImeLogger {
    private static final String TAG = "LatinImeLogger";
    /** Draws key outlines and text guides. */
    public static boolean debugMode = false;
    /** Logs each touch event (UsabilityStudyLogUtils). */
    public static boolean sUsabilityStudy = false;

    private LatinImeLogger() {
    }

    /**
     * Logs at error level with the stack trace of e, and always logs, whatever the debug switches
     * say.
     */
    public static void logOnException(final String metaData, final Throwable e) {
        Log.e(TAG, metaData, e);
    }

    /**
     * Writes a debug line only while debugMode is on, so it costs nothing in normal use.
     */
    public static void onSetKeyboard(final Keyboard keyboard) {
        if (debugMode) {
            Log.d(TAG, "onSetKeyboard " + keyboard);
        }
    }
}
