/*
 * Loads the keyboard's settings into one shared SettingsValues snapshot and holds it for
 * getCurrent. init stores the context and does the first load. loadSettings rebuilds the snapshot
 * from the default preferences each time it is called, while loadPreferences builds one from
 * preferences the caller supplies. The static read helpers turn single preference entries into
 * values and apply the defaults when an entry is missing.
 */
package com.privolor.keyboard.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.privolor.keyboard.inputmethod.latin.InputAttributes;

import java.util.Locale;

import live.wallpaper.widgets3d.R;

/**
 * Reads the keyboard settings from the default preferences and keeps the current values.
 */
public final class Settings {
    /**
     * The preference keys that SettingsValues and the read helpers look up.
     */
    public static final String PREF_FAVORITES_BAR = "favorites_bar";
    public static final String PREF_POPUP_ON = "popup_on";
    public static final String PREF_KEY_PREVIEW_POPUP_DISMISS_DELAY = "pref_key_preview_popup_dismiss_delay";
    public static final String PREF_SHOW_LANGUAGE_SWITCH_KEY = "pref_show_language_switch_key";
    /**
     * Used when the delay entry is missing, so an unset preference gives 70.
     */
    private static final int DEFAULT_KEY_PREVIEW_DISMISS_DELAY = 70;

    private static final Settings sInstance = new Settings();
    private Context mContext;
    private SettingsValues mSettingsValues;

    private Settings() {
    }

    public static Settings getInstance() {
        return sInstance;
    }

    /**
     * Must run before getCurrent, which would otherwise return null.
     */
    public static void init(final Context context) {
        sInstance.mContext = context;
        sInstance.loadSettings();
    }

    /**
     * Builds a new snapshot on every call, so holders of an older SettingsValues keep the old
     * values.
     */
    public SettingsValues loadSettings() {
        mSettingsValues = new SettingsValues(PreferenceManager.getDefaultSharedPreferences(mContext), mContext.getResources());
        return mSettingsValues;
    }

    /** Reads the current values from the given preferences. */
    public static void loadPreferences(final SharedPreferences prefs, final Resources res) {
        // Replaces the snapshot without touching the stored context.
        sInstance.mSettingsValues = new SettingsValues(prefs, res);
    }

    /** The values depend neither on the locale nor on the editor's attributes. */
    public SettingsValues loadSettings(final Locale locale, final InputAttributes inputAttributes) {
        return loadSettings();
    }

    public SettingsValues getCurrent() {
        return mSettingsValues;
    }

    public static boolean readKeyPreviewPopupEnabled(final SharedPreferences prefs, final Resources res) {
        // The resources are not consulted; a missing entry means the preview popup is on.
        return prefs.getBoolean(PREF_POPUP_ON, true);
    }

    /** Auto-correction is on unless its threshold setting is "off". */
    public static boolean isAutoCorrectEnabled(final String currentAutoCorrectionSetting, final Resources res) {
        // The setting is compared with the resource's "off" value by string equality, so any other
        // string, such as a threshold level, counts as on, and a null setting throws.
        return !currentAutoCorrectionSetting.equals(res.getString(R.string.auto_correction_threshold_mode_index_off));
    }

    public static int readKeyPreviewPopupDismissDelay(final SharedPreferences prefs, final Resources res) {
        // The delay is stored as a string: a missing entry gives "70" and so 70, and a non-numeric
        // string makes parseInt throw NumberFormatException.
        return Integer.parseInt(prefs.getString(PREF_KEY_PREVIEW_POPUP_DISMISS_DELAY,
                Integer.toString(DEFAULT_KEY_PREVIEW_DISMISS_DELAY)));
    }
}
