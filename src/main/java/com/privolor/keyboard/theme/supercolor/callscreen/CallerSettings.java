/*
 * Reads and writes two keys in the default multiprocess preference file through static helpers;
 * every call opens a fresh handle, so there is no cached state to invalidate. Call screens default
 * to off and the theme to null.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;

/**
 * The call-screen settings, in the multiprocess preferences so that PhoneCallService reads what
 * the app writes: whether call screens are on and the chosen theme (its short name, the folder
 * under callerThemes/).
 */
public class CallerSettings {
    private static final String KEY_PREF_CALLSCREEN_ENABLED = "key_pref_callscreen_enabled";
    private static final String KEY_PREF_CALLSCREEN_THEME = "key_pref_callscreen_theme";

    public static boolean isCallscreenEnabled(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_CALLSCREEN_ENABLED, false);
    }

    public static void setCallscreenEnabled(Context context, boolean enabled) {
        // apply() writes to disk asynchronously, so another process reading right away may still
        // see the old value.
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_CALLSCREEN_ENABLED, enabled).apply();
    }

    /** The chosen theme's short name, or null when none was chosen. */
    public static String getCallscreenTheme(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString(KEY_PREF_CALLSCREEN_THEME, null);
    }

    public static void setCallscreenTheme(Context context, String shortName) {
        // Passing null removes the key, so getCallscreenTheme returns null again.
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString(KEY_PREF_CALLSCREEN_THEME, shortName).apply();
    }
}
