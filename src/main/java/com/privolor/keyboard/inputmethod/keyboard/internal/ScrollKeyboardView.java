/*
 * Adds nothing of its own: it passes the context, the attributes and 0 to the KeyboardView
 * constructor.
 */
package com.privolor.keyboard.inputmethod.keyboard.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.privolor.keyboard.inputmethod.keyboard.KeyboardView;

/**
 * A keyboard view of a scrolling page of keys (the emoji pages); it draws its keys on the
 * theme's emoji key background.
 */
public class ScrollKeyboardView extends KeyboardView {
    public ScrollKeyboardView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
    }
}
