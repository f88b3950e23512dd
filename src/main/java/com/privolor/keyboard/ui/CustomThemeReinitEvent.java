package com.privolor.keyboard.ui;

/**
 * Notifies that a custom theme needs to recreate its layouts
 */
public class CustomThemeReinitEvent {
    /**
     * Narrower than ReinitEvent.Type, which also has settings and global.
     */
    public enum Type {wholeThemeReset, keyboardLayoutReset}
    public Type type;

    public CustomThemeReinitEvent(Type type) {
        this.type = type;
    }
}
