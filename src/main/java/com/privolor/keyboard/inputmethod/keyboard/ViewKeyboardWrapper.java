/*
 * Wraps one view given at construction and returns it unchanged; the field is final, so a
 * different view needs a new wrapper.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.view.View;

/**
 * Holds the view that shows the main keyboard.
 */
public class ViewKeyboardWrapper {
    private final View mView;

    public ViewKeyboardWrapper(final View view) {
        mView = view;
    }

    /** The keyboard view (a {@link KeyboardContract}), or null when no input view exists yet. */
    public View getKeyboard() {
        return mView;
    }
}
