package com.privolor.keyboard.inputmethod.latin.utils;

import android.content.Context;
import android.content.res.Resources;

import live.wallpaper.widgets3d.R;

/**
 * Keyboard sizes from the resources and the screen.
 */
public final class ResourceUtils {
    /** The keyboard never takes more than this part of the screen height. */
    private static final float MAX_KEYBOARD_HEIGHT_RATIO = 0.46f;

    private ResourceUtils() {
    }

    public static int getDefaultKeyboardWidth(final Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getDefaultKeyboardHeight(final Context context) {
        final Resources res = context.getResources();
        final int maxHeight = (int) (res.getDisplayMetrics().heightPixels * MAX_KEYBOARD_HEIGHT_RATIO);
        return Math.min(res.getDimensionPixelSize(R.dimen.config_default_keyboard_height), maxHeight);
    }

    public static int getKeyboardHeight(final Context context) {
        return getDefaultKeyboardHeight(context);
    }
}
