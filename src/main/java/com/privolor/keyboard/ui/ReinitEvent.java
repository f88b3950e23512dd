/*
 * Event naming which of four kinds of reinitialisation is requested.
 */
package com.privolor.keyboard.ui;

public class ReinitEvent {
    public enum Type{settings, wholeThemeReset, global, keyboardLayoutReset}
    public Type type;

    public ReinitEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
