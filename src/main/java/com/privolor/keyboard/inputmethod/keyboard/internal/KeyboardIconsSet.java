/*
 * Looks up key icons by id in a sparse array and, through loadIcons, records this set as the
 * current one in the static instance field.
 */
package com.privolor.keyboard.inputmethod.keyboard.internal;

import android.graphics.drawable.Drawable;

import android.util.SparseArray;

/**
 * Icons for keys by id (0 is no icon). The last loaded set is the one the views draw keys with.
 */
public class KeyboardIconsSet {
    public static KeyboardIconsSet instance;
    public static final KeyboardIconsSet defaultIconsSet = new KeyboardIconsSet();

    private final SparseArray<Drawable> mIcons = new SparseArray<>();

    public void loadIcons() {
        instance = this;
    }

    public Drawable getIconDrawable(final int iconId) {
        // Returns null for any id that has no icon.
        return mIcons.get(iconId);
    }
}
