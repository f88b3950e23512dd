/*
 * Gives the light sans-serif typeface, created on the first call and the same instance on every
 * later one.
 */
package com.privolor.keyboard.utils;

import android.graphics.Typeface;

/**
 * The light sans-serif typeface that the settings screens' preferences use.
 */
public final class TypeFaceManager {
    private static Typeface typeface;

    private TypeFaceManager() {
    }

    public static Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return typeface;
    }
}
