package com.privolor.keyboard.inputmethod.keyboard;

/**
 * What the service and the input view need of the view that shows the main keyboard and takes
 * its touches.
 */
public interface KeyboardContract {
    void setKeyboard(Keyboard keyboard);

    Keyboard getKeyboard();

    void setKeyboardActionListener(KeyboardActionListener listener);

    /** Rebuilds the view's drawing for the current theme. */
    void reinit();

    void onSettingsChanged();
}
