/*
 * Holds only the enum of which of the two buttons the user pressed.
 */
package com.privolor.livewallpaper.helper;

/**
 * The answers of the app's simple two-button dialogs.
 */
public final class SimpleDialog {
    private SimpleDialog() {}

    public enum Result {
        BUTTON_POSITIVE,
        BUTTON_NEGATIVE
    }
}
