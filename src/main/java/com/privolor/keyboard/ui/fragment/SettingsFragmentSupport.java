/*
 * Adds only the factory and the preference XML; the list and its behaviour come from
 * InputMethodSettingsFragmentUI.
 */
package com.privolor.keyboard.ui.fragment;

import android.os.Bundle;

import com.privolor.keyboard.inputmethodcommon.InputMethodSettingsFragmentUI;

import live.wallpaper.widgets3d.R;

/**
 * The keyboard's advanced settings: the preferences that the keyboard reads from the default
 * preferences each time its input view starts.
 */
public class SettingsFragmentSupport extends InputMethodSettingsFragmentUI {

    public static SettingsFragmentSupport newInstance() {
        return new SettingsFragmentSupport();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is loaded once per fragment instance, after super.onCreate has run.
        addPreferencesFromResource(R.xml.prefs_advanced);
    }
}
