package com.privolor.keyboard.woke;

/**
 * A theme part that is read from a JSON resource or file of the theme.
 */
public abstract class LoadedFromJson {
    /**
     * @param src the JSON text
     * @param packageName the theme's package
     * @param fromFile true for a theme unpacked to files, false for a theme package's raw resource
     */
    public abstract void loadFromJson(String src, String packageName, boolean fromFile);
}
