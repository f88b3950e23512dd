/*
 * Hosts the input method subtype entry on a settings screen: onCreate builds an empty preference
 * screen and hands it to the shared helper, and onResume rebuilds the entry's text each time the
 * screen returns.
 */
package com.privolor.keyboard.inputmethodcommon;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The implementation of InputMethod settings activity.
 */
public abstract class InputMethodSettingsActivity extends PreferenceActivity implements InputMethodSettingsInterface {
    private final InputMethodSettingsImpl settingsImpl = new InputMethodSettingsImpl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
        settingsImpl.init(this, getPreferenceScreen());
    }

    @Override
    public void onResume() {
        super.onResume();
        settingsImpl.updatePreference();
    }
}
