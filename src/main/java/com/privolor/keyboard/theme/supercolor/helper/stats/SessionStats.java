/*
 * Decides once per process whether this is the first session, caching the answer in a static field
 * and marking the preference as done at the same moment.
 */
package com.privolor.keyboard.theme.supercolor.helper.stats;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Per-session counters. The first session is the first run of the app's process after install.
 */
public final class SessionStats {
    private static final String KEY_PREF_FIRST_SESSION_DONE = "key_pref_session_stats_first_session_done";

    /**
     * How often the once-a-session prompt of the unlock sheet ran in this process.
     */
    public static int batteryPromptsShown;

    /**
     * A Boolean, so that null means not decided yet in this process.
     */
    private static Boolean firstSession;

    private SessionStats() {
    }

    public static synchronized boolean isFirstSession(Context context) {
        if (firstSession == null) {
            // The done flag is written on the first query, so the next process reports false; a
            // process that never asks never marks it.
            firstSession = !PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(KEY_PREF_FIRST_SESSION_DONE, false);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(KEY_PREF_FIRST_SESSION_DONE, true).apply();
        }
        return firstSession;
    }
}
