/*
 * Reads two keyboard settings from the current theme's preferences, falling back to the caller's
 * default when they are unset.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.content.Context;
import android.content.SharedPreferences;

import com.privolor.keyboard.AppManager;

/**
 * The keyboard's chosen font and sound as the customization pages store them in the current
 * theme's preferences.
 */
public class FragmentCustomization {

    /**
     * The font file chosen on the fonts page ("Lobster-Regular.ttf"), while custom fonts are on;
     * else the given default.
     */
    public static String getFontName(Context context, String defaultName) {
        SharedPreferences prefs = AppManager.getInstance(context).getThemePrefs();
        // Example: a key "assets/Lobster-Regular.ttf" yields "Lobster-Regular.ttf"; a key without
        // a slash is returned whole, since indexOf gives -1 and the substring starts at 0.
        String key = prefs.getString("default.font.key.name", "");
        // An empty stored key counts as unset even while custom fonts are on.
        if (!prefs.getBoolean("font.settings.custom.activation", false) || key.isEmpty()) {
            return defaultName;
        }
        // The key is "<source>/<name>", as AppManager.saveDefaultFont writes it.
        return key.substring(key.indexOf('/') + 1);
    }

    /** The sound chosen on the sound page (a SoundPoolManager.SoundDef name), else the default. */
    public static String getSoundName(Context context, String defaultName) {
        // Unlike the font, no on switch is checked, and a stored empty string is returned as it
        // is.
        return AppManager.getInstance(context).getThemePrefs().getString("sound_tag", defaultName);
    }
}
