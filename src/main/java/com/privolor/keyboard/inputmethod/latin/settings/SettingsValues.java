/*
 * Reads the feature switches once from the preferences and keeps them as fixed values until
 * Settings builds a new snapshot.
 */
package com.privolor.keyboard.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * The keyboard settings as read at one time from the preferences.
 */
public class SettingsValues {
    public final boolean favoritesEnabled;
    public final boolean keyPreviewEnabled;
    private final boolean mLanguageSwitchKeyEnabled;

    public SettingsValues(final SharedPreferences prefs, final Resources res) {
        // The favorites bar is off unless the preference is set.
        favoritesEnabled = prefs.getBoolean(Settings.PREF_FAVORITES_BAR, false);
        // Delegated to Settings so this snapshot and other readers share the same default, which
        // is on.
        keyPreviewEnabled = Settings.readKeyPreviewPopupEnabled(prefs, res);
        // The language switch key is off unless the preference is set.
        mLanguageSwitchKeyEnabled = prefs.getBoolean(Settings.PREF_SHOW_LANGUAGE_SWITCH_KEY, false);
    }

    public boolean isLanguageSwitchKeyEnabled() {
        return mLanguageSwitchKeyEnabled;
    }
}
