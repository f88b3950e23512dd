/*
 * Works out the keyboard's pixel size. The width is the whole screen width. The default height is
 * the configured dimension, capped at a fraction of the screen height. The actual height is that
 * default times the scale stored in the default preferences.
 */
package com.privolor.keyboard.inputmethod.latin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import live.wallpaper.widgets3d.R;

/**
 * Keyboard sizes from the resources and the screen.
 */
public final class ResourceUtils {
    /** The keyboard never takes more than this part of the screen height. */
    private static final float MAX_KEYBOARD_HEIGHT_RATIO = 0.46f;
    /** The keyboard's height as a scale of the default height, set by resizing it (ResizeKeyboard). */
    public static final String PREF_KEYBOARD_HEIGHT_SCALE = "keyboard_height_scale";
    public static final float MIN_KEYBOARD_HEIGHT_SCALE = 0.6f;
    public static final float MAX_KEYBOARD_HEIGHT_SCALE = 1.5f;

    private ResourceUtils() {
    }

    /**
     * The keyboard always spans the full current screen width.
     */
    public static int getDefaultKeyboardWidth(final Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getDefaultKeyboardHeight(final Context context) {
        final Resources res = context.getResources();
        // For example, a 2000-pixel-high screen caps the default at (int) (2000 × 0.46) = 920
        // pixels.
        final int maxHeight = (int) (res.getDisplayMetrics().heightPixels * MAX_KEYBOARD_HEIGHT_RATIO);
        // The configured height applies only while it fits under that cap.
        return Math.min(res.getDimensionPixelSize(R.dimen.config_default_keyboard_height), maxHeight);
    }

    /** The default height at the scale the user resized the keyboard to. */
    public static int getKeyboardHeight(final Context context) {
        // A missing scale entry means 1, which gives the default height unchanged.
        final float scale = PreferenceManager.getDefaultSharedPreferences(context).getFloat(PREF_KEYBOARD_HEIGHT_SCALE, 1f);
        // For example, a default of 800 at a scale of 1.2 rounds to 960 pixels.
        return Math.round(getDefaultKeyboardHeight(context) * scale);
    }
}
