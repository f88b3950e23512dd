package com.privolor.keyboard.inputmethodcommon;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.privolor.keyboard.ui.fragment.PreferenceFragment;

/**
 * The implementation of InputMethod settings fragment.
 */
public abstract class InputMethodSettingsFragmentUI extends PreferenceFragment implements
        InputMethodSettingsInterface {
    /**
     * Same helper as the framework fragment variant; built eagerly so the setters work before
     * onCreate.
     */
    private final InputMethodSettingsImpl settingsImpl;

    public InputMethodSettingsFragmentUI() {
        settingsImpl = new InputMethodSettingsImpl();
    }

    /**
     * Stores the summary resource ID and refreshes the preference.
     *
     * @param summaryId
     *            Resource ID in the client application.
     */
    public void setSummaryId(int summaryId) {
        settingsImpl.setSummaryId(summaryId);
    }

    /**
     * @param titleId
     *            Resource ID in the client application that will be used for the
     *            title on the preference entry that launches the settings for
     *            this service.
     */
    public void setTitleId(int titleId) {
        settingsImpl.setTitleId(titleId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the support-library activity, because this fragment extends the app's own
        // PreferenceFragment.
        final FragmentActivity activity = getActivity();
        // The empty screen is installed first so that init receives a non-null screen.
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(activity));
        settingsImpl.init(activity, getPreferenceScreen());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the subtype label on every resume so it reflects changes made in system
        // settings.
        settingsImpl.updatePreference();
    }
}
