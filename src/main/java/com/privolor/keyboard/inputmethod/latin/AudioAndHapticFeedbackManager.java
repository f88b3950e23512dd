package com.privolor.keyboard.inputmethod.latin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the key sound and vibration settings; they are read again when the settings change or
 * the input view is attached.
 */
public class AudioAndHapticFeedbackManager {
    public static final String PREF_SOUND_ON = "sound_on";
    public static final String PREF_VIBRATE_ON = "vibrate_on";

    private static final AudioAndHapticFeedbackManager sInstance = new AudioAndHapticFeedbackManager();

    private Context mContext;
    private boolean mSoundOn;
    private boolean mVibrateOn;

    public static AudioAndHapticFeedbackManager getInstance() {
        return sInstance;
    }

    public static void init(final Context context) {
        sInstance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sInstance.onSettingsChanged();
    }

    public void onSettingsChanged() {
        if (mContext == null) {
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mSoundOn = prefs.getBoolean(PREF_SOUND_ON, true);
        mVibrateOn = prefs.getBoolean(PREF_VIBRATE_ON, false);
    }

    public void onInputViewAttached() {
        onSettingsChanged();
    }
}
