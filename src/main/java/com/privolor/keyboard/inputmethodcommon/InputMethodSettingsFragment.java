package com.privolor.keyboard.inputmethodcommon;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The implementation of InputMethod settings fragment.
 */
public abstract class InputMethodSettingsFragment extends PreferenceFragment implements
        InputMethodSettingsInterface {
    /**
     * Created in the constructor so setSummaryId and setTitleId may be called before onCreate
     * runs.
     */
    private final InputMethodSettingsImpl settingsImpl;

    public InputMethodSettingsFragment() {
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
        final Activity activity = getActivity();
        // The screen is built from the host activity's context, so this must run after
        // super.onCreate, once the fragment is attached.
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(activity));
        settingsImpl.init(activity, getPreferenceScreen());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the enabled-subtype summary, which may have changed while the fragment was
        // paused.
        settingsImpl.updatePreference();
    }
}
