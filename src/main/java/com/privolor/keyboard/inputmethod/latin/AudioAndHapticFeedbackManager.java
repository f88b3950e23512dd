/*
 * Keeps one shared instance with the sound and vibration flags and plays feedback for each key
 * press. init must run first: until mContext is set, settings reads and feedback are skipped
 * without error. The flags are cached, so a changed preference takes effect only after
 * onSettingsChanged or onInputViewAttached reads it again.
 */
package com.privolor.keyboard.inputmethod.latin;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.SoundPoolManager;

/**
 * Keeps the key sound and vibration settings; they are read again when the settings change or
 * the input view is attached. The key sound is a setting of the current theme's preferences, where
 * the sound settings and the quick menu's sound card write it; vibration is in the default ones.
 */
public class AudioAndHapticFeedbackManager {
    public static final String PREF_SOUND_ON = "sound_on";
    public static final String PREF_VIBRATE_ON = "vibrate_on";
    /**
     * Length of the one-shot key vibration in milliseconds.
     */
    private static final long KEY_VIBRATION_MS = 20;

    private static final AudioAndHapticFeedbackManager sInstance = new AudioAndHapticFeedbackManager();

    private Context mContext;
    private boolean mSoundOn;
    private boolean mVibrateOn;

    public static AudioAndHapticFeedbackManager getInstance() {
        return sInstance;
    }

    public static void init(final Context context) {
        // The application context is kept when there is one, so the shared instance does not hold
        // on to the service context.
        sInstance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sInstance.onSettingsChanged();
    }

    public void onSettingsChanged() {
        if (mContext == null) {
            return;
        }
        // Sound defaults to on and vibration to off when the preference was never written.
        mSoundOn = AppManager.getInstance(mContext).getThemePrefs().getBoolean(PREF_SOUND_ON, true);
        mVibrateOn = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PREF_VIBRATE_ON, false);
    }

    public void onInputViewAttached() {
        onSettingsChanged();
    }

    /** A key was pressed: the theme's key sound when sound is on, a short vibration when vibration is on. */
    public void performHapticAndAudioFeedback(final int code) {
        if (mContext == null) {
            return;
        }
        if (mSoundOn) {
            // The sound is chosen from the current sound definition's name and the key code, and
            // played at full volume.
            SoundPoolManager.getInstance().play(mContext, AppManager.getInstance(mContext).getSoundDef().name(), code, 1.0f);
        }
        if (mVibrateOn) {
            final Vibrator vibrator = mContext.getSystemService(Vibrator.class);
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createOneShot(KEY_VIBRATION_MS, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        }
    }
}
