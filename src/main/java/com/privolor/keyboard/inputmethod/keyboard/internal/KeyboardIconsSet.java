package com.privolor.keyboard.inputmethod.keyboard.internal;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Icons for keys by name. The last loaded set is the one the views draw keys with.
 */
public class KeyboardIconsSet {
    public static KeyboardIconsSet instance;
    public static final KeyboardIconsSet defaultIconsSet = new KeyboardIconsSet();

    private final HashMap<String, Drawable> mIcons = new HashMap<>();

    public void loadIcons() {
        instance = this;
    }

    public void setIcon(final String name, final Drawable icon) {
        mIcons.put(name, icon);
    }

    public Drawable getIconDrawable(final String name) {
        return name == null ? null : mIcons.get(name);
    }
}
